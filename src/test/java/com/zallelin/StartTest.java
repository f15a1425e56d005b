/*
 * Checks start-up and the home screen. The splash screen, given three seconds of looper time,
 * finishes and opens the guide on a first run and the home screen afterwards. The home screen
 * shows every tab, replays the saved recent video and leaves on a second back press. The
 * second-run check relies on what finishing the guide leaves behind in the same test, so the two
 * afterSplash calls must stay in that order.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallelin.Menu.FunctionHomePageActivity;
import com.zallelin.VideoMedia.VideoMediaPlayPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Splash, guide on the first run, home with its tabs, recent play, back twice to leave. */
public class StartTest extends AppTest {

	private static Intent afterSplash() {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three seconds of virtual time let the splash's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The enter button shows on the last guide page only. */
	static View enterButton(ViewGroup pager) {
		// Returns the first page whose button is visible and fails if none is.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.bt_immediatelyenter);
			if (button.getVisibility() == View.VISIBLE) {
				return button;
			}
		}
		throw new AssertionError("no enter button");
	}

	@Test
	public void firstRunGoesThroughGuideToHomeSecondRunStraightHome() {
		Intent guide = afterSplash();
		assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
		GuidePageActivity guidePage = Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) guidePage.findViewById(R.id.vp_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Moves to the last of the four pages, whose button is the one visible.
		pager.setCurrentItem(3);
		enterButton(pager).performClick();
		assertEquals(FunctionHomePageActivity.class.getName(),
				shadowOf(guidePage).getNextStartedActivity().getComponent().getClassName());

		// The completed guide sends the second splash straight home.
		assertEquals(FunctionHomePageActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void homeOpensEachTabReplaysRecentVideoAndLeavesOnSecondBack() {
		FunctionHomePageActivity home = Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
		int[] tabs = {R.id.ll_course, R.id.ll_resources, R.id.ll_individual, R.id.ll_community, R.id.ll_homepage};
		for (int tab : tabs) {
			home.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One child per tab visited.
		assertEquals(5, ((ViewGroup) home.findViewById(R.id.fl_function)).getChildCount());

		home.findViewById(R.id.ib_recent_play).performClick();
		// With nothing saved yet, recent play only toasts.
		assertEquals("您没有最近视频", ShadowToast.getTextOfLatestToast());
		// Recent play reads its entry from these prefs and passes the saved position as an extra.
		RuntimeEnvironment.getApplication().getSharedPreferences("video", Context.MODE_PRIVATE).edit()
				.putString("entity_id", "115").putString("title", "Java").putLong("play_current_postion", 5000L).commit();
		home.findViewById(R.id.ib_recent_play).performClick();
		Intent replay = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoMediaPlayPage.class.getName(), replay.getComponent().getClassName());
		assertEquals(5000L, replay.getLongExtra("play_current_position", 0));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only warns.
		assertEquals("再次点击退出明日学院", ShadowToast.getTextOfLatestToast());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second press right after finishes the home screen.
		assertTrue(home.isFinishing());
	}
}
