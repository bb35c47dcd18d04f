/*
 * Plays levels end to end under Robolectric on an 800x480 landscape mdpi screen. start builds the
 * Game activity with the level in its intent, and frames advances the real and the Robolectric
 * clocks together and draws the view, since drawing also steps the game. swipe and tap inject
 * MotionEvents at cell centres computed from GameView.size and padding, or at button centres. The
 * tests then read the board through view.levelState to check moves, merges, glued groups, emerging
 * jellies, undo, the pause panel and the result handed to the menu. The last test measures
 * tutorial lines with a java.awt font.
 */
package com.talsarel.jellynopuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.util.ReflectionHelpers;

/** Plays levels through the Game activity, its GameView and GameSession, by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {
	private ActivityController<Game> controller;
	private Game game;
	private GameView view;
	private Canvas canvas;

	@Before
	public void setUp() {
		Host.prepare();
	}

	private void start(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class)
				.putExtra("level", level).putExtra("levelName", "" + level).putExtra("gl", false);
		// setup() takes the activity through create, start, resume and visible, so the view has a
		// size by the time the canvas below is made from its width and height.
		controller = Robolectric.buildActivity(Game.class, intent).setup();
		game = controller.get();
		view = (GameView) game.findViewById(R.id.gameview);
		canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		// Twenty frames, about 400 ms on both clocks, let the level settle before a test acts.
		frames(20);
	}

	/**
	 * Runs the draw loop, which also steps the game logic, for n frames of 20 ms. The game reads
	 * the real clock, the looper Robolectric's, so both advance.
	 */
	private void frames(int n) {
		// The loop stops as soon as the activity is finishing, so no frames are drawn after the
		// result has been set.
		for (int i = 0; i < n && !game.isFinishing(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			SystemClock.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			view.draw(canvas);
		}
	}

	private float cellX(float gx) {
		// Centre of column gx: for example, with size.x 50 and paddW 25, cellX(3) is 3.5 * 50 + 25
		// = 200.
		return (gx + 0.5f) * GameView.size.x + GameView.paddW;
	}

	private float cellY(float gy) {
		return (gy + 0.5f) * GameView.size.y + GameView.paddH;
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A finger drag of one cell from the centre of (gx, gy), then lets the board settle. */
	private void swipe(int gx, int gy, int dir) {
		touch(MotionEvent.ACTION_DOWN, cellX(gx), cellY(gy));
		frames(2);
		// The finger moves 0.9 of a cell, right for dir 1 and left for dir -1; for swipe(3, 7, 1)
		// it goes from cellX(3) to cellX(3.9) on the same row.
		touch(MotionEvent.ACTION_MOVE, cellX(gx + 0.9f * dir), cellY(gy));
		frames(2);
		touch(MotionEvent.ACTION_UP, cellX(gx + 0.9f * dir), cellY(gy));
		// Forty frames, about 800 ms, give the move, any falls and merges time to end before the
		// board is read.
		frames(40);
	}

	/**
	 * Button indices as these tests use them: 0 restart, 1 undo, 2 opens the pause panel, 3 closes
	 * it, 4 music, 5 sound, 6 back to the map.
	 */
	private void tap(GameButton button) {
		touch(MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
		touch(MotionEvent.ACTION_UP, button.centerX(), button.centerY());
		frames(5);
	}

	/** Taps through the level's texts; each tap turns a page. */
	private void readTexts() {
		// Eight taps near the top edge, ten frames apart, page through up to eight pages of level
		// text.
		for (int i = 0; i < 8; i++) {
			touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, 5);
			touch(MotionEvent.ACTION_UP, view.getWidth() / 2f, 5);
			frames(10);
		}
	}

	private GameItem at(int gx, int gy) {
		return view.levelState.getItemAt(gx, gy);
	}

	@Test
	public void levelOneIsWonAndReported() {
		start(1);
		assertEquals(GameItem.TYPE_JELLY, at(3, 7).type);
		swipe(3, 7, 1);
		assertNull(at(3, 7));
		assertEquals(GameItem.TYPE_JELLY, at(4, 7).type);
		swipe(8, 5, 1);
		readTexts();
		frames(300);
		assertTrue(game.isFinishing());
		ShadowActivity shadow = shadowOf(game);
		assertEquals(5, shadow.getResultCode());
		assertTrue(shadow.getResultIntent().getBooleanExtra("FINISHED", false));
		assertEquals(1, shadow.getResultIntent().getIntExtra("LEVEL", -1));
		LevelStore store = new LevelStore(game);
		assertEquals(1, store.getLevelJustDone());
		// The two swipes of this test are the two moves stored for the level.
		assertEquals(2, store.getMovesJustDone());
	}

	@Test
	public void aJellyOnAMovedGrayBlockFallsAndMerges() {
		start(2);
		swipe(4, 7, 1);
		assertEquals(GameItem.TYPE_GRAY, at(5, 7).type);
		assertEquals(GameItem.TYPE_JELLY, at(4, 7).type);
		assertNull(at(4, 6));
		assertFalse(view.levelState.solved);
		swipe(10, 6, -1);
		assertTrue(view.levelState.solved);
	}

	@Test
	public void gluedJelliesMoveTogether() {
		start(3);
		GameItem left = at(2, 7), right = at(3, 7);
		swipe(2, 7, 1);
		assertEquals(left, at(3, 7));
		assertEquals(right, at(4, 7));
		assertTrue(view.levelState.solved);
	}

	@Test
	public void anEmergingJellyComesOutWhenItsColourArrives() {
		start(4);
		assertEquals(1, view.levelState.emergingItems.size());
		swipe(4, 6, 1);
		assertTrue(view.levelState.emergingItems.isEmpty());
		assertFalse(view.levelState.solved);
		swipe(10, 7, -1);
		assertTrue(view.levelState.solved);
	}

	@Test
	public void anEmergingJellyWithNoNeighbourToPullStaysIn() {
		start(4);
		// It comes out sideways; its slot jelly is blocked on the right and leaves an empty cell
		// on its left.
		view.levelState.emergingItems.get(0).group = GameItem.RIGHT;
		view.levelState.items.add(new GameItem(6, 6, GameItem.TYPE_WALL, 1));
		GameItem yellow = at(4, 6);
		swipe(4, 6, 1);
		assertEquals(yellow, at(5, 6));
		// The emerging item is still listed, so it did not come out.
		assertEquals(1, view.levelState.emergingItems.size());
	}

	@Test
	public void eachSoundPlaysItsOwnSample() {
		start(1);
		SoundManager sounds = ((JellyApplication) game.getApplication()).gameLoader;
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "soundPool"));
		sounds.play(SoundManager.SOUND_FX23);
		sounds.play(SoundManager.SOUND_FX24);
		assertTrue(pool.wasResourcePlayed(R.raw.fx23));
		assertTrue(pool.wasResourcePlayed(R.raw.fx24));
	}

	@Test
	public void aWallRefusesTheMoveAndUndoTakesOneBack() {
		start(1);
		// Swiping the jelly at (9, 7) left meets the wall at (8, 7): nothing moves and no move is
		// counted.
		swipe(9, 7, -1);
		assertEquals(GameItem.TYPE_JELLY, at(9, 7).type);
		assertEquals(GameItem.TYPE_WALL, at(8, 7).type);
		assertEquals(0, GameSession.totalMoves);
		GameItem red = at(3, 7);
		swipe(3, 7, 1);
		assertEquals(red, at(4, 7));
		tap(view.buttons[1]);
		frames(40);
		assertEquals(red, at(3, 7));
		assertNull(at(4, 7));
	}

	@Test
	public void backFromThePausePanelLeavesTheLevelUnfinished() {
		start(1);
		tap(view.buttons[2]);
		tap(view.buttons[6]);
		assertTrue(game.isFinishing());
		assertEquals(5, shadowOf(game).getResultCode());
		assertFalse(shadowOf(game).getResultIntent().getBooleanExtra("FINISHED", true));
		// -1 means that no level is stored as just done.
		assertEquals(-1, new LevelStore(game).getLevelJustDone());
	}

	@Test
	public void thePausePanelTogglesSoundRestartsAndCloses() {
		start(1);
		GameItem red = at(3, 7);
		swipe(3, 7, 1);
		assertEquals(red.type, at(4, 7).type);
		tap(view.buttons[2]);
		swipe(4, 7, 1); // the panel is open: the board does not move
		assertEquals(GameItem.TYPE_JELLY, at(4, 7).type);
		LevelStore store = new LevelStore(game);
		// The stored flags are read first, so the check holds whatever state earlier runs left
		// behind.
		boolean music = store.isMusicMutedStored(), sound = store.isSoundMutedStored();
		tap(view.buttons[4]);
		tap(view.buttons[5]);
		assertEquals(!music, store.isMusicMutedStored());
		assertEquals(!sound, store.isSoundMutedStored());
		tap(view.buttons[0]); // restart
		frames(20);
		assertEquals(GameItem.TYPE_JELLY, at(3, 7).type);
		assertNull(at(4, 7));
		tap(view.buttons[2]);
		tap(view.buttons[3]); // close
		swipe(3, 7, 1);
		assertEquals(GameItem.TYPE_JELLY, at(4, 7).type);
	}

	/**
	 * Each typed-out tutorial line, measured with the game's font at the size that fits 32 "X"
	 * into the width less two cells, as on a device, ends inside the screen.
	 */
	@Test
	public void tutorialTextsTypeOutInsideTheScreen() throws Exception {
		// The font is read from the module's asset folder on disk, with the path relative to the
		// working directory.
		Font font = Font.createFont(Font.TRUETYPE_FONT, new File("src/main/assets/fonts/JellyBelly.ttf"));
		FontRenderContext frc = new FontRenderContext(null, true, true);
		// Each pair is a level number and the tutorial string that level types out.
		for (int[] shown : new int[][] {{2, R.string.tutorial5}, {11, R.string.tutorial8}}) {
			start(shown[0]);
			frames(100);
			// A fresh canvas, so its text history holds only this frame's drawing.
			canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			view.draw(canvas);
			float size = 0;
			// Grows the size one point at a time and stops at the first whole size at which 32 "X"
			// are no narrower than the width less two cells.
			while (font.deriveFont(++size).getStringBounds("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", frc)
					.getWidth() < view.getWidth() - GameView.size.x * 2) {
			}
			String text = game.getString(shown[1]), typed = "";
			ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
			for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
				TextHistoryEvent line = drawn.getDrawnTextEvent(i);
				// Only drawn strings that are part of the tutorial text are checked; other drawn
				// text is skipped.
				if (line.text.isEmpty() || !text.contains(line.text))
					continue;
				typed += line.text + "\n";
				assertTrue(line.text, line.x + font.deriveFont(size).getStringBounds(line.text, frc)
						.getWidth() <= view.getWidth());
			}
			// Joined with a newline after each, the drawn lines must rebuild the whole string in
			// order, so every line was drawn exactly once.
			assertEquals(text, typed);
		}
	}
}
