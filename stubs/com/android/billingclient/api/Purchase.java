// Stand-in for a Play Billing purchase (the Play Store cannot be reached here), read from the
// purchase's JSON as the library does: purchaseState 0 is purchased, 4 pending.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
	private final String json;
	private final JSONObject parsed;
	boolean acknowledged;

	/**
	 * The signature is ignored; the library keeps it for getSignature.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		json = jsonPurchaseInfo;
		parsed = new JSONObject(jsonPurchaseInfo);
		acknowledged = parsed.optBoolean("acknowledged", false);
	}

	public int getPurchaseState() {
		switch (parsed.optInt("purchaseState", 1)) {
		case 0:
			return 1;
		case 4:
			return 2;
		default:
			return 0;
		}
	}

	public List<String> getProducts() {
		List<String> products = new ArrayList<String>();
		JSONArray ids = parsed.optJSONArray("productIds");
		if (ids != null)
			for (int i = 0; i < ids.length(); i++)
				products.add(ids.optString(i));
		else if (parsed.has("productId"))
			products.add(parsed.optString("productId"));
		return products;
	}

	/** Deprecated in the library; the same ids as getProducts. */
	public ArrayList<String> getSkus() {
		return new ArrayList<String>(getProducts());
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getPurchaseToken() {
		return parsed.optString("purchaseToken", parsed.optString("token"));
	}

	public String getOriginalJson() {
		return json;
	}
}
