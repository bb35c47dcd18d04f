// Stand-in for Play Games achievements: unlocked ids are kept in the app's preferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
	private final SharedPreferences store;

	AchievementsClient(Context context) {
		store = context.getApplicationContext().getSharedPreferences("play_games", Context.MODE_PRIVATE);
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}

	/**
	 * Saves the id to local preferences at once; the library sends the unlock to Play Games
	 * instead.
	 */
	public void unlock(String id) {
		Set<String> unlocked = new HashSet<String>(store.getStringSet("achievements", new HashSet<String>()));
		unlocked.add(id);
		store.edit().putStringSet("achievements", unlocked).commit();
	}
}
