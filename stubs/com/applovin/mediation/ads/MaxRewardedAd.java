// Stand-in for AppLovin MAX's rewarded ad. There is no ad server: a load answers "no fill" on the
// main thread, unless a test sets testFill, and then the ad loads and showing it plays it through
// to the reward.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
	/** Set only by tests: loads succeed while it is true. */
	public static boolean testFill = false;

	private final String adUnitId;
	private MaxRewardedAdListener listener;
	private boolean ready = false;

	private MaxRewardedAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		return new MaxRewardedAd(adUnitId);
	}

	public void setListener(MaxRewardedAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = testFill;
				if (listener == null)
					return;
				if (ready)
					listener.onAdLoaded(new MaxAd(adUnitId, "REWARDED"));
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
		MaxAd ad = new MaxAd(adUnitId, "REWARDED");
		listener.onAdDisplayed(ad);
		listener.onRewardedVideoStarted(ad);
		listener.onRewardedVideoCompleted(ad);
		listener.onUserRewarded(ad, new MaxReward(1, "credit"));
		listener.onAdHidden(ad);
	}
}
