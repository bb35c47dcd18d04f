// Stand-in for an AppLovin MAX ad (no ad server can be reached here).
package com.applovin.mediation;

public class MaxAd {
	private final String adUnitId;
	private final MaxAdFormat format;

	public MaxAd(String adUnitId, String format) {
		this.adUnitId = adUnitId;
		this.format = new MaxAdFormat(format);
	}

	public String getNetworkName() {
		return "none";
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public MaxAdFormat getFormat() {
		return format;
	}

	/**
	 * Always 0 here; MAX reports the ad's revenue.
	 */
	public double getRevenue() {
		return 0.0;
	}
}
