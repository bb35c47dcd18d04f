package com.talsarel.jellynopuzzle;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.common.collect.ImmutableList;
import com.talsarel.jellynopuzzle.menu.MenuActivity;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Billing {

	Activity activity;
	SkuDetails skuDetails;
	boolean isPremium = false;
	public static String premium_price;
	ListenerRegistry listeners = new ListenerRegistry();
	private com.android.billingclient.api.a_2 billingClient;
	public static final boolean LOG_PREMIUM = true;
	public static final boolean NOT_PREMIUM = false;

	private com.android.billingclient.api.e_2 productDetails;
	public static final int RC_REQUEST = 10001;

	d1.a_2 obfuscator;
	// Salt for the preference obfuscator (placeholder value)
	protected static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	public static String verificationFailed = "";

	public Billing(Activity a) {
		billingClient = com.android.billingclient.api.a_2.f(a).c(purchaseListener).b().a();

		String android_id = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (android_id.length() == 64) {
			android_id = android_id.substring(32, 63) + android_id.substring(0, 31);
		}
		android_id += "!\"#\uFFFD\uFFFD\uFFFD%&/()=?";

		obfuscator = new d1.a_2(salt, a.getPackageName(), android_id);
		activity = a;

	}

	// Callback for when a purchase is finished
	private g.h_2 purchaseListener = new g.h_2() {
		// Callback for when a purchase is finished
		public void a(com.android.billingclient.api.d_2 result, List purchases) {
			// 0: OK
			if ((result.b() == 0) && purchases != null) {
				Iterator<Purchase> iterator = purchases.iterator();
				while (iterator.hasNext()) {
					Purchase purchase = iterator.next();
					acknowledgePurchase(purchase);
				}
			} else if (result.b() == 1) {
				// Handle an error caused by a user cancelling the purchase
				// flow.
				notifyListeners(new BillingEvent(this, BillingEvent.UPGRADE_FAILED, "User cancelled - " + result.a()));
			} else {
				// Handle any other error codes.
				notifyListeners(new BillingEvent(this, BillingEvent.UPGRADE_FAILED, result.a()));
			}

		}
	};

	/*
	 * Check if the purchase is ours and that the promo code is correct
	 */
	private void checkPurchase(Purchase purchase) {

		isPremium = false;
		if (purchase != null) {
			isPremium = verifySignature(purchase);
		}

		if (MenuActivity.PRINT_CLOUD_INFO)
			showToast("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
		if (isPremium) {
			storePremium("555");
			Log.e("Billing", "Premium");
			notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_PREMIUM));
		} else if (hasStoredPremium()) {
			Log.e("Billing", "verification failed");
			verificationFailed = " ";
			long seconds = getSecondsSinceCheck();

			long minutes = seconds / 60;
			int s = (int) (seconds % 60);
			long hours = minutes / 60;
			int min = (int) (minutes % 60);
			long days = hours / 24;
			int h = (int) (hours % 24);
			int d = (int) (days);

			Log.e("Billing", "Billing ok checked last time " + d + " days, " + h + " hours, " + min + "minutes and " + s + " seconds ago.");

			if (days < 0 || d >= 31) {
				Log.e("Billing", ">31 days, not Premium");
				showToast("More than 30 days since last successful check if you are a premium user, make sure you are connected to google play services");
				storePremium("0");
				notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_NOT_PREMIUM));
			} else {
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

	public void addListener(BillingListener listener) {
		listeners.register(Billing.BillingListener.class, listener);
	}

	public void addCredit(long signature_time_stamp) {
		// Validate that the signature is not too old.
		if (Math.abs(System.currentTimeMillis() - signature_time_stamp) > (1000 * 60 * 30)) {
			return;
		}

		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);
		d1.d_2 preferences2 = new d1.d_2(pref2, obfuscator);
		int creds = 1;
		try {
			creds += Integer.parseInt(preferences2.b("credit", "0").trim());
		} catch (NumberFormatException n) {
		}
		preferences2.c("credit", "" + creds);
		preferences2.a();
	}

	public boolean buy(Activity a) {
		if (skuDetails != null) {
			com.android.billingclient.api.c_2 purchaseParams = com.android.billingclient.api.c_2.a().c(skuDetails).a();

			com.android.billingclient.api.d_2 responseCode = billingClient.e(a, purchaseParams);
			if (responseCode.b() == 0) {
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
		d1.d_2 preferences2 = new d1.d_2(pref2, obfuscator);
		try {
			int credits = Integer.parseInt(preferences2.b("credit", "0").trim());
			if (credits > 0) {
				preferences2.c("credit", "" + (credits - numberOfCredits));
				preferences2.a();
				return true;
			} else
				return false;
		} catch (NumberFormatException n) {
		}
		return false;

	}

	void notifyListeners(BillingEvent arg0) {
		Vector listenersVector;
		listenersVector = listeners.getRegistrations(Billing.BillingListener.class);

		for (int i = 0; i < listenersVector.size(); i++) {

			((ListenerRegistry.Registration) listenersVector.get(i)).listener.onBillingEvent(arg0);
		}

	}

	public int getCredit() {
		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);
		d1.d_2 preferences2 = new d1.d_2(pref2, obfuscator);
		int creds = 1;
		try {
			creds = Integer.parseInt(preferences2.b("credit", "0").trim());
		} catch (NumberFormatException n) {
			Log.i("Billing", "Credit number is not parseable:" + preferences2.b("credit", "0"));
			creds = 0;
		}
		return creds;
	}

	public boolean isFeatureUnlocked(int level, boolean useCreditIfAvailable) {
		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);

		d1.d_2 preferences2 = new d1.d_2(pref2, obfuscator);
		preferences2.c("been_through_check", "555");
		preferences2.a();
		if (preferences2.b("facebook", "").equalsIgnoreCase("facebook")) {
			if (level <= 15) {
				return true;
			}
		}
		if (level <= 11) {

			if (preferences2.b("preminum", "").equalsIgnoreCase("555")) {
				LevelStore.setBuyText(activity, false);
			}
			return true;

		}

		if (preferences2.b("preminum", "").equalsIgnoreCase("555")) {
			long sec = 0;
			try {
				long curr_time = System.currentTimeMillis();

				long buy_time = Long.parseLong(preferences2.b("timestamp_premium", "0").trim());
				sec = (curr_time - buy_time) / 1000;
				if (sec < 0)
					return false;
			} catch (NumberFormatException n) {
				Log.i("Billing", "Billing time not parseable:" + preferences2.b("timestamp_premium", "0"));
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

		d1.d_2 preferences2 = new d1.d_2(pref2, obfuscator);
		if (preferences2.b("preminum", "").equalsIgnoreCase("555")) {
			try {
				long curr_time = System.currentTimeMillis();

				long buy_time = Long.parseLong(preferences2.b("timestamp_premium", "0").trim());
				sec = (curr_time - buy_time) / 1000;
				if (sec < 0)
					return -2;
			} catch (NumberFormatException n) {
				Log.i("Billing", "Billing time not parseable:" + preferences2.b("timestamp_premium", "0"));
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

		d1.d_2 preferences = new d1.d_2(pref, obfuscator);
		preferences.c("preminum", "" + signature);
		long ts = System.currentTimeMillis();
		preferences.c("timestamp_premium", "" + ts);
		preferences.a();

	}

	/*
	 * Check if the purchase was successfully completed
	 */
	void acknowledgePurchase(Purchase purchase) { 
			if ((purchase.d() == 1) && purchase.c().contains("jelly_no_puzzle_premium")) {
				if (!purchase.h()) {
					g.a_2 acknowledgePurchaseParams = g.a_2.b()
									.b(purchase.e())
									.a();
							
					try {
						billingClient.a(acknowledgePurchaseParams,acknowledgeListener);
					} catch (Exception e) {
					}

				}
				storePremium("555");
				notifyListeners(new BillingEvent(this, BillingEvent.UPGRADE_SUCCESSFUL, ""));
				isPremium = true;

			}


	}

	public boolean hasStoredPremium() {
		SharedPreferences pref2 = activity.getSharedPreferences("billingfile", 0);

		d1.d_2 preferences2 = new d1.d_2(pref2, obfuscator);
		return preferences2.b("preminum", "0").equalsIgnoreCase("555");
	}

	public void disconnect() {
		try {
			if (billingClient != null)
				billingClient.b();
		} catch (Exception e) {
		}
		billingClient = null;
		skuDetails = null;
	}

	public boolean isReady() {
		return billingClient.d();
	}

	public void queryPurchases() {
		try {
			billingClient.h(
					g.i.a()
							.b("inapp")
							.a(),
					new g.g_2() {
						@Override
						public void a(com.android.billingclient.api.d_2 billingResult,List list) {
							if (billingResult.b() == 0) {
								if (list != null && list.size() > 0) {
									// ceck if new or old billing library
									com.android.billingclient.api.d_2 productResult = billingClient.c("fff");
									boolean notSupported = false;
									if (productResult.b() != 0) {
										notSupported = true;
										Log.w("billing", "Product details not supported, " + productResult.a());
									}

									boolean premiumBought = false;
									for (int i = 0; i < list.size(); i++) {
										if (!notSupported && ((Purchase) list.get(i)).d() == 1
												&& ((Purchase) list.get(i)).c().contains("jelly_no_puzzle_premium")) {
											try {
												Purchase purchase = (Purchase) list.get(i);
												checkPurchase(purchase);
											} catch (Exception e) {
												e.printStackTrace();
												notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
											}

											premiumBought = true;
										}

										if (notSupported && ((Purchase) list.get(i)).d() == 1
												&& ((Purchase) list.get(i)).g().contains("jelly_no_puzzle_premium")) {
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
									if (!premiumBought) {
										storePremium("0");
										notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_NOT_PREMIUM));
									}

								} else {
									storePremium("0");
									notifyListeners(new BillingEvent(this,
											billingResult.b() == 0 ? BillingEvent.VERIFICATION_NOT_PREMIUM
													: BillingEvent.VERIFICATION_EXCEPTION));
								}
							} else {
								storePremium("0");
								notifyListeners(new BillingEvent(this,
										billingResult.b() == 0 ? BillingEvent.VERIFICATION_NOT_PREMIUM
												: BillingEvent.VERIFICATION_EXCEPTION));
							}
						}
					});
		} catch (Exception e) {
		}

	}
	
	
	g.b_2 acknowledgeListener = new g.b_2()
	{
		@Override
		public void a(com.android.billingclient.api.d_2 responseCode)
		{
		}
	};

	/**
	 * The signature is not checked locally; every purchase is accepted.
	 */
	boolean verifySignature(Purchase purchase) {

		purchase.a();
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

		public Vector getRegistrations(Class eventClass) {
			Vector matches = new Vector();
			for (int i = 0; i < registrations.size(); i++) {
				if (((Registration) registrations.get(i)).eventClass == eventClass)
					matches.add((Registration) registrations.get(i));
			}
			return matches;
		}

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
		billingClient.j(new g.d_2() {

			@Override
			public void a(com.android.billingclient.api.d_2 billingResult) {
				try {
					if (billingResult.b() == 0) {

						// try new query method
						com.android.billingclient.api.d_2 featureProductResult = billingClient.c("fff");
						if (featureProductResult.b() == 0) {

							ImmutableList productList = ImmutableList.q(
									com.android.billingclient.api.f_2.b_2.a().b("jelly_no_puzzle_premium").c("inapp").a());

							com.android.billingclient.api.f_2 params = com.android.billingclient.api.f_2.a().b(productList).a();

							billingClient.g(params, new g.f_2() {
								@Override
								public void a(com.android.billingclient.api.d_2 billingResult, List productDetailsList) {
									if (productDetailsList != null && productDetailsList.size() > 0 && ((com.android.billingclient.api.e_2) productDetailsList.get(0)).b().equals("jelly_no_puzzle_premium")) {
										productDetails = ((com.android.billingclient.api.e_2) productDetailsList.get(0));
										premium_price = productDetails.a().a();
										queryPurchases();
										if (startPurchase) {
											ImmutableList productDetailsParamsList = ImmutableList.q(com.android.billingclient.api.c_2.b_2.a().b(productDetails).a());
											com.android.billingclient.api.c_2 params = com.android.billingclient.api.c_2.a().b(productDetailsParamsList).a();
											billingClient.e(activity, params);
										}
									} else {
										notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
									}
								}
							});
						} else {

							Log.w("billing", "Product details not supported, " + featureProductResult.a() + " Trying SKU details");

							ArrayList skuList = new ArrayList();
							skuList.add("jelly_no_puzzle_premium");
							com.android.billingclient.api.g_2.a_2 builder = com.android.billingclient.api.g_2.c();
							builder.b(skuList).c("inapp");
							billingClient.i(builder.a(), new g.j() {

								@Override
								public void a(com.android.billingclient.api.d_2 billingResult,
										List SkuDetailsList) {

									if (SkuDetailsList != null && SkuDetailsList.size() > 0
											&& ((SkuDetails) SkuDetailsList.get(0)).b().equals("jelly_no_puzzle_premium")) {
										SkuDetails details = (SkuDetails) SkuDetailsList.get(0);
										premium_price = details.a();
										queryPurchases();
										if (startPurchase) {
											com.android.billingclient.api.c_2 purchaseParams = com.android.billingclient.api.c_2.a().c(details).a();

											billingClient.e(activity, purchaseParams);
										}

									} else {
										notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
									}

								}

							});

						}
					} else {

						notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
					}
				} catch (Exception e) {
					notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
				}
			}

			@Override
			public void b() {
				productDetails = null;
				notifyListeners(new BillingEvent(this, BillingEvent.VERIFICATION_EXCEPTION));
			}
		});
	}
	
	public void refreshProductDetails(){
		
		connectAndQueryDetails(false);
		
	}
}
