// Part of the AppLovin MAX stand-in: what its interstitial and rewarded ad share. There is no ad
// server, so a load answers "no fill" on the main thread unless the subclass's test flag is set.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd<L extends MaxAdListener> {
	final String adUnitId;
	private final String format;
	L listener;
	private boolean ready = false;

	FullscreenAd(String adUnitId, String format) {
		this.adUnitId = adUnitId;
		this.format = format;
	}

	/** Whether a test lets loads succeed. */
	abstract boolean filled();

	public void setListener(L listener) {
		this.listener = listener;
	}

	public void loadAd() {
		// Unlike MAX, no request is made: the answer is posted to the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = filled();
				if (listener == null)
					return;
				if (ready)
					listener.onAdLoaded(ad());
				else
					listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
			}
		});
	}

	/** Drops the listener: the ad calls it no more. */
	public void destroy() {
		listener = null;
	}

	public boolean isReady() {
		return ready;
	}

	/** Uses up a loaded ad: true if there was one to show. */
	boolean take() {
		boolean was = ready;
		ready = false;
		return was;
	}

	MaxAd ad() {
		return new MaxAd(adUnitId, format);
	}
}
