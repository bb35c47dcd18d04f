/*
 * Drives the level-map menu end to end through the harness. It covers the count and lock state of
 * levels, starting a level, recording its result on resume and keeping it across a new activity,
 * and the map buttons. It also covers the clouds' drift, the about dialog's tap counter, the rate
 * prompt and the portrait check on resume. Results are observed through started intents, dialogs
 * found by tag, node state and fresh LevelStore reads.
 */
package com.talsarel.jellynopuzzle.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.DialogFragment;

import com.talsarel.jellynopuzzle.Game;
import com.talsarel.jellynopuzzle.Host;
import com.talsarel.jellynopuzzle.LevelStore;
import com.talsarel.jellynopuzzle.R;
import com.talsarel.jellynopuzzle.menu.map.item.ObjectType;
import com.talsarel.jellynopuzzle.menu.map.item.State;

import mapitem.LevelNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The level-map menu, driven by touch as a player would. */
public class MenuTest extends MenuHarness {
	@Test
	public void theMapShowsTheLevelsAndAFinishedLevelOpensTheNext() {
		open();
		int levels = 0;
		for (int i = 0; i < levels().size(); i++)
			if (node(i).getType() == ObjectType.LEVEL)
				levels++;
		// Counts only LEVEL nodes. The map holds 70 of them among its other items.
		assertEquals(70, levels);
		assertEquals(State.OPENED, node(indexOfLevel(1)).getState());
		assertEquals(State.LOCKED, node(indexOfLevel(2)).getState());
		// Draws once at the view's real size so that the drawing code runs with the map in its
		// opened state.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

		tapLevel(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Game.class.getName(), started.getComponent().getClassName());
		// The extra carries the level number 1, not its list index.
		assertEquals(1, started.getIntExtra("level", -1));

		// the game reports the level as Game does, and the menu records it when it resumes
		LevelStore store = new LevelStore(activity);
		store.setLevelJustDone(1);
		store.setMovesJustDone(3);
		controller.pause().resume();
		idle();
		assertTrue(node(indexOfLevel(1)).isDone());
		assertEquals(State.OPENED, node(indexOfLevel(2)).getState());

		// A fresh activity has only stored data, so the done flag, the opened level 2 and the
		// score of 3 moves must come from storage.
		controller.pause().stop().destroy();
		open();
		assertTrue(node(indexOfLevel(1)).isDone());
		assertEquals(State.OPENED, node(indexOfLevel(2)).getState());
		assertEquals(3, view.getGameProgress().getScore(1));
	}

	@Test
	public void buttonsToggleSoundAndMusicTurnPagesAndOpenLinks() {
		open();
		LevelStore store = new LevelStore(activity);
		// The starting flags are read first so that the test holds whichever way they start.
		boolean sound = store.isSoundMutedStored(), music = store.isMusicMutedStored();
		pressButton(5);
		// A new LevelStore is used so the check reads what was stored, not a cached value.
		assertEquals(!sound, new LevelStore(activity).isSoundMutedStored());
		pressButton(6);
		assertEquals(!music, new LevelStore(activity).isMusicMutedStored());

		pressButton(11); // Play: no level played yet, so the first world
		assertEquals(0, view.board.offsetX);
		assertEquals(1, view.board.offsetY);
		float y = view.getHeight() / 2f;
		// A leftward drag from 80% to 50% of the width, 640 to 400 px, turns the map one page
		// right, so offsetX goes from 0 to 1.
		touch(MotionEvent.ACTION_DOWN, view.getWidth() * 0.8f, y);
		touch(MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y);
		touch(MotionEvent.ACTION_UP, view.getWidth() * 0.5f, y);
		idle();
		assertEquals(1, view.board.offsetX);
		pressButton(15); // Home
		assertEquals(0, view.board.offsetX);
		assertEquals(0, view.board.offsetY);

		// Each link button starts a VIEW intent whose data is the URL held in its string resource.
		pressButton(7);
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals(activity.getString(R.string.facebook), facebook.getDataString());
		pressButton(8);
		assertEquals(activity.getString(R.string.twitter), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** speed is the share of its path a cloud drifts in 16 ms of the clock, whatever the frame rate. */
	@Test
	public void theCloudsDriftWithTheClock() {
		open();
		com.talsarel.jellynopuzzle.BubbleInfo cloud = (com.talsarel.jellynopuzzle.BubbleInfo)
				((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(view, "decorations")).get(0);
		// The first decoration, taken by reflection from the view's decorations list.
		float before = cloud.progressX;
		long start = System.currentTimeMillis();
		idle();
		long elapsed = System.currentTimeMillis() - start;
		assertTrue(cloud.progressX > before);
		// The upper bound allows the measured wall time plus 100 ms of slack. With speed 0.002 and
		// 300 ms elapsed, the drift may be at most 0.002 × 400 / 16 = 0.05.
		assertTrue(cloud.progressX - before <= cloud.speed * (elapsed + 100) / 16f);
	}

	@Test
	public void aboutShowsCreditsAndTenTapsSwitchAnalyticsOff() {
		open();
		// One credit, so that the about text shows Credits:1.
		activity.billing.addCredit(System.currentTimeMillis());
		assertTrue(LevelStore.getFirebase(activity));
		pressButton(10);
		DialogFragment about = dialog("about");
		assertTrue(about.getDialog().isShowing());
		android.widget.TextView text = about.getDialog().findViewById(R.id.dialog_main_text);
		assertTrue(text.getText().toString().contains("Credits:1"));
		// The touches go to the view directly, so they reach the map even while the dialog is
		// showing. Ten presses in all switch analytics off and clear activity.analytics.
		for (int i = 1; i < 10; i++)
			pressButton(10);
		assertFalse(LevelStore.getFirebase(activity));
		assertEquals(null, activity.analytics);
	}

	@Test
	public void theRatePromptFollowsItsRule() {
		open();
		finishLevel(13);
		// Finishing level 13 brings no prompt, but level 14 does.
		assertEquals(null, dialog("rateApplication"));
		finishLevel(14);
		DialogFragment rate = dialog("rateApplication");
		rate.getDialog().findViewById(R.id.dialog_rate_later).performClick();
		idle();
		// Later stores 5 as the rate setting.
		assertEquals(5, new LevelStore(activity).getRateApplication());

		// The old dialog is removed so the lookup by tag after level 15 can only find a new one.
		activity.getSupportFragmentManager().beginTransaction().remove(rate).commitNow();
		finishLevel(15);
		rate = dialog("rateApplication");
		rate.getDialog().findViewById(R.id.dialog_rate_continue).performClick();
		idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.talsarel.jellynopuzzle", market.getDataString());
		// Continue opens the store page for the app's package and stores -1.
		assertEquals(-1, new LevelStore(activity).getRateApplication());
	}

	@Test
	public void aPortraitScreenStartsRotate() {
		open();
		// the landscape lock did not hold: the view is laid out taller than wide
		view.layout(0, 0, 480, 800);
		// The check runs on resume, and it now sees a view 480 wide and 800 tall.
		controller.pause().resume();
		Intent rotate = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.talsarel.jellynopuzzle.Rotate.class.getName(), rotate.getComponent().getClassName());
	}
}
