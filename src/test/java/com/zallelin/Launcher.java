/*
 * Walks the app from launch to each home tab for viewing rather than for assertions. The splash is
 * built, and three seconds of looper time let it start the guide. Each guide page is shown, the
 * enter button leads to the home screen, and each of the five tabs is tapped and left to settle.
 * Every stop goes through show, which prints the visible texts and writes a numbered PNG, with the
 * shot field keeping the numbering across calls.
 */
package com.zallelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.Menu.FunctionHomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): with the stub server running, launches MainActivity as the
 * manifest's LAUNCHER does, lets the splash pass, goes through the guide to the home screen and
 * opens each tab, printing each screen's visible texts and saving a PNG of it under target/screens.
 * Left out of the plain test run; run with: mvn -q test -Dtest=Launcher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher extends AppTest {

	/**
	 * Counts screenshots so the file names sort in the order taken, for example 01-splash.png,
	 * then 02-guide-page-1.png.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(splash, "splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The intent the splash started is what builds the guide, so the guide sees the same
		// extras.
		Intent next = shadowOf(splash).getNextStartedActivity();

		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_viewpager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// No smooth scroll, so the page is in place before its screenshot.
			pager.setCurrentItem(page, false);
			show(guide, "guide page " + (page + 1));
		}
		// The enter button is taken from the pager; its click starts the home screen with the
		// intent read next.
		StartTest.enterButton(pager).performClick();
		next = shadowOf(guide).getNextStartedActivity();

		Activity home = Robolectric.buildActivity(FunctionHomePageActivity.class, next).setup().get();
		String[] names = {"home", "course", "books", "community", "me"};
		int[] tabs = {R.id.ll_homepage, R.id.ll_course, R.id.ll_resources, R.id.ll_community, R.id.ll_individual};
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			settle();
			show(home, "tab " + names[i]);
		}
	}

	/** Lets the server's replies arrive and be shown. */
	private static void settle() throws InterruptedException {
		// Forty rounds of an idle followed by a 50 ms sleep give about two seconds for replies
		// from other threads to be posted and handled.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== " + activity.getClass().getName() + " (" + name + ")" + texts);
		// The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifier sets.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The buildDir system property picks the output root; without it, files go under
		// target/screens.
		File dir = new File(System.getProperty("buildDir", "target"), "screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + png.getPath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown is false for a view that is hidden itself or sits under a hidden ancestor, so
		// whole hidden subtrees are skipped.
		if (!view.isShown()) {
			return;
		}
		// TextViews with empty text, buttons included, add nothing to the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
