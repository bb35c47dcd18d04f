/*
 * Shows the splash layout, holds the main thread for about 100 ms, then finishes itself.
 */
package com.talsarel.jellynopuzzle;

import android.app.Activity;
import android.os.Bundle;

public class Rotate extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
        finish();
    }
}
