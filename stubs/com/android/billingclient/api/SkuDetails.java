// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api): the product's JSON,
// read for productId and type.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String originalJson;
	private final JSONObject parsedJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		this.originalJson = jsonSkuDetails;
		this.parsedJson = new JSONObject(jsonSkuDetails);
	}

	public String getSku() {
		return parsedJson.optString("productId");
	}

	public String getType() {
		return parsedJson.optString("type");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	@Override
	public String toString() {
		return "SkuDetails: " + originalJson;
	}
}
