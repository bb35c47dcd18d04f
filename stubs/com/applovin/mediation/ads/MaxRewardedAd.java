// Stand-in for AppLovin MAX's rewarded ad. There is no ad server: a load answers "no fill" on the
// main thread, unless a test sets testFill, and then the ad loads and showing it plays it through
// to the reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullscreenAd<MaxRewardedAdListener> {
	/** Set only by tests: loads succeed while it is true. */
	public static boolean testFill = false;

	private MaxRewardedAd(String adUnitId) {
		super(adUnitId, "REWARDED");
	}

	public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		return new MaxRewardedAd(adUnitId);
	}

	@Override
	boolean filled() {
		return testFill;
	}

	public void showAd() {
		if (!take())
			return;
		MaxAd ad = ad();
		listener.onAdDisplayed(ad);
		listener.onRewardedVideoStarted(ad);
		listener.onRewardedVideoCompleted(ad);
		// Fixed reward here; MAX pays what is set for the ad unit.
		listener.onUserRewarded(ad, new MaxReward(1, "credit"));
		listener.onAdHidden(ad);
	}
}
