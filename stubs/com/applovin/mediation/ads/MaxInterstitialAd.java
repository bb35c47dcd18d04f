// Stand-in for AppLovin MAX's interstitial. There is no ad server: a load answers "no fill" on the
// main thread, unless a test sets testFill, and then the ad loads and can be shown.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd<MaxAdListener> {
	/** Set only by tests: loads succeed while it is true. */
	public static boolean testFill = false;
	/** How many interstitials were shown, for tests. */
	public static int shown = 0;

	public MaxInterstitialAd(String adUnitId, Activity activity) {
		super(adUnitId, "INTER");
	}

	@Override
	boolean filled() {
		return testFill;
	}

	public void showAd() {
		if (!take())
			return;
		shown++;
		MaxAd ad = ad();
		// Hidden follows at once; MAX waits for the user to close it.
		listener.onAdDisplayed(ad);
		listener.onAdHidden(ad);
	}
}
