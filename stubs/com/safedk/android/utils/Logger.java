// Stand-in for SafeDK's logger (build-time SDK instrumentation that only logs); not SafeDK's code.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
	public static void d(String message) {
		Log.d("SafeDK", message);
	}
}
