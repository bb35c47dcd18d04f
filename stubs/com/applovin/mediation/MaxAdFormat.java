// Stand-in for AppLovin MAX's ad format (no ad server can be reached here).
package com.applovin.mediation;

public class MaxAdFormat {
	private final String label;

	MaxAdFormat(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
