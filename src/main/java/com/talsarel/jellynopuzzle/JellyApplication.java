/*
 * Sets up the process: MultiDex is installed while the base context is attached. onCreate then
 * builds the SoundManager, initializing it with the base context before loading its sounds.
 */
package com.talsarel.jellynopuzzle;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class JellyApplication extends Application {
	public SoundManager gameLoader;
	private static final String gameViewName = GameView.class.getSimpleName();

	public void initGameLoader() {
		gameLoader = new SoundManager();
		gameLoader.init(getBaseContext());
		gameLoader.loadSounds();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lcom/talsarel/jellynopuzzle/JellyApplication;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		super.onCreate();
		
		initGameLoader();
	}
}
