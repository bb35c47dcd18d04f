// Stand-in for Facebook Audience Network's settings (no ad server can be reached here).
package com.facebook.ads;

public class AdSettings {
	private static String[] dataProcessingOptions = new String[0];

	public static void setDataProcessingOptions(String[] options) {
		dataProcessingOptions = options;
	}

	public static void setDataProcessingOptions(String[] options, int country, int state) {
		dataProcessingOptions = options;
	}
}
