// Stand-in for AdMob's interstitial (no ad server can be reached here): it never shows an ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {
	public abstract void show(Activity activity);
}
