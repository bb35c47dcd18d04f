// Stand-in for the AppLovin SDK's privacy settings: the values are kept in memory.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	private static Boolean userConsent;
	private static boolean ageRestricted;

	public static void setHasUserConsent(boolean consent, Context context) {
		userConsent = consent;
	}

	public static boolean hasUserConsent(Context context) {
		return userConsent != null && userConsent;
	}

	public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
		ageRestricted = restricted;
	}
}
