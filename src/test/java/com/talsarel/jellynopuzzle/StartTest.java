/*
 * Starts the program as the launcher would. It checks the application class and its sound loader,
 * and resolves the package's launch intent to SplashScreen. It then touches the splash and polls
 * in real time, for up to five seconds, for the activity the splash starts. That intent is
 * resolved by its action through the manifest to MenuActivity, which is built and must show its
 * menu view without finishing.
 */
package com.talsarel.jellynopuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;

import com.talsarel.jellynopuzzle.menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the program as the launcher does: SplashScreen, then the activity its Intent resolves to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.prepare();
	}

	@Test
	public void splashEndsOnTouchAndOpensTheMenu() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof JellyApplication);
		assertNotNull(((JellyApplication) app).gameLoader);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// A touch ends the splash early.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		// the splash waits on its own thread, in real time
		Intent next = null;
		// The splash runs on its own thread rather than on the looper, so the test polls the real
		// clock every 50 ms with a five-second limit.
		long end = System.currentTimeMillis() + 5000;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash started nothing", next);
		assertTrue(splash.isFinishing());
		assertEquals("com.talsarel.jellynopuzzle.menu.MENUACTIVITY", next.getAction());
		// Resolving through the package manager checks that the manifest maps the menu action to
		// MenuActivity.
		ResolveInfo menu = app.getPackageManager().resolveActivity(next, 0);
		assertEquals(MenuActivity.class.getName(), menu.activityInfo.name);

		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		// Runs the work posted to the main looper during creation before the view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.menuview));
		assertFalse(activity.isFinishing());
	}
}
