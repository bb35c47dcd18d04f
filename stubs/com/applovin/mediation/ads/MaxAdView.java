// Stand-in for AppLovin MAX's banner view. There is no ad server: every load answers "no fill".
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View {
	private MaxAdViewAdListener listener;
	private boolean autoRefresh = true;

	public MaxAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(MaxAdViewAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		// Names "banner" as the unit id, where MAX gives the view's own.
		if (listener != null)
			listener.onAdLoadFailed("banner", new MaxError(MaxError.NO_FILL, "No fill"));
	}

	/** Drops the listener: the banner calls it no more. */
	public void destroy() {
		listener = null;
	}

	public void startAutoRefresh() {
		autoRefresh = true;
	}

	public void stopAutoRefresh() {
		autoRefresh = false;
	}
}
