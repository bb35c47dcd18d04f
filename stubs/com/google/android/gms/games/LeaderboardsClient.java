// Stand-in for Play Games leaderboards: the best submitted score of each board is kept in the
// app's preferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
	private final SharedPreferences store;

	LeaderboardsClient(Context context) {
		store = context.getApplicationContext().getSharedPreferences("play_games", Context.MODE_PRIVATE);
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
				.putExtra("leaderboard", leaderboardId));
	}

	public void submitScore(String leaderboardId, long score) {
		// Higher always wins here; Play Games also has lower-is-better boards.
		if (score > store.getLong("score_" + leaderboardId, Long.MIN_VALUE))
			store.edit().putLong("score_" + leaderboardId, score).commit();
	}
}
