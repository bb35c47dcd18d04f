// Stand-in for Play Billing's purchase flow parameters (the Play Store cannot be reached here).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
	final List<String> productIds;

	private BillingFlowParams(List<String> productIds) {
		this.productIds = productIds;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final List<String> productIds = new ArrayList<String>();

		public Builder setSkuDetails(SkuDetails details) {
			productIds.add(details.getSku());
			return this;
		}

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> params) {
			for (ProductDetailsParams p : params)
				productIds.add(p.productDetails.getProductId());
			return this;
		}

		/**
		 * Accepts an empty product list, unlike the library, whose build throws when no product is
		 * given.
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams(productIds);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			this.productDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails productDetails;

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails);
			}
		}
	}
}
