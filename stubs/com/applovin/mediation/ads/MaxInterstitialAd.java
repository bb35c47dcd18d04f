// Stand-in for AppLovin MAX's interstitial. There is no ad server: a load answers "no fill" on the
// main thread, unless a test sets testFill, and then the ad loads and can be shown.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
	/** Set only by tests: loads succeed while it is true. */
	public static boolean testFill = false;
	/** How many interstitials were shown, for tests. */
	public static int shown = 0;

	private final String adUnitId;
	private MaxAdListener listener;
	private boolean ready = false;

	public MaxInterstitialAd(String adUnitId, Activity activity) {
		this.adUnitId = adUnitId;
	}

	public void setListener(MaxAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = testFill;
				if (listener == null)
					return;
				if (ready)
					listener.onAdLoaded(new MaxAd(adUnitId, "INTER"));
				else
					listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		if (!ready)
			return;
		ready = false;
		shown++;
		MaxAd ad = new MaxAd(adUnitId, "INTER");
		listener.onAdDisplayed(ad);
		listener.onAdHidden(ad);
	}
}
