package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1: the splash leads to the guide on the first run. */
public class StartTest extends AppTest {

	@Test
	public void splashOpensGuideOnFirstRun() {
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(splash.get().findViewById(R.id.iv_welcome));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
	}
}
