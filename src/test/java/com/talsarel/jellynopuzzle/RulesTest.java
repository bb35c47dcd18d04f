/*
 * Checks rules that sit below the user interface. It covers AesValueCipher round trips and
 * rejections, EncryptedPreferences refusing a plain stored value, and the age window that Billing
 * allows for stored premium and credits. It also covers best-score merging in GameProgress and how
 * LevelBuilder parses level strings in JSON form.
 */
package com.talsarel.jellynopuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.SharedPreferences;

import com.talsarel.billing.util.ValidationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import savedata.GameProgress;
import secureprefs.AesValueCipher;
import secureprefs.EncryptedPreferences;

/** The rules the jobs rest on: stored billing values, the premium grace, progress merging, level files. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() {
		Host.prepare();
	}

	@Test
	public void aStoredValueReadsBackOnlyUnderItsKeyOnItsDevice() throws Exception {
		byte[] salt = new byte[20];
		AesValueCipher cipher = new AesValueCipher(salt, "app", "device");
		// "preminum" is used exactly as the billing code spells that key.
		String stored = cipher.encrypt("555", "preminum");
		assertFalse(stored.contains("555"));
		assertEquals("555", cipher.decrypt(stored, "preminum"));
		try {
			cipher.decrypt(stored, "credit");
			fail("decoded under another key");
		} catch (ValidationException expected) {
		}
		try {
			new AesValueCipher(salt, "app", "other").decrypt(stored, "preminum");
			fail("decoded on another device");
		} catch (ValidationException expected) {
		}
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);
		prefs.edit().putString("credit", "5").commit();
		// "5" was stored as plain text, not encrypted, so reading it fails to decode and the
		// default "0" comes back.
		assertEquals("0", new EncryptedPreferences(prefs, cipher).read("credit", "0"));
	}

	@Test
	public void storedPremiumLastsThirtyOneDaysAndOldCreditsAreRefused() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Billing billing = new Billing(activity);
		EncryptedPreferences prefs = new EncryptedPreferences(activity.getSharedPreferences("billingfile", 0),
				billing.obfuscator);
		// One day is 86,400,000 ms.
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		prefs.write("preminum", "555");
		prefs.write("timestamp_premium", "" + (now - 30 * day));
		prefs.flush();
		// A premium timestamp 30 days old still unlocks feature 70.
		assertTrue(billing.isFeatureUnlocked(70, false));
		prefs.write("timestamp_premium", "" + (now + day)); // clock set back
		prefs.flush();
		assertFalse(billing.isFeatureUnlocked(70, false));
		// At 32 days old the stored premium no longer counts, while feature 11 stays open without
		// it.
		prefs.write("timestamp_premium", "" + (now - 32 * day));
		prefs.flush();
		assertFalse(billing.isFeatureUnlocked(70, false));
		assertFalse(billing.hasStoredPremium());
		assertTrue(billing.isFeatureUnlocked(11, false));

		// A credit stamped 31 minutes ago is refused, so the credit stays 0.
		billing.addCredit(now - 31 * 60 * 1000);
		assertEquals(0, billing.getCredit());
	}

	@Test
	public void mergingKeepsTheBetterResultOfEachLevel() {
		GameProgress local = new GameProgress(), cloud = new GameProgress();
		local.recordScore(1, 5);
		cloud.recordScore(1, 3);
		cloud.recordScore(2, 4);
		assertEquals(2, local.recordScore(1, 4)); // a better score replaces
		assertEquals(1, local.recordScore(1, 9)); // a worse one does not
		// The merge keeps the lower score of each level: level 1 has 4 locally and 3 in the cloud,
		// giving 3, and level 2 exists only in the cloud, giving 4. The round trip through toBytes
		// checks that the merged result serialises, and the last assert shows that local itself is
		// left unchanged.
		GameProgress merged = new GameProgress(local.mergeWith(cloud).toBytes());
		assertEquals(3, merged.getScore(1));
		assertEquals(4, merged.getScore(2));
		assertEquals(4, local.getScore(1));
	}

	@Test
	public void aLevelFileStopsAtAnUnknownWord() {
		GameSession session = new GameSession(RuntimeEnvironment.getApplication(), null);
		// Parsing stops at the unknown TYPE_ROCK, so the wall after it is never read and only the
		// jelly remains.
		ArrayList items = new LevelBuilder(RuntimeEnvironment.getApplication(), session).parseLevel("["
				+ "{'x':1,'y':7,'type':'TYPE_JELLY','parameter':'COLOR_RED','behavior':'NONE','direction':'NONE'},"
				+ "{'x':2,'y':7,'type':'TYPE_ROCK','parameter':'NONE','behavior':'NONE','direction':'NONE'},"
				+ "{'x':3,'y':7,'type':'TYPE_WALL','parameter':'WALL_1','behavior':'NONE','direction':'NONE'}]");
		assertEquals(1, items.size());
		assertEquals(GameItem.COLOR_RED, ((GameItem) items.get(0)).colorId);
	}

	@Test
	public void aLevelFileMayLeaveOutBehaviourAndDirectionAndSkipsALinkToNothing() {
		GameSession session = new GameSession(RuntimeEnvironment.getApplication(), null);
		ArrayList items = new LevelBuilder(RuntimeEnvironment.getApplication(), session).parseLevel("["
				+ "{'x':1,'y':7,'type':'TYPE_JELLY','parameter':'COLOR_RED'},"
				+ "{'x':5,'y':5,'type':'TYPE_CONNECTION','parameter':'NONE','con_x':6,'con_y':5,'direction':'RIGHT'},"
				+ "{'x':1,'y':7,'type':'TYPE_CONNECTION','parameter':'NONE','con_x':2,'con_y':7,'direction':'LEFT'},"
				+ "{'x':3,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}]");
		assertEquals(2, items.size());
		assertTrue(((GameItem) items.get(0)).connections.isEmpty());
		assertEquals(GameItem.TYPE_WALL, ((GameItem) items.get(1)).type);
	}
}
