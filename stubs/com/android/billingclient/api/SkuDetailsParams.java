// Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient.api): the asked
// SKU ids and their type.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	private List<String> skusList;
	private String skuType;

	public static Builder newBuilder() {
		return new Builder();
	}

	public List<String> getSkusList() {
		return skusList;
	}

	public String getSkuType() {
		return skuType;
	}

	public static class Builder {
		private List<String> skusList;
		private String skuType;

		private Builder() {
		}

		public Builder setSkusList(List<String> skusList) {
			this.skusList = new ArrayList<String>(skusList);
			return this;
		}

		public Builder setType(String type) {
			this.skuType = type;
			return this;
		}

		/**
		 * Builds even with no SKU list or type set; Play Billing's build() throws
		 * IllegalArgumentException then.
		 */
		public SkuDetailsParams build() {
			SkuDetailsParams params = new SkuDetailsParams();
			params.skusList = skusList;
			params.skuType = skuType;
			return params;
		}
	}
}
