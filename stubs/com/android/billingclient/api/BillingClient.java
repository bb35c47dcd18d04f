// Stand-in for the Play Billing client (the Play Store cannot be reached here). It connects and
// lists each product asked for, with no price known, but nothing can be bought: a purchase flow
// ends with BILLING_UNAVAILABLE and no purchase is held. Only a test may put a purchase into
// heldPurchases; it is then reported as owned and a flow for its product returns it. Results
// arrive on the main thread, as the library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.billing.BillingClientStateListener;
import app.billing.ProductDetailsListener;
import app.billing.ProductListener;
import app.billing.PurchaseToken;
import app.billing.PurchasesListener;
import app.billing.QueryProductParams;
import app.billing.SkuDetailsListener;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int BILLING_UNAVAILABLE = 3;
	}

	public static final class FeatureType {
		public static final String PRODUCT_DETAILS = "fff";
	}

	/** Shown where the store would give the price. */
	public static final String PRICE_UNKNOWN = "-";
	/** Purchases the account owns; empty unless a test adds one. */
	public static final List<Purchase> heldPurchases = new ArrayList<Purchase>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final PurchasesListener purchasesUpdated;
	private boolean connected = false;

	private BillingClient(PurchasesListener purchasesUpdated) {
		this.purchasesUpdated = purchasesUpdated;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesListener listener;

		public Builder setListener(PurchasesListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * build never checks for a listener or for enablePendingPurchases, unlike the library,
		 * which throws without them.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private BillingResult result() {
		return connected ? new BillingResult(BillingResponseCode.OK, "")
				: new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
	}

	public void startConnection(final BillingClientStateListener listener) {
		main.post(new Runnable() {
			public void run() {
				connected = true;
				listener.onBillingSetupFinished(result());
			}
		});
	}

	public void endConnection() {
		connected = false;
	}

	public boolean isReady() {
		return connected;
	}

	/**
	 * The feature is ignored here: once connected, every feature is supported, where the library
	 * answers per feature.
	 */
	public BillingResult isFeatureSupported(String feature) {
		return result();
	}

	public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductListener listener) {
		main.post(new Runnable() {
			public void run() {
				List<ProductDetails> details = new ArrayList<ProductDetails>();
				if (connected)
					for (QueryProductDetailsParams.Product p : params.products)
						details.add(new ProductDetails(p.productId, PRICE_UNKNOWN));
				listener.onResponse(result(), details);
			}
		});
	}

	public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsListener listener) {
		main.post(new Runnable() {
			public void run() {
				List<SkuDetails> details = new ArrayList<SkuDetails>();
				if (connected)
					for (String sku : params.skus)
						details.add(new SkuDetails(sku, PRICE_UNKNOWN));
				listener.onResponse(result(), details);
			}
		});
	}

	public void queryPurchasesAsync(QueryProductParams params, final PurchasesListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onResponse(result(), connected ? new ArrayList<Purchase>(heldPurchases) : new ArrayList<Purchase>());
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
		if (!connected)
			return result();
		main.post(new Runnable() {
			public void run() {
				List<Purchase> bought = new ArrayList<Purchase>();
				for (Purchase p : heldPurchases)
					if (p.getProducts().containsAll(params.productIds))
						bought.add(p);
				if (bought.isEmpty())
					purchasesUpdated.onResponse(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
							"Purchases cannot be made here"), null);
				else
					purchasesUpdated.onResponse(result(), bought);
			}
		});
		return result();
	}

	public void acknowledgePurchase(PurchaseToken params, final ProductDetailsListener listener) {
		for (Purchase p : heldPurchases)
			if (p.getPurchaseToken().equals(params.getToken()))
				p.acknowledged = true;
		main.post(new Runnable() {
			public void run() {
				listener.onProductDetailsResponse(result());
			}
		});
	}
}
