// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api). It connects at
// once, answers SKU queries with details built from the asked ids, and answers every purchase flow
// unpaid (USER_CANCELED). Only a test's call to queuePurchase makes it report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	public @interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public @interface FeatureType {
		String SUBSCRIPTIONS = "subscriptions";
	}

	public @interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int FEATURE_NOT_SUPPORTED = -2;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	/** What the user's account owns, with the SKU type each was bought as. Shared by every client. */
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static final List<String> ownedTypes = new ArrayList<String>();
	/** The purchase the next purchase flow reports as paid, if a test queued one. */
	private static Purchase nextFlowPurchase;
	private static String nextFlowType;

	/**
	 * Test hook, the only way to make the stand-in report a purchase. With ownedNow false the purchase
	 * answers the next launchBillingFlow as paid and is owned from then on; with ownedNow true it is
	 * owned at once, as one bought in an earlier session. queryPurchases(skuType) lists an owned
	 * purchase until consumeAsync consumes its token.
	 */
	public static synchronized void queuePurchase(Purchase purchase, String skuType, boolean ownedNow) {
		if (ownedNow) {
			owned.add(purchase);
			ownedTypes.add(skuType);
		} else {
			nextFlowPurchase = purchase;
			nextFlowType = skuType;
		}
	}

	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Accepts a missing listener, while Play Billing's builder throws when none is set.
		 * launchBillingFlow then reports nothing.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	public BillingResult isFeatureSupported(String feature) {
		if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
			return new BillingResult(BillingResponseCode.OK);
		}
		return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED);
	}

	/**
	 * Answers from the shared owned list even before startConnection, where Play Billing gives
	 * SERVICE_DISCONNECTED.
	 */
	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> list = new ArrayList<Purchase>();
		synchronized (BillingClient.class) {
			for (int i = 0; i < owned.size(); i++) {
				if (skuType.equals(ownedTypes.get(i))) {
					list.add(owned.get(i));
				}
			}
		}
		return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		final List<SkuDetails> details = new ArrayList<SkuDetails>();
		try {
			// Each detail holds only productId and type, unlike Play's, which also carry price and
			// title.
			for (String sku : params.getSkusList()) {
				JSONObject json = new JSONObject();
				json.put("productId", sku);
				json.put("type", params.getSkuType());
				details.add(new SkuDetails(json.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
			}
		});
	}

	public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
		final String token = params.getPurchaseToken();
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		synchronized (BillingClient.class) {
			for (int i = 0; i < owned.size(); i++) {
				if (owned.get(i).getPurchaseToken().equals(token)) {
					owned.remove(i);
					ownedTypes.remove(i);
					code = BillingResponseCode.OK;
					break;
				}
			}
		}
		final int responseCode = code;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onConsumeResponse(new BillingResult(responseCode), token);
			}
		});
	}

	/**
	 * The flow is shown at once (OK); its outcome reaches the PurchasesUpdatedListener: the queued
	 * purchase if a test queued one, otherwise USER_CANCELED with a null list.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final Purchase paid;
		synchronized (BillingClient.class) {
			paid = nextFlowPurchase;
			if (paid != null) {
				owned.add(paid);
				ownedTypes.add(nextFlowType);
				nextFlowPurchase = null;
				nextFlowType = null;
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (paid == null) {
					listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
				} else {
					List<Purchase> purchases = new ArrayList<Purchase>();
					purchases.add(paid);
					listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
				}
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}
}
