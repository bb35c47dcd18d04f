package com.talsarel.jellynopuzzle;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host setup for Robolectric where it differs from a device: its MediaPlayer plays a data source
 * only once told its length, and it has no ANDROID_ID.
 */
public final class Host {
	public static void prepare() {
		// Every data source reports 600000 ms, ten minutes, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// A fixed ANDROID_ID, so the device-bound key is the same on every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}
}
