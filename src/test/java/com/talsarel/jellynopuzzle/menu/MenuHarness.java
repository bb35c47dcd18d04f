/*
 * Opens MenuActivity under Robolectric on a fixed 800×480 landscape mdpi screen and drives
 * MenuView with synthetic touches. The touch points are computed from the board's own button and
 * item rectangles. open() sets controller, activity and view, which every other helper reads, so
 * it must come first in each test. idle advances both clocks, runs the main looper and draws
 * frames so that posted callbacks and animations move on. Level lookup reads the view's private
 * levelList by reflection.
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

/** Opens the menu activity and drives its map by touch, as a player would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class MenuHarness {
	/**
	 * Set by open. Tests drive the life cycle through it with pause, resume, stop and destroy.
	 */
	ActivityController<MenuActivity> controller;
	MenuActivity activity;
	MenuView view;

	@Before
	public void setUp() {
		Host.prepare();
	}

	void open() {
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		activity = controller.get();
		view = (MenuView) activity.findViewById(R.id.menuview);
		idle();
	}

	/** Lets the looper run and the map animate for a few frames. */
	void idle() {
		// The bitmap matches the 800×480 screen set in Config.
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		// Both clocks move. Thread.sleep lets System.currentTimeMillis pass, and SystemClock.sleep
		// advances Robolectric's uptime clock. Fifteen rounds of 20 ms give about 300 ms on each.
		for (int i = 0; i < 15; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			SystemClock.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			// Drawing is skipped before open has set a view and after the activity is destroyed.
			if (view != null && !activity.isDestroyed())
				view.draw(canvas);
		}
	}

	void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Down and up at the same point, then idle, so that what the click starts (dialogs,
	 * activities) has already run when the caller checks.
	 */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Taps the map's button of that type where it shows on the screen. */
	void pressButton(int type) {
		for (int i = 0; i < view.board.buttons.length; i++) {
			if (view.board.buttons[i].type == type) {
				RectF r = view.board.getButtonRect(i);
				float dx = view.board.buttons[i].behavior == 1 ? view.board.offsetX * view.getWidth() : 0;
				float dy = view.board.buttons[i].behavior == 1 ? view.board.offsetY * view.getHeight() : 0;
				tap(r.centerX() - dx, r.centerY() - dy);
				return;
			}
		}
		throw new AssertionError("no button of type " + type);
	}

	/**
	 * Reflective failures become an AssertionError so the test fails instead of needing a throws
	 * clause.
	 */
	java.util.List<?> levels() {
		try {
			java.lang.reflect.Field f = MenuView.class.getDeclaredField("levelList");
			f.setAccessible(true);
			return (java.util.List<?>) f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	LevelNode node(int i) {
		return (LevelNode) levels().get(i);
	}

	/**
	 * Returns a position in the map list, not the level number. Only LEVEL nodes match, since the
	 * list holds other node types too.
	 */
	int indexOfLevel(int levelId) {
		for (int i = 0; i < levels().size(); i++)
			if (node(i).getType() == ObjectType.LEVEL && node(i).getIndex() == levelId)
				return i;
		throw new AssertionError("no level " + levelId);
	}

	/** Turns the map to the level's world and taps the level. */
	void tapLevel(int levelId) {
		int i = indexOfLevel(levelId);
		LevelNode node = node(i);
		view.board.offsetX = node.getGridX();
		view.board.offsetY = node.getGridY();
		RectF r = view.board.getItemRect(i);
		tap(r.centerX() - node.getGridX() * view.getWidth(), r.centerY() - node.getGridY() * view.getHeight() - 60);
	}

	/**
	 * Null when no fragment has that tag.
	 */
	DialogFragment dialog(String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Finishes a level in 3 moves as the game reports it, and comes back to the menu. */
	void finishLevel(int level) {
		LevelStore store = new LevelStore(activity);
		store.setLevelJustDone(level);
		store.setMovesJustDone(3);
		controller.pause().resume();
		idle();
	}
}
