/*
 * Checks the version check from two entry points: building the home screen, and tapping the update
 * check in the settings screen. Both wait for the update prompt, compare its title and text with
 * the version entry in the server store, and tap update. They then follow the download: from home
 * it ends with a failure toast and no started screen, while from settings it starts a package
 * installer intent for the 2.0.1 apk.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallelin.Individual.MySetActivity;
import com.zallelin.Menu.FunctionHomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The version check, on opening the home tab and on tapping it in the settings. The
 * resources' url_server names port 18080, so run this class with the stub server there.
 */
public class HomeUpdateTest extends AppTest {

	@Before
	public void storageMounted() {
		// Runs before each test so both flows see external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The update prompt, once it shows. */
	private static PopupWindow prompt() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Picks the update prompt by its update button, so the category popup or any other popup
		// is not taken for it.
		return p != null && p.isShowing() && p.getContentView().findViewById(R.id.bn_update) != null ? p : null;
	}

	/** Waits for the prompt, checks what it offers and taps "update". */
	private static void update() throws Exception {
		waitFor(() -> prompt() != null);
		View prompt = prompt().getContentView();
		assertEquals("有新版本啦-2.0.1", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(server.store().root().getJSONObject("version").getString("content"),
				((TextView) prompt.findViewById(R.id.tv_cont)).getText().toString());
		// Keeps this window before the click, so the check below looks at the same popup even if
		// another becomes the latest.
		PopupWindow shown = prompt();
		prompt.findViewById(R.id.bn_update).performClick();
		assertFalse(shown.isShowing());
	}

	@Test
	public void homeOffersNewVersionDownloadsItAndRefusesAnotherSignature() throws Exception {
		FunctionHomePageActivity home = Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
		update();
		// The failure toast must arrive after the progress dialog reached 100%, and nothing is
		// started from the home screen.
		waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		TextView percent = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_down_precent);
		assertEquals("100%", percent.getText().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void settingsCheckDownloadsAndOpensInstaller() throws Exception {
		// The settings screen is built with the login type extra set to common.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MySetActivity.class).putExtra("userLoginType", "common");
		Activity settings = Robolectric.buildActivity(MySetActivity.class, i).setup().get();
		settings.findViewById(R.id.ll_check_update).performClick();
		update();
		// The one-slot array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer intent views the downloaded apk file, named for version 2.0.1.
		assertEquals("zallelin_2.0.1.apk", install[0].getData().getLastPathSegment());
	}
}
