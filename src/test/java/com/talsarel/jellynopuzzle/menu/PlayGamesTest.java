/*
 * Tests Play Games through the menu: sign-in by the Google button's activity result, and saving
 * progress to a snapshot and loading it on a later start. It also covers merging a conflicting
 * save, loading the save chosen in the picker, and submitting scores and achievements. Requests
 * are caught as started-for-result intents with their request codes and answered with
 * receiveResult. The cloud copy is read back with Games.getSnapshotsClient, and submitted scores
 * and achievements are read from the play_games preferences.
 */
package com.talsarel.jellynopuzzle.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.talsarel.jellynopuzzle.LevelStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import savedata.GameProgress;

/** Sign-in, cloud save and load, conflicts, leaderboard and achievements, through the stand-ins. */
public class PlayGamesTest extends MenuHarness {

	/**
	 * Taps the button and returns the request it started, or null when it started none.
	 */
	ShadowActivity.IntentForResult pressForResult(int type) {
		pressButton(type);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Button 18 asks for sign-in with request code 9001. A RESULT_OK answer followed by idle lets
	 * the sign-in and the cloud load that follows it run.
	 */
	void signIn() {
		ShadowActivity.IntentForResult request = pressForResult(18);
		assertEquals(9001, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
		idle();
	}

	/**
	 * Opens the default save, creating it if missing, and decodes its bytes as progress.
	 */
	GameProgress cloud() throws Exception {
		Snapshot snapshot = Games.getSnapshotsClient(activity, null).open("default", true, -1).getResult().getData();
		return new GameProgress(snapshot.getSnapshotContents().readFully());
	}

	@Test
	public void theGoogleButtonSignsInLoadsTheCloudCopyAndSignsOut() {
		open();
		assertFalse(activity.isSignedIn());
		signIn();
		assertTrue(activity.isSignedIn());
		assertTrue(view.getGameProgress().isLoaded);

		// Pressed while signed in, the same button signs out and marks the progress as not loaded.
		pressButton(18);
		assertFalse(activity.isSignedIn());
		assertFalse(view.getGameProgress().isLoaded);

		ShadowActivity.IntentForResult request = pressForResult(18);
		// A cancelled sign-in leaves the player signed out and shows a toast beginning Error
		// signing in.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
		idle();
		assertFalse(activity.isSignedIn());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error signing in"));
	}

	@Test
	public void progressIsSavedToTheCloudAndLoadedOnAnotherStart() throws Exception {
		open();
		signIn();
		finishLevel(1);
		// Finishing level 1 in 3 moves writes score 3 to the cloud save.
		assertEquals(3, cloud().getScore(1));

		// another start with no local progress, still signed in
		activity.getSharedPreferences("com.talsarel.jelly_preferences", 0).edit().remove("game_progress_json").commit();
		controller.pause().stop().destroy();
		open();
		assertTrue(activity.isSignedIn());
		assertEquals(3, view.getGameProgress().getScore(1));
	}

	@Test
	public void aConflictingSaveIsMergedWithoutLosingALevel() throws Exception {
		open();
		signIn();
		// another device opens the save, then this one saves level 1, then the other saves level 2
		SnapshotsClient other = Games.getSnapshotsClient(activity, null);
		// This copy is opened before the local save, so committing it later writes over a newer
		// save.
		Snapshot stale = other.open("default", true, -1).getResult().getData();
		finishLevel(1);
		GameProgress theirs = new GameProgress();
		theirs.recordScore(2, 4);
		stale.getSnapshotContents().writeBytes(theirs.toBytes());
		other.commitAndClose(stale, new SnapshotMetadataChange.Builder().build());

		// The load must merge both sides, giving level 1 with 3 and level 2 with 4. The merged
		// result is written back, since the cloud holds both as well.
		activity.loadFromCloud();
		idle();
		assertEquals(3, view.getGameProgress().getScore(1));
		assertEquals(4, view.getGameProgress().getScore(2));
		assertEquals(3, cloud().getScore(1));
		assertEquals(4, cloud().getScore(2));
	}

	@Test
	public void thePickerOpensTheChosenSave() throws Exception {
		open();
		signIn();
		GameProgress saved = new GameProgress();
		saved.recordScore(7, 9);
		SnapshotsClient client = Games.getSnapshotsClient(activity, null);
		Snapshot snapshot = client.open("slot2", true, -1).getResult().getData();
		snapshot.getSnapshotContents().writeBytes(saved.toBytes());
		client.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());

		// Button 23 opens the save picker with request code 9009. Answering with slot2's metadata
		// loads that save, giving level 7 its score of 9.
		ShadowActivity.IntentForResult picker = pressForResult(23);
		assertEquals(9009, picker.requestCode);
		Intent chosen = new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, snapshot.getMetadata());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
		idle();
		assertEquals(9, view.getGameProgress().getScore(7));
	}

	@Test
	public void savingSubmitsTheScoreAndUnlocksAFinishedWorldOnce() {
		GameProgress nine = new GameProgress();
		for (int level = 1; level <= 9; level++)
			nine.recordScore(level, 2);
		LevelStore store = new LevelStore(org.robolectric.RuntimeEnvironment.getApplication());
		// Levels 1 to 9 are stored before open, so finishing level 10 completes the first world.
		store.saveProgressTo(nine);
		open();
		signIn();
		// Buttons 22 and 21 start the leaderboard and achievement screens with codes 9003 and
		// 9004.
		assertEquals(9003, pressForResult(22).requestCode);
		assertEquals(9004, pressForResult(21).requestCode);
		finishLevel(10);
		android.content.SharedPreferences games = activity.getSharedPreferences("play_games", 0);
		// With levels 1 to 10 finished, the leaderboard holds 10. That is not the sum of moves, 9
		// × 2 + 3 = 21.
		assertEquals(10, games.getLong("score_" + activity.getString(com.talsarel.jellynopuzzle.R.string.games_levels_scoreboard), 0));
		assertTrue(games.getStringSet("achievements", null).contains(activity.getString(com.talsarel.jellynopuzzle.R.string.achievement_world_1)));
		assertTrue(new LevelStore(activity).hasSavedWorld(1));
		// Clearing the recorded submissions shows whether level 11 sends the world-1 achievement
		// again. hasSavedWorld(1) keeps it from doing so.
		games.edit().clear().commit();
		finishLevel(11);
		assertFalse(games.contains("achievements"));
	}
}
