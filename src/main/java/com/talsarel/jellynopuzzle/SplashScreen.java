/*
 * Shows the splash layout and hands off to the menu screen from a background thread. The thread
 * waits in 100 ms steps until splashDuration has passed or a touch clears skippable. It then
 * finishes this activity and starts the menu by its intent action. The touch handler on the UI
 * thread and the wait loop share the skippable flag.
 */
package com.talsarel.jellynopuzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.safedk.android.utils.Logger;

public class SplashScreen extends Activity {
	/**
	 * Marked volatile because the UI thread writes it in onTouchEvent while the splash thread
	 * reads it.
	 */
	protected volatile boolean skippable = true;
	protected int splashDuration = 2000; 
	
    boolean threadRunning = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        
        Thread splashThread = new Thread() {
            @Override
            public void run() {
            	while(threadRunning){
            		int waited = 0;
        	        try {
        	            // With no touch, 20 passes of 100 ms reach the 2000 ms limit. A touch ends
        	            // the loop at the next check, within one step.
        	            while((skippable)&&(waited < splashDuration)) {
        	                sleep(100);
        	                if(skippable) {
        	                    waited += 100;
        	                }
        	            }
        	        } catch(InterruptedException e) {
        	            // do nothing
        	        } finally {
        	            // This block runs whether the wait ended by timeout, touch or interrupt,
        	            // so the menu is started in each case.
        	            finish();

        	            Intent intent=new Intent("com.talsarel.jellynopuzzle.menu.MENUACTIVITY");
        	            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            	        startActivity(intent);
            	        try {
            	            Thread.sleep(100);
            	        } catch (InterruptedException e) {
            	            e.printStackTrace();
            	        }
        	            // Clears the flag so the outer loop does not start the splash wait again, and
        	            // the thread ends.
        	            threadRunning = false;
        	        }
            	}
            }
        };
        splashThread.start();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
            skippable = false;
        }
        return true;
     }
}
