// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api): the product
// to buy and, for a subscription change, the old SKU.
package com.android.billingclient.api;

public class BillingFlowParams {
	private SkuDetails skuDetails;
	private String oldSku;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private SkuDetails skuDetails;
		private String oldSku;

		private Builder() {
		}

		public Builder setSkuDetails(SkuDetails skuDetails) {
			this.skuDetails = skuDetails;
			return this;
		}

		public Builder setOldSku(String oldSku) {
			this.oldSku = oldSku;
			return this;
		}

		public BillingFlowParams build() {
			BillingFlowParams params = new BillingFlowParams();
			params.skuDetails = skuDetails;
			params.oldSku = oldSku;
			return params;
		}
	}
}
