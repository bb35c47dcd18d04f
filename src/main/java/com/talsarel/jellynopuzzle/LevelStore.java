/*
 * Reads and writes the game's saved settings and progress in one private SharedPreferences file,
 * and keeps tuning constants used elsewhere. Static methods open the file on each call and need
 * only a Context. An instance opens it once and reuses a single editor for all its writes. Each
 * write made by a set method is committed at once, so later reads see it. Getters return a fixed
 * default when a key is missing.
 */
package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import savedata.GameProgress;

public class LevelStore
{
	public final static String TAG = "jellynopuzzle";
	
	public static final int GOOGLE_STATE_KEY = 0;
	public  final static boolean SWHWBUTTON=false;
	public  final static float NUDGEVALUE=25;
	
	public static final int RATE_AFTER_THIS_MANY_LEVELS = 14;
	public static final int REMIND_RATE_AFTER_THIS_MANY_LEVELS = 5;
	
	public final static int GOOGLE_GAMES_AUTO_SIGN_IN_ATTEMPTS = 1;
	
	public static void setAds(Context context,boolean on)
	{
		// Every static helper opens the same file name and mode as the constructor, so static and
		// instance methods see the same keys.
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ads", on);
		editor.commit();
	}
	
	public static boolean getAds(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("ads",true);
	}
	
	
	public static void setAdsAuto(Context context, boolean on)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ads_auto", on);
		editor.commit();
	}
	
	public static boolean getAdsAuto(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("ads_auto",false);
	}
	
	
	public static void setBuyText(Context context, boolean on)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_buy_text", on);
		editor.commit();
	}
	
	public static boolean getBuyText(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("show_buy_text",true);
	}
	
	/**
	 * Reads the same key as isMusicMutedStored, without needing an instance.
	 */
	public static boolean isMusicMuted(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("music_muted",false);
	}
	
	public static boolean isSoundMuted(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("sound_muted",false);
	}

	/**
	 * Current version of consent information.
	 */
	public static final int CURRENT_CONSENT_VER = 1;
	/**
	 * The editor is created once and shared by every instance write. Changes put into it reach
	 * storage only when some call commits.
	 */
	public SharedPreferences prefs=null;
	private SharedPreferences.Editor editor=null;
	
	public LevelStore(Context context)
	{
		prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		
		editor = prefs.edit();
	}

	public int getHighestLevel()
	{
		return prefs.getInt("highestLevel",1);
	}
	public void setConnectToGoogle(boolean connectToGoogle)
	{
		editor.putBoolean("connect_to_google",connectToGoogle);
		editor.commit();
	}

	public void setHighestLevel(int level)
	{
		// Only raises the stored value: with 12 stored, setHighestLevel(9) writes nothing and
		// setHighestLevel(13) stores 13. With nothing stored, the -1 default lets any level from 0
		// up be written.
		int currentPopUpLevel=prefs.getInt("highestLevel",-1);
		if (level>currentPopUpLevel)
		{
			editor.putInt("highestLevel",level);
			editor.commit();
		}
	}
	
	public int getLevelJustDone()
	{
		return prefs.getInt("levelJustDone",-1);
	}
	
	public String getLevelDone(int level)
	{
		// Done flags are kept as the strings "true" or "false" under levelDone_ plus the level
		// number, and an unrecorded level reads as "false".
		return prefs.getString("levelDone_"+level,"false");
	}
	
	public int getMovesJustDone()
	{
		return prefs.getInt("movesJustDone",-1);
	}
	
	public boolean isFreeFacebookLevels()
	{
		return prefs.getBoolean("free_facebook_levels", false);
	}
	
	public int getRateApplication()
	{
		return prefs.getInt("rate_application", 0);
	}
	
	public boolean isFacebookOk()
	{
		return prefs.getBoolean("facebook_ok", false);
	}
	
	public void setLevelJustDone(int level)
	{
		editor.putInt("levelJustDone",level);
		editor.commit();
	}
	
	public boolean isMusicMutedStored()
	{
		return prefs.getBoolean("music_muted",false);		
	}
	
	public boolean isSoundMutedStored()
	{
		return prefs.getBoolean("sound_muted",false);		
	}
	
	public boolean hasSavedWorld(int i)
	{
		// savedworlds holds world numbers joined by semicolons. The check looks for the decimal
		// digits of i anywhere in that string.
		String saved=prefs.getString("savedworlds", "");
		return saved.contains(""+i);
	}

	public String getGameProgressJson()
	{
		return prefs.getString("game_progress_json", "");
	}
	
	public void saveProgressTo(GameProgress gameProgress)
	{
		// Hands the shared editor and key to GameProgress, which does the writing.
		// getGameProgressJson reads the same key and returns an empty string when nothing is
		// stored.
		gameProgress.saveTo(editor, "game_progress_json");
	}
	
	public void setLevelDone(int level,boolean done)
	{
		editor.putString("levelDone_"+level,String.valueOf(done));
		editor.commit();
	}
	
	public void setLevelData(int level,String data)
	{
		editor.putString("level_"+level, data);
		editor.commit();
	}

	
	public void setMovesJustDone(int level)
	{
		editor.putInt("movesJustDone",level);
		editor.commit();
	}
	
	public void setMusicMuted(boolean muted)
	{
		editor.putBoolean("music_muted",muted);
		editor.commit();
	}
	

	public void setRateApplication(int is)
	{
		editor.putInt("rate_application",is);
		editor.commit();
	}
	
	public void setSoundMuted(boolean muted)
	{
		editor.putBoolean("sound_muted",muted);
		editor.commit();
	}

	/**
	 * The level last started from the map, or -1 if none was.
	 */
	public int getCurrentLevel()
	{
		return prefs.getInt("current_level",-1);
	}

	public void setCurrentLevel(int level)
	{
		editor.putInt("current_level",level);
		editor.commit();
	}

	public void clearRewardPending()
	{
		// Removes the key rather than storing a value, so a later read gets its default.
		editor.remove("reward_pending");
		editor.commit();
	}
	
	public void addSavedWorld(int world)
	{
		String saved=prefs.getString("savedworlds", "");
		
		// A separator is added only when the list is not empty: "" becomes "3", then adding 5
		// gives "3;5". Duplicates are not checked, so adding 3 again yields "3;5;3".
		saved+=((saved.length()!=0)?";":"")+world;
		
		editor.putString("savedworlds", saved);
		editor.commit();
	}
	
	/**
	 * Game-wide limits and tuning values kept beside the stored data; nothing in this class reads
	 * them.
	 */
	public static final int TOTAL_WORLDS=8;
	public static final int TOTAL_LEVELS=70;
	
	public static final float SLOW_DOWN_IF_JOIN_EMERGE_FACTOR=.25f;
	public static final float ACCELERATION_MOVE_LIMIT=1.5f;
	public static final float ACCELERATION_JOIN_LIMIT=1f;
	public static final float ACCELERATION_DOWN_LIMIT=0.5f;
	public static final float ACCELERATION_UP_LIMIT=1f;
	
	public static final long TIME_BETWEEN_CLOUD_FETCHES = 2500;
	
	public static boolean getHWRendering(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("hwrender", true);
	}
	
	public static void setHWRendering(Context context, boolean on)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("hwrender", on);
		editor.commit();
	}
	
	public static int getIntroTextLevel(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		return prefs.getInt("level_to_show_intro_text_in", 0);
	}
	
	public static void setIntroTextLevel(Context context, int level_test)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("level_to_show_intro_text_in", level_test);
		editor.commit();
	}
	
	public static void toggleFirebase(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		// Flips the stored flag. With nothing stored the default is true, so the first toggle
		// stores false, matching the default in getFirebase.
		boolean enabled = prefs.getBoolean("firebase", true);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("firebase", !enabled);
		editor.commit();
	}
	
	public static boolean getFirebase(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("firebase",true);
	}

	/**
	 * Stores the consent answer: 1 when given, 0 when refused.
	 */
	public static void setConsent(Context context, boolean consent)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("consent", consent ? 1 : 0);
		editor.commit();
	}

	public static void resetConsent(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// -1 marks no answer: both hasConsent and hasAskedForConsent then return false, just as
		// when the key was never written.
		editor.putInt("consent", -1);
		editor.commit();
	}

	
	/**
	 * Returns whether the stored consent answer is a yes.
	 */
	public static boolean hasConsent(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		// Only a stored 1 counts; a stored 0 and the missing-key default of -1 both give false.
		return (prefs.getInt("consent", -1) == 1);
	}

	/**
	 * Returns whether any consent answer has been stored.
	 */
	public static boolean hasAskedForConsent(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talsarel.jelly_preferences", Context.MODE_PRIVATE);
		// Stored 0 and 1 count as asked. -1 does not, whether resetConsent stored it or it is the
		// default for a missing key.
		return prefs.getInt("consent", -1) >= 0;
	}
}
