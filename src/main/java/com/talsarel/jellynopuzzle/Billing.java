/*
 * Wraps a Play Billing client for the single in-app product "jelly_no_puzzle_premium". It keeps
 * the premium marker, its timestamp and a credit count in the "billingfile" preferences, encrypted
 * through one shared AesValueCipher. buy and refreshProductDetails go through
 * connectAndQueryDetails, which loads product details, or SKU details as a fallback, and then runs
 * queryPurchases. queryPurchases feeds checkPurchase, while results of the purchase flow arrive in
 * purchaseListener and go to acknowledgePurchase. Each outcome is sent synchronously as a
 * BillingEvent to the listeners registered with addListener. isFeatureUnlocked gates levels from
 * the stored state alone, using a 31-day window on the premium timestamp and falling back to
 * credits.
 */
package com.talsarel.jellynopuzzle;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.common.collect.ImmutableList;
import com.talsarel.jellynopuzzle.menu.MenuActivity;

import app.billing.BillingClientStateListener;
import app.billing.ProductDetailsListener;
import app.billing.ProductListener;
import app.billing.PurchaseToken;
import app.billing.PurchasesListener;
import app.billing.QueryProductParams;
import app.billing.SkuDetailsListener;
import secureprefs.AesValueCipher;
import secureprefs.EncryptedPreferences;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Billing {

	/**
	 * Serves as the Context for preferences and toasts, and as the Activity that
	 * connectAndQueryDetails launches the purchase flow on.
	 */
	Activity activity;
	/**
	 * buy launches the flow directly when this is non-null, and disconnect clears it.
	 */
	SkuDetails skuDetails;
	/**
	 * Set by checkPurchase and acknowledgePurchase; isFeatureUnlocked reads only the stored
	 * marker, not this field.
	 */
	boolean isPremium = false;
	/**
	 * Static formatted price, filled by whichever details query succeeded last.
	 */
	public static String premium_price;
	ListenerRegistry listeners = new ListenerRegistry();
	private BillingClient billingClient;
	public static final boolean LOG_PREMIUM = true;
	public static final boolean NOT_PREMIUM = false;

	/**
	 * Set by a successful product details query and cleared when the service disconnects.
	 */
	private ProductDetails productDetails;
	public static final int RC_REQUEST = 10001;

	/**
	 * Every EncryptedPreferences wrapper in this class uses this one cipher, so all reads and
	 * writes of "billingfile" share the same key inputs.
	 */
	AesValueCipher obfuscator;
	// Salt for the preference obfuscator (placeholder value)
	protected static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	/**
	 * checkPurchase sets this to non-empty text when the current check fails but a premium marker
	 * is stored.
	 */
	public static String verificationFailed = "";

	public Billing(Activity a) {
		// purchaseListener is declared below, but Java runs field initializers before the
		// constructor body, so it is already non-null here.
		billingClient = BillingClient.newBuilder(a).setListener(purchaseListener).enablePendingPurchases().build();

		String android_id = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
		// For a 64-character id the two halves swap, and each loses its last character: characters
		// 32–62 are followed by 0–30, which gives 62 characters.
		if (android_id.length() == 64) {
			android_id = android_id.substring(32, 63) + android_id.substring(0, 31);
		}
		// A fixed suffix is appended, and the result becomes one of the cipher's key inputs
		// together with the salt and package name.
		android_id += "!\"#\uFFFD\uFFFD\uFFFD%&/()=?";

		obfuscator = new AesValueCipher(salt, a.getPackageName(), android_id);
		activity = a;

	}

	// Callback for when a purchase is finished
	private PurchasesListener purchaseListener = new PurchasesListener() {
		// Callback for when a purchase is finished
		public void onResponse(BillingResult result, List purchases) {
			// 0: OK
			if ((result.getResponseCode() == 0) && purchases != null) {
				// Each returned purchase goes to acknowledgePurchase, which itself filters by
				// state and product id. Events from this listener carry the anonymous listener as
				// their source, not the Billing instance.
				Iterator<Purchase> iterator = purchases.iterator();
				while (iterator.hasNext()) {
					Purchase purchase = iterator.next();
					acknowledgePurchase(purchase);
				}
			} else if (result.getResponseCode() == 1) {
				// Handle an error caused by a user cancelling the purchase
				// flow.
				notifyListeners(new BillingEvent(this, BillingEvent.UPGRADE_FAILED, "User cancelled - " + result.getDebugMessage()));
			} else {
				// Handle any other error codes.
				notifyListeners(new BillingEvent(this, BillingEvent.UPGRADE_FAILED, result.getDebugMessage()));
			}

		}
	};

	/*
	 * Check if the purchase is ours and that the promo code is correct
	 */
	private void checkPurchase(Purchase purchase) {

		// The flag is reset before verifying, so a null purchase takes the non-premium paths
		// below.
		isPremium = false;
		if (purchase != null) {
			isPremium = verifySignature(purchase);
		}

		if (MenuActivity.PRINT_CLOUD_INFO)
			showToast("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
		if (isPremium) {
			// Writing the marker also stamps the current time, which restarts the 31-day window
			// used by isFeatureUnlocked and by the branch below.
			storePremium("555");
			Log.e("Billing", "Premium");
			notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_PREMIUM));
		} else if (hasStoredPremium()) {
			Log.e("Billing", "verification failed");
			verificationFailed = " ";
			// A -2 result (a timestamp in the future) truncates to 0 days in the division below,
			// so it reaches VERIFICATION_FAILED. The unparseable value 999999999 s is about 11574
			// days.
			long seconds = getSecondsSinceCheck();

			// Example: 200000 s gives 3333 min and 20 s, then 55 h and 33 min, then 2 days and 7
			// h.
			long minutes = seconds / 60;
			int s = (int) (seconds % 60);
			long hours = minutes / 60;
			int min = (int) (minutes % 60);
			long days = hours / 24;
			int h = (int) (hours % 24);
			int d = (int) (days);

			Log.e("Billing", "Billing ok checked last time " + d + " days, " + h + " hours, " + min + "minutes and " + s + " seconds ago.");

			// The check counts whole days, so 30 days and 23 h still counts as a failed
			// verification that keeps the marker.
			if (days < 0 || d >= 31) {
				Log.e("Billing", ">31 days, not Premium");
				showToast("More than 30 days since last successful check if you are a premium user, make sure you are connected to google play services");
				// Storing "0" removes the premium marker, so later hasStoredPremium and
				// isFeatureUnlocked checks fail.
				storePremium("0");
				notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_NOT_PREMIUM));
			} else {
				// The stored marker is left intact, so isFeatureUnlocked keeps granting premium
				// until its own 31-day limit.
				notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_FAILED));
			}
		} else {
			Log.e("Billing", "not Premium");
			storePremium("0");
			notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_NOT_PREMIUM));
		}
	}

	private void showToast(String contentText) {
		Toast.makeText(activity, contentText, Toast.LENGTH_LONG).show();
	}

	/**
	 * Listeners are stored under the BillingListener class key that notifyListeners looks up.
	 * Registering the same listener twice delivers each event twice.
	 */
	public void addListener(BillingListener listener) {
		listeners.register(Billing.BillingListener.class, listener);
	}

	public void addCredit(long signature_time_stamp) {
		// Validate that the signature is not too old.
		if (Math.abs(System.currentTimeMillis() - signature_time_stamp) > (1000 * 60 * 30)) {
			return;
		}

		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);
		EncryptedPreferences preferences2 = new EncryptedPreferences(pref2, obfuscator);
		int creds = 1;
		try {
			// The count starts at 1, so an unparseable or missing stored value yields 1 credit
			// after this call.
			creds += Integer.parseInt(preferences2.read("credit", "0").trim());
		} catch (NumberFormatException n) {
		}
		preferences2.write("credit", "" + creds);
		preferences2.flush();
	}

	/**
	 * Returns true only when the flow launches at once. With no skuDetails it connects with
	 * startPurchase set and returns false, even though the flow may still open asynchronously
	 * afterwards.
	 */
	public boolean buy(Activity a) {
		if (skuDetails != null) {
			BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

			BillingResult responseCode = billingClient.launchBillingFlow(a, purchaseParams);
			if (responseCode.getResponseCode() == 0) {
				return true;
			}
		} else {
			Log.e("Billing", "Start connection and buy");
			connectAndQueryDetails(true);
		}
		return false;
	}

	public boolean useCredit(int numberOfCredits) {
		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);
		EncryptedPreferences preferences2 = new EncryptedPreferences(pref2, obfuscator);
		try {
			// The call succeeds whenever the stored count is positive and writes the count minus
			// numberOfCredits. An unparseable value returns false and writes nothing.
			int credits = Integer.parseInt(preferences2.read("credit", "0").trim());
			if (credits > 0) {
				preferences2.write("credit", "" + (credits - numberOfCredits));
				preferences2.flush();
				return true;
			} else
				return false;
		} catch (NumberFormatException n) {
		}
		return false;

	}

	/**
	 * Listeners run synchronously on the caller's thread, in registration order.
	 */
	void notifyListeners(BillingEvent arg0) {
		Vector listenersVector;
		listenersVector = listeners.getRegistrations(Billing.BillingListener.class);

		for (int i = 0; i < listenersVector.size(); i++) {

			((ListenerRegistry.Registration) listenersVector.get(i)).listener.onBillingEvent(arg0);
		}

	}

	public int getCredit() {
		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);
		EncryptedPreferences preferences2 = new EncryptedPreferences(pref2, obfuscator);
		int creds = 1;
		try {
			// The initial 1 is always overwritten here: a parse failure is logged and becomes 0.
			creds = Integer.parseInt(preferences2.read("credit", "0").trim());
		} catch (NumberFormatException n) {
			Log.i("Billing", "Credit number is not parseable:" + preferences2.read("credit", "0"));
			creds = 0;
		}
		return creds;
	}

	/**
	 * Checks run in order: the "facebook" marker unlocks levels up to 15; levels up to 11 are
	 * always open; a premium marker younger than 31 days unlocks; credits are used only when
	 * useCreditIfAvailable is set.
	 */
	public boolean isFeatureUnlocked(int level, boolean useCreditIfAvailable) {
		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);

		EncryptedPreferences preferences2 = new EncryptedPreferences(pref2, obfuscator);
		// Written and flushed on every call, before any check.
		preferences2.write("been_through_check", "555");
		preferences2.flush();
		if (preferences2.read("facebook", "").equalsIgnoreCase("facebook")) {
			if (level <= 15) {
				return true;
			}
		}
		if (level <= 11) {

			if (preferences2.read("preminum", "").equalsIgnoreCase("555")) {
				// Premium users reaching a free level also get LevelStore.setBuyText called with
				// false.
				LevelStore.setBuyText(activity, false);
			}
			return true;

		}

		if (preferences2.read("preminum", "").equalsIgnoreCase("555")) {
			long sec = 0;
			try {
				long curr_time = System.currentTimeMillis();

				long buy_time = Long.parseLong(preferences2.read("timestamp_premium", "0").trim());
				sec = (curr_time - buy_time) / 1000;
				// A timestamp in the future returns false at once, skipping the credit fallback.
				if (sec < 0)
					return false;
			} catch (NumberFormatException n) {
				Log.i("Billing", "Billing time not parseable:" + preferences2.read("timestamp_premium", "0"));
				// An unparseable timestamp counts as about 11574 days, so the marker is cleared
				// below.
				sec = 999999999;
			}

			long minutes = sec / 60;
			int s = (int) (sec % 60);
			long hours = minutes / 60;
			int min = (int) (minutes % 60);
			long days = hours / 24;
			int h = (int) (hours % 24);
			int d = (int) (days);

			if (d < 31) {
				return true;
			} else {
				// Expiry clears the marker and stamps the current time, then falls through to the
				// credit check.
				storePremium("0");
			}
		}
		if (useCreditIfAvailable && useCredit(1))
			return true;

		return false;
	}

	/**
	 * Returns the seconds since the premium state was last stored, -1 if it is
	 * not stored and -2 if the stored time lies in the future.
	 */
	public long getSecondsSinceCheck() {
		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);
		long sec = -1;

		EncryptedPreferences preferences2 = new EncryptedPreferences(pref2, obfuscator);
		// The timestamp is read only when the marker is present; otherwise the result is -1.
		if (preferences2.read("preminum", "").equalsIgnoreCase("555")) {
			try {
				long curr_time = System.currentTimeMillis();

				long buy_time = Long.parseLong(preferences2.read("timestamp_premium", "0").trim());
				sec = (curr_time - buy_time) / 1000;
				if (sec < 0)
					return -2;
			} catch (NumberFormatException n) {
				Log.i("Billing", "Billing time not parseable:" + preferences2.read("timestamp_premium", "0"));
				// A parse failure is reported as 999999999 seconds, not as an error code.
				sec = 999999999;
			}
			return sec;
		}
		return -1;
	}

	/*
	 * Stores the premium state together with the current time
	 */
	
	private void storePremium(String signature) {
		SharedPreferences pref = activity.getSharedPreferences("billingfile", 0);

		EncryptedPreferences preferences = new EncryptedPreferences(pref, obfuscator);
		// Both keys are written and flushed together, so storing "0" also updates the timestamp.
		preferences.write("preminum", "" + signature);
		long ts = System.currentTimeMillis();
		preferences.write("timestamp_premium", "" + ts);
		preferences.flush();

	}

	/*
	 * Check if the purchase was successfully completed
	 */
	void acknowledgePurchase(Purchase purchase) { 
			// Purchase state 1 is PURCHASED in the Play Billing library, so pending purchases are
			// skipped without any event.
			if ((purchase.getPurchaseState() == 1) && purchase.getProducts().contains("jelly_no_puzzle_premium")) {
				if (!purchase.isAcknowledged()) {
					PurchaseToken acknowledgePurchaseParams = PurchaseToken.newBuilder()
									.setToken(purchase.getPurchaseToken())
									.build();
							
					try {
						// Failures are swallowed, and acknowledgeListener ignores the result, so
						// the code below runs whether or not the acknowledgement succeeds.
						billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgeListener);
					} catch (Exception e) {
					}

				}
				storePremium("555");
				notifyListeners(new BillingEvent(this, BillingEvent.UPGRADE_SUCCESSFUL, ""));
				// The field is set only after listeners run, so a listener reading isPremium
				// during UPGRADE_SUCCESSFUL still sees the earlier value.
				isPremium = true;

			}


	}

	public boolean hasStoredPremium() {
		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);

		EncryptedPreferences preferences2 = new EncryptedPreferences(pref2, obfuscator);
		// The default "0" differs from the "" used elsewhere; both fail the "555" comparison.
		return preferences2.read("preminum", "0").equalsIgnoreCase("555");
	}

	public void disconnect() {
		try {
			if (billingClient != null)
				billingClient.endConnection();
		} catch (Exception e) {
		}
		// After this, isReady would dereference null. queryPurchases swallows the exception it
		// hits, so it sends no event.
		billingClient = null;
		skuDetails = null;
	}

	public boolean isReady() {
		return billingClient.isReady();
	}

	public void queryPurchases() {
		try {
			billingClient.queryPurchasesAsync(
					QueryProductParams.newBuilder()
							.setProductType("inapp")
							.build(),
					new PurchasesListener() {
						@Override
						public void onResponse(BillingResult billingResult,List list) {
							// A failed query stores "0" at once and so removes any stored premium
							// marker.
							if (billingResult.getResponseCode() == 0) {
								if (list != null && list.size() > 0) {
									// ceck if new or old billing library
									BillingResult productResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
									boolean notSupported = false;
									if (productResult.getResponseCode() != 0) {
										notSupported = true;
										Log.w("billing", "Product details not supported, " + productResult.getDebugMessage());
									}

									boolean premiumBought = false;
									for (int i = 0; i < list.size(); i++) {
										if (!notSupported && ((Purchase) list.get(i)).getPurchaseState() == 1
												&& ((Purchase) list.get(i)).getProducts().contains("jelly_no_puzzle_premium")) {
											try {
												Purchase purchase = (Purchase) list.get(i);
												// checkPurchase runs once for each matching
												// purchase, and each run sends its own event.
												checkPurchase(purchase);
											} catch (Exception e) {
												e.printStackTrace();
												notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
											}

											premiumBought = true;
										}

										if (notSupported && ((Purchase) list.get(i)).getPurchaseState() == 1
												&& ((Purchase) list.get(i)).getSkus().contains("jelly_no_puzzle_premium")) {
											try {
												Purchase purchase = (Purchase) list.get(i);
												checkPurchase(purchase);
											} catch (Exception e) {
												e.printStackTrace();
												notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
											}
											premiumBought = true;

										}
									}
									// If no purchase matched, premium is cleared and NOT_PREMIUM
									// is sent once.
									if (!premiumBought) {
										storePremium("0");
										notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_NOT_PREMIUM));
									}

								} else {
									storePremium("0");
									// This branch lies inside the response-code-0 check, so the
									// ternary always picks VERIFICATION_NOT_PREMIUM.
									notifyListeners(new BillingEvent(this,
											billingResult.getResponseCode() == 0 ? BillingEvent.VERIFICATION_NOT_PREMIUM
													: BillingEvent.VERIFICATION_EXCEPTION));
								}
							} else {
								storePremium("0");
								// Here the response code is non-zero, so the ternary always picks
								// VERIFICATION_EXCEPTION.
								notifyListeners(new BillingEvent(this,
										billingResult.getResponseCode() == 0 ? BillingEvent.VERIFICATION_NOT_PREMIUM
												: BillingEvent.VERIFICATION_EXCEPTION));
							}
						}
					});
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * Receives acknowledgement results and does nothing with them.
	 */
	ProductDetailsListener acknowledgeListener = new ProductDetailsListener()
	{
		@Override
		public void onProductDetailsResponse(BillingResult responseCode)
		{
		}
	};

	/**
	 * The signature is not checked locally; every purchase is accepted.
	 */
	boolean verifySignature(Purchase purchase) {

		purchase.getOriginalJson();
		return true;

	}

	/*
	 * ListenerRegistry
	 */

	public class ListenerRegistry {
		private Vector registrations = new Vector();

		public void register(Class eventClass, BillingListener listener) {
			registrations.add(new Registration(eventClass, listener));
		}

		/**
		 * Matches by Class identity and returns a new Vector, so listeners added while an event is
		 * being delivered are not reached in that pass.
		 */
		public Vector getRegistrations(Class eventClass) {
			Vector matches = new Vector();
			for (int i = 0; i < registrations.size(); i++) {
				if (((Registration) registrations.get(i)).eventClass == eventClass)
					matches.add((Registration) registrations.get(i));
			}
			return matches;
		}

		/**
		 * Joins each registration's class name, with a colon after every entry, including the
		 * last.
		 */
		public String toString() {
			String ret = "";
			for (int i = 0; i < registrations.size(); i++) {
				ret += ((Registration) registrations.get(i)).eventClass.toString() + ":";
			}
			return ret;
		}

		public class Registration {

			public Registration(Class eventClass, BillingListener listener) {
				this.eventClass = eventClass;
				this.listener = listener;
			}

			public Class eventClass;
			public BillingListener listener;
		}

	}

	public interface BillingListener extends EventListener {

		void onBillingEvent(BillingEvent arg0);
	}

	/*
	 * The class that must be send to the listeners on a billing call
	 */
	public class BillingEvent extends EventObject {
		/**
		 * Type codes for BillingEvent.type; as compile-time constants they are allowed in this
		 * inner class.
		 */
		public static final int UPGRADE_SUCCESSFUL = 1;
		public static final int UPGRADE_FAILED = 2;
		public static final int VERIFICATION_FAILED = 3;
		public static final int VERIFICATION_PREMIUM = 4;
		public static final int VERIFICATION_NOT_PREMIUM = 5;
		public static final int VERIFICATION_EXCEPTION = 6;
		public static final int GET_DETAILS_NOT_SUPPORTED = 7;

		private static final long serialVersionUID = 1L;
		public String responseDesc;
		public int type;

		public BillingEvent(Object source, int t) {
			super(source);
			type = t;
		}

		/**
		 * The two-argument constructor leaves responseDesc null.
		 */
		public BillingEvent(Object source, int t, String desc) {
			super(source);
			type = t;
			responseDesc = desc;
		}

	}

	/*
	 * Connects to the billing service, loads the premium product details and
	 * optionally starts the purchase flow
	 */
	private void connectAndQueryDetails(boolean startPurchase) {
		// Each call starts a new connection. Setup results and disconnects arrive in the callbacks
		// below.
		billingClient.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				try {
					if (billingResult.getResponseCode() == 0) {

						// try new query method
						BillingResult featureProductResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
						// Product details are used when the service supports them; otherwise the
						// SKU details query below is used.
						if (featureProductResult.getResponseCode() == 0) {

							ImmutableList productList = ImmutableList.of(
									QueryProductDetailsParams.Product.newBuilder().setProductId("jelly_no_puzzle_premium").setProductType("inapp").build());

							QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

							billingClient.queryProductDetailsAsync(params, new ProductListener() {
								@Override
								public void onResponse(BillingResult billingResult, List productDetailsList) {
									// Only the first returned entry is examined, and it must carry
									// the expected product id.
									if (productDetailsList != null && productDetailsList.size() > 0 && ((ProductDetails) productDetailsList.get(0)).getProductId().equals("jelly_no_puzzle_premium")) {
										productDetails = ((ProductDetails) productDetailsList.get(0));
										premium_price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
										// The purchase check runs before the flow launches, so
										// listeners may get a verification event first.
										queryPurchases();
										if (startPurchase) {
											ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
											BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
											// The launch result is ignored; outcomes arrive later
											// through purchaseListener.
											billingClient.launchBillingFlow(activity, params);
										}
									} else {
										notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
									}
								}
							});
						} else {

							Log.w("billing", "Product details not supported, " + featureProductResult.getDebugMessage() + " Trying SKU details");

							ArrayList skuList = new ArrayList();
							skuList.add("jelly_no_puzzle_premium");
							SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
							builder.setSkusList(skuList).setType("inapp");
							billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsListener() {

								@Override
								public void onResponse(BillingResult billingResult,
										List SkuDetailsList) {

									if (SkuDetailsList != null && SkuDetailsList.size() > 0
											&& ((SkuDetails) SkuDetailsList.get(0)).getSku().equals("jelly_no_puzzle_premium")) {
										SkuDetails details = (SkuDetails) SkuDetailsList.get(0);
										// Only the price is kept from the SKU details.
										premium_price = details.getPrice();
										queryPurchases();
										if (startPurchase) {
											BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();

											billingClient.launchBillingFlow(activity, purchaseParams);
										}

									} else {
										notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
									}

								}

							});

						}
					} else {

						// A failed setup response sends VERIFICATION_EXCEPTION, as do an
						// unexpected exception and a disconnect.
						notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
					}
				} catch (Exception e) {
					notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Clearing the details makes any later reader wait for the next successful query.
				productDetails = null;
				notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
			}
		});
	}
	
	public void refreshProductDetails(){
		
		// Reconnects without starting a purchase, which refreshes premium_price and re-runs the
		// purchase check.
		connectAndQueryDetails(false);
		
	}
}
