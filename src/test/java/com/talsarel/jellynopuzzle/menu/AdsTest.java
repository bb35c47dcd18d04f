/*
 * Drives the menu through MenuHarness's open, dialog, idle, pressButton and indexOfLevel. It
 * checks the consent dialog, ad loading and retry after failure, the ads button with and without a
 * premium purchase, interstitials after finished levels, a rewarded ad that starts a locked level,
 * and analytics being switched off. Ad fill, shown counts, held purchases and logged events are
 * static fields of the ad, billing and analytics classes, which the tests set and read. The @After
 * hook resets fill and held purchases so that the next test starts with neither.
 */
package com.talsarel.jellynopuzzle.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsarel.jellynopuzzle.Game;
import com.talsarel.jellynopuzzle.LevelStore;
import com.talsarel.jellynopuzzle.R;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Consent, banner, interstitial, rewarded ad and analytics, through the ad stand-ins. */
public class AdsTest extends MenuHarness {

	@After
	public void noAdServer() {
		MaxInterstitialAd.testFill = false;
		MaxRewardedAd.testFill = false;
		BillingClient.heldPurchases.clear();
	}

	List<String> events() {
		return FirebaseAnalytics.getInstance(activity).events;
	}

	void consent(int button) {
		DialogFragment consent = dialog("consent");
		// Exactly one fragment tagged "consent" must exist, so the dialog is never stacked twice.
		assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> "consent".equals(f.getTag())).count());
		consent.getDialog().findViewById(button).performClick();
		idle();
	}

	@Test
	public void consentIsAskedOnceAndHandedToTheSdk() {
		open();
		consent(R.id.dialog_yes);
		assertTrue(LevelStore.hasConsent(activity));
		assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
		// After the menu is destroyed and reopened, no consent dialog appears, because the answer
		// was stored.
		controller.pause().stop().destroy();
		open();
		assertEquals(null, dialog("consent"));
	}

	@Test
	public void aFailedLoadIsRetriedLater() {
		open();
		consent(R.id.dialog_no);
		assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
		int failures = Collections.frequency(events(), "load_fail_ad");
		assertTrue(failures >= 2); // banner and interstitial: no fill
		// Three seconds of looper time are enough for the retry to run and fail once more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Collections.frequency(events(), "load_fail_ad") > failures);
	}

	@Test
	public void theAdsButtonTurnsAdsOffOnlyWithAPurchase() throws Exception {
		open();
		consent(R.id.dialog_yes);
		assertTrue(LevelStore.getAds(activity));
		pressButton(24);
		// With no purchase, the ads button (24) only opens the premium dialog, with 6 as its "key"
		// argument, and ads stay on.
		assertEquals(6, dialog("premium").getArguments().getInt("key"));
		assertTrue(LevelStore.getAds(activity));

		BillingClient.heldPurchases.add(new Purchase("{\"productId\":\"jelly_no_puzzle_premium\","
				+ "\"purchaseState\":0,\"purchaseToken\":\"t\"}", ""));
		// A pause and resume with a premium purchase held switches ads off; from then on button 24
		// toggles them directly.
		controller.pause().resume();
		idle();
		assertFalse(LevelStore.getAds(activity)); // premium turns them off the first time
		pressButton(24);
		assertTrue(LevelStore.getAds(activity));
		pressButton(24);
		assertFalse(LevelStore.getAds(activity));
	}

	void levelResult(int level) {
		Intent result = new Intent().putExtra("FINISHED", true).putExtra("LEVEL", level).putExtra("MESSAGE", "");
		// Delivers a result shaped like the one Game returns: code 5 with FINISHED, LEVEL and
		// MESSAGE extras.
		shadowOf(activity).receiveResult(new Intent(activity, Game.class), 5, result);
		idle();
	}

	@Test
	public void anInterstitialFollowsAFinishedLevelAboveOne() {
		MaxInterstitialAd.testFill = true;
		open();
		consent(R.id.dialog_yes);
		int shown = MaxInterstitialAd.shown;
		view.startLevel(indexOfLevel(1));
		levelResult(1);
		// Finishing level 1 shows no interstitial; finishing level 2 shows exactly one.
		assertEquals(shown, MaxInterstitialAd.shown);
		view.startLevel(indexOfLevel(2));
		levelResult(2);
		assertEquals(shown + 1, MaxInterstitialAd.shown);
	}

	@Test
	public void aRewardedAdPaysForOneStartOfALockedLevel() {
		MaxRewardedAd.testFill = true;
		open();
		consent(R.id.dialog_yes);
		// Level 12 is locked, so the premium dialog comes first. Cancelling it leads to the
		// rewarded offer, and accepting that starts Game on level 12 while the credit stays at 0.
		view.startLevel(indexOfLevel(12));
		idle();
		dialog("premium").getDialog().findViewById(R.id.dialog_buy_cancel).performClick();
		idle();
		dialog("rewarded").getDialog().findViewById(R.id.dialog_yes).performClick();
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Game.class.getName(), started.getComponent().getClassName());
		assertEquals(12, started.getIntExtra("level", -1));
		assertEquals(0, activity.billing.getCredit());
		assertTrue(events().contains("rewarded"));
	}

	@Test
	public void analyticsGetEventsUntilSwitchedOff() {
		open();
		events().clear();
		finishLevel(1);
		assertTrue(events().contains("level_up"));
		// After ten presses of button 10, a finished level logs no events.
		for (int i = 0; i < 10; i++)
			pressButton(10);
		events().clear();
		finishLevel(2);
		assertTrue(events().isEmpty());
	}
}
