// Stand-in for AdMob's banner view (no ad server can be reached here): it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
