/*
 * Runs one level as an activity. onCreate reads the level number, name and GL flag from the intent
 * and records the level as current. It then builds a GameSession over the GameView and has the
 * view load the level. The view reports drags, buttons and animation ends through onGameEvent, and
 * a finish passes through three events in turn: FINISHED starts the finish animation, its end
 * starts the fade-out, and the fade-out's end returns to the menu. Progress is saved on pause
 * unless the level is finished; music is stopped on pause and rebuilt on resume.
 */
package com.talsarel.jellynopuzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Hosts one level: creates the session and view, turns their events into moves and returns the
 * result to the menu (request and result code 5).
 */
public class Game extends Activity implements GameView.GameListener {
	/**
	 * Static and public, so other classes can read it without an instance; onCreate overwrites it
	 * from the "gl" extra each time a level starts, defaulting to false.
	 */
	public static boolean GL = false;

	private GameView gameView;
	private GameSession session;
	private LevelStore preferences;
	private int level;
	private String levelName;
	private boolean menuOpen = false;
	/**
	 * Set by the first FINISHED event and never cleared; from then on onPause no longer saves the
	 * session and later FINISHED events do nothing.
	 */
	private boolean finished = false;
	private boolean musicStopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		level = getIntent().getIntExtra("level", 1);
		levelName = getIntent().getStringExtra("levelName");
		GL = getIntent().getBooleanExtra("gl", false);
		preferences = new LevelStore(this);
		preferences.setCurrentLevel(level);

		setContentView(R.layout.game);
		gameView = (GameView) findViewById(R.id.gameview);
		session = new GameSession(this, gameView);
		gameView.setSoundBank(((JellyApplication) getApplication()).gameLoader);
		gameView.setOnTouchListener(gameView);
		gameView.addListener(this);
		gameView.loadLevel(level, levelName, session);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!finished)
			GameSaver.saveGame(this, session);
		gameView.stopMusic();
		musicStopped = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stopped MediaPlayer cannot start again, so a fresh one is made for the level.
		if (musicStopped) {
			gameView.releaseMusic();
			gameView.startMusicFor(session);
			musicStopped = false;
		}
	}

	@Override
	protected void onDestroy() {
		gameView.releaseMusic();
		super.onDestroy();
	}

	@Override
	public void onGameEvent(GameView.GameEvent event) {
		switch (event.type) {
		case GameView.GameEvent.SWIPE_LEFT:
			// Drags start and end only while the pause menu is closed, so the board cannot be
			// moved behind the panel.
			if (!menuOpen)
				gameView.beginDrag(event.getX(), event.getY());
			break;
		case GameView.GameEvent.SWIPE_RIGHT:
			if (!menuOpen)
				gameView.endDrag(event.getX(), event.getY());
			break;
		case GameView.GameEvent.UNDO_MOVE:
			session.undoMove();
			break;
		case GameView.GameEvent.OPEN_MENU:
			menuOpen = true;
			gameView.markFinished();
			break;
		case GameView.GameEvent.CLOSE_MENU:
			menuOpen = false;
			gameView.clearFinished();
			break;
		case GameView.GameEvent.RESTART_LEVEL:
			menuOpen = false;
			gameView.clearFinished();
			GameSaver.clearSavedData(this);
			// Restart reloads the same level number and name into the same session object and
			// closes the menu.
			gameView.loadLevel(level, levelName, session);
			gameView.updateLayout();
			break;
		case GameView.GameEvent.TOGGLE_MUSIC:
			gameView.toggleMusic();
			break;
		case GameView.GameEvent.TOGGLE_SOUND:
			gameView.toggleSound();
			break;
		case GameView.GameEvent.BACK_TO_MAP:
			returnToMenu(false, "back");
			break;
		case GameView.GameEvent.FINISHED:
			// Guards against a second FINISHED event recording progress or starting the animation
			// again.
			if (finished)
				break;
			finished = true;
			// Progress is written only for a finish with at least one move; a zero-move finish
			// still clears the save and plays the animation.
			if (event.moves > 0) {
				preferences.setLevelJustDone(event.level);
				preferences.setMovesJustDone(event.moves);
				preferences.setLevelDone(event.level, true);
				preferences.setHighestLevel(event.level);
			}
			GameSaver.clearSavedData(this);
			gameView.markHint(event.level);
			gameView.startFinishAnimation();
			break;
		case GameView.GameEvent.FINISH_ANIMATION_FINISHED:
			gameView.startFadeOut();
			break;
		case GameView.GameEvent.FADE_OUT_FINISHED:
			// GameSession.totalMoves is read statically here, not from the event.
			returnToMenu(true, "finished in " + GameSession.totalMoves + " moves");
			break;
		}
	}

	private void returnToMenu(boolean levelFinished, String message) {
		Intent result = new Intent();
		result.putExtra("FINISHED", levelFinished);
		result.putExtra("LEVEL", level);
		result.putExtra("MESSAGE", message);
		setResult(5, result);
		finish();
	}
}
