// Stand-in for SafeDK's DexBridge (build-time SDK instrumentation); it only notes the call.
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
	public static void appClassOnCreateBefore(Application application) {
		Log.d("SafeDK", "onCreate " + application.getClass().getName());
	}
}
