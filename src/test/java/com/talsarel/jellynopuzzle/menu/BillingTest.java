/*
 * Checks how the menu's billing object gates levels, spends credits, stores premium and sets ads,
 * with BillingClient.heldPurchases as the only source of owned purchases. Each test opens the menu
 * and tries levels through startLevel. A purchase must be added before open so that the purchase
 * query made at start sees it.
 */
package com.talsarel.jellynopuzzle.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talsarel.jellynopuzzle.Game;
import com.talsarel.jellynopuzzle.LevelStore;
import com.talsarel.jellynopuzzle.R;

import org.junit.After;
import org.junit.Test;

/** Premium purchase, credits and the level gate, through the billing stand-in. */
public class BillingTest extends MenuHarness {

	@After
	public void forgetPurchases() {
		// heldPurchases is static, so without this a purchase added by one test would still be
		// owned in the next.
		BillingClient.heldPurchases.clear();
	}

	/**
	 * Starts the level by its map index, lets the looper run, then takes the launched intent. Null
	 * means nothing started, as when the premium dialog opens instead.
	 */
	Intent startLevel(int levelId) {
		view.startLevel(indexOfLevel(levelId));
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aLockedLevelOffersPremiumAndBuyingEndsUnpaid() {
		open();
		assertEquals(Game.class.getName(), startLevel(11).getComponent().getClassName());
		assertNull(startLevel(12));
		DialogFragment premium = dialog("premium");
		assertEquals(1, premium.getArguments().getInt("key"));
		premium.getDialog().findViewById(R.id.dialog_buy_continue).performClick();
		// The failure comes through a posted callback, because launchBillingFlow finds no held
		// purchase and reports BILLING_UNAVAILABLE. So idle must run before the dialog exists.
		idle();
		DialogFragment failed = dialog("billingFailed");
		assertTrue(failed.getDialog().isShowing());
		assertEquals(0, failed.getArguments().getInt("key"));
		assertFalse(activity.billing.isFeatureUnlocked(12, false));
		// no purchase: not premium, and ads stay on
		assertTrue(LevelStore.getAds(activity));
	}

	@Test
	public void aCreditPaysForOneStartOfALockedLevel() {
		open();
		// One credit is stamped now. The count goes from 1 to 0 on the first start of level 20,
		// and the second start is refused.
		activity.billing.addCredit(System.currentTimeMillis());
		assertEquals(1, activity.billing.getCredit());
		assertEquals(Game.class.getName(), startLevel(20).getComponent().getClassName());
		assertEquals(0, activity.billing.getCredit());
		assertNull(startLevel(20));
	}

	@Test
	public void anOwnedPremiumIsStoredEncryptedUnlocksLevelsAndTurnsAdsOff() throws Exception {
		// Purchase reads purchaseState 0 as purchased, and acknowledgePurchase later matches token
		// t1 on this same object.
		BillingClient.heldPurchases.add(new Purchase("{\"productId\":\"jelly_no_puzzle_premium\","
				+ "\"purchaseState\":0,\"purchaseToken\":\"t1\"}", ""));
		open();
		assertFalse(LevelStore.getAds(activity));
		SharedPreferences file = activity.getSharedPreferences("billingfile", 0);
		// Checks only that the value under preminum is not the plain text 555 and is longer than
		// three characters.
		assertNotEquals("555", file.getString("preminum", null));
		assertTrue(file.getString("preminum", "").length() > 3);

		// the purchase flow returns the owned purchase: it is acknowledged and thanked for once
		view.startLevel(indexOfLevel(12));
		activity.billing.buy(activity);
		idle();
		assertTrue(BillingClient.heldPurchases.get(0).isAcknowledged());
		// The thanks dialog shows on the first resume after the purchase and not on the second.
		controller.pause().resume();
		idle();
		assertTrue(dialog("postResume").getDialog().isShowing());
		activity.getSupportFragmentManager().beginTransaction().remove(dialog("postResume")).commitNow();
		controller.pause().resume();
		idle();
		assertNull(dialog("postResume"));

		BillingClient.heldPurchases.clear();
		controller.pause().stop().destroy();
		controller = null;
		// With heldPurchases empty the account owns nothing, so level 70 opening rests on what the
		// earlier start stored.
		activity = org.robolectric.Robolectric.buildActivity(MenuActivity.class).create().get();
		assertTrue(activity.billing.isFeatureUnlocked(70, false));
	}

	@Test
	public void noPurchaseStoresNotPremiumAndTurnsAdsOn() {
		LevelStore.setAds(org.robolectric.RuntimeEnvironment.getApplication(), false);
		open();
		assertTrue(LevelStore.getAds(activity));
		assertFalse(activity.billing.hasStoredPremium());
	}
}
