/*
 * Wraps the Google Play Billing client for one activity: connecting, loading product details,
 * buying, consuming and restoring purchases. dealInit must run first, because it creates the
 * client that every other method uses. Each request then goes through executeServiceRequest, which
 * reconnects first when the service is not connected. Product details are kept in an in-memory map
 * and also persisted through DataCenter, so purchases and the subscription check still work after
 * a restart. Purchase results arrive in the listener built in dealInit and are passed to the
 * callback saved by the latest initiatePurchaseFlow call.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.ContentValues;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BillingClientHelp {

    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Product details by SKU id; querySkuDetailsAsync fills it and getSkuDetail reads it before
     * the persisted copy.
     */
    private HashMap<String,SkuDetails> skuDetailsMap = new HashMap<>();

    private String BASE_64_ENCODED_PUBLIC_KEY = "";
    /**
     * Set true on a successful setup and false on disconnect; executeServiceRequest reads it to
     * decide whether to reconnect before a request.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Response code of the most recent connection setup; it is -1 until a setup finishes.
     */
    private int mBillingClientResponseCode = -1;

    /**
     * Callback of the most recent purchase flow. It is assigned only when a flow launches and a
     * later flow replaces it, so results go to the newest caller.
     */
    private _Callback mPaymentCallback=null;


    public BillingClientHelp(Activity activity, String public_key){
        mActivity=activity;
        BASE_64_ENCODED_PUBLIC_KEY = public_key;
    }
    public void dealInit(final _Callback callback){
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,
                                                   @Nullable List<Purchase> purchases) {
                        // A null purchase list is reported to the caller as a failed purchase with
                        // null, whatever the response code.
                        if (purchases == null) {
                            Logger.i("GooglePay >> dealInit >> onPurchasesUpdated >> "+billingResult.getResponseCode()+" >> null");
                            if (mPaymentCallback != null) {
                                mPaymentCallback.OnResult(null);
                            }
                        }else {
                            Logger.i("GooglePay >> dealInit >> onPurchasesUpdated >> "+billingResult.getResponseCode()+" >> "+purchases.size());

                            // Only the first purchase in the list is handled; any further
                            // purchases are not reported here.
                            final Purchase purchase=purchases.get(0);
                            // A purchase whose signature fails the check against the constructor's
                            // public key is reported as null and is neither consumed nor passed
                            // on.
                            boolean isTrue=verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                            if (!isTrue) {
                                Logger.i("verifyValidSignature Fail");
                                if (mPaymentCallback != null) {
                                    mPaymentCallback.OnResult(null);
                                }
                                return;
                            }
                            // Subscriptions are passed on unchanged. In-app items are consumed
                            // first so they can be bought again, and the caller sees the purchase
                            // only when the consume returns OK; otherwise it gets null.
                            if (isSubsSku(purchase.getSku())) {
                                if (mPaymentCallback != null) {
                                    mPaymentCallback.OnResult(purchase);
                                }
                            }else {
                                consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult consumeResult, String outToken) {
                                        if (consumeResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                                            if (mPaymentCallback != null) {
                                                mPaymentCallback.OnResult(purchase);
                                            }
                                        } else {
                                            if (mPaymentCallback != null) {
                                                mPaymentCallback.OnResult(null);
                                            }
                                        }
                                    }
                                });
                            }

                        }

                    }
                })
                .enablePendingPurchases()
                .build();

        // The setup outcome reaches the callback as true or false.
        startServiceConnection(callback);
    }


    /**
     * Restores owned items. In-app purchases are queried, and subscriptions too when the device
     * supports them; the subscription list is appended to the in-app list. The callback gets that
     * merged list when the in-app query returns OK and null otherwise. A failed subscription query
     * only drops subscriptions from the result.
     */
    public void queryPurchases(final _Callback callback ) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchasesList = null;
                try{
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                    if (areSubscriptionsSupported()) {
                        Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (subscriptionResult != null && subscriptionResult.getPurchasesList() != null){
                            Logger.i("Querying subscriptions result code: "+ subscriptionResult.getResponseCode() + " res: " + subscriptionResult.getPurchasesList().size());
                        }else if(subscriptionResult != null){
                            Logger.i("Querying subscriptions result code: "+ subscriptionResult.getResponseCode() + " res: null");
                        }else {
                            Logger.i("Querying subscriptions result code: null");
                        }


                        if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                        }
                        else {
                            Logger.i("Got an error response trying to query subscription purchases");
                        }
                    }
                    else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.i("Skipped subscription purchases query since they are not supported");
                    }
                    else {
                        Logger.i("queryPurchases() got an error response code: " +purchasesResult.getResponseCode());
                    }

                    if(mBillingClient != null && purchasesResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        Logger.i("Query inventory was successful.");
                        purchasesList = purchasesResult.getPurchasesList();
                    }else {
                        Logger.i("Billing client was null or result code (" + purchasesResult.getResponseCode() + ") was bad - quitting");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                } catch (Error e) {
                    if (callback != null) {
                        callback.OnResult(null);
                    }
                    // The callback gets null before the Error is rethrown, so the caller still
                    // receives a result.
                    throw e;
                }
                // Exactly one result per query: the purchases on success, null otherwise
                if (callback != null) {
                    callback.OnResult(purchasesList);
                }
            }
        });
    }


    /**
     * Requests details for subscription products and for normal in-app products as two separate
     * asynchronous queries. A null or empty product list skips its query. The results only fill
     * the caches; nothing is returned to the caller.
     */
    public void querySkuDetails(){
        String[] Monthproducts= Payment.getAllMonthProducts();
        if (Monthproducts != null && Monthproducts.length > 0) {
            ArrayList<String> monthskus= new ArrayList<>();
            for (int i=0;i<Monthproducts.length;i++){
                monthskus.add(Monthproducts[i]);
            }


            querySkuDetailsAsync(BillingClient.SkuType.SUBS,monthskus);
        }

        String[] products= Payment.getAllNormalProducts();
        if (products != null && products.length > 0) {
            ArrayList<String> skus= new ArrayList<>();
            for (int i=0;i<products.length;i++){
                skus.add(products[i]);
            }
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, skus);
        }
    }

    //查询商品详情
    private void querySkuDetailsAsync( final String skuType, final ArrayList<String> skus) {
        // The query runs once the service is connected. The response code is only logged, and a
        // null or empty detail list leaves both caches as they were.
        Logger.i("querySkuDetailsAsync >> " + skuType+" >> "+ Arrays.deepToString(skus.toArray()));
        executeServiceRequest(new Runnable() {
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(skuType);
                Logger.i("querySkuDetailsAsync >> run");
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult == null) {
                                    Logger.i("querySkuDetailsAsync >> onSkuDetailsResponse >> null");
                                }else {
                                    Logger.i("querySkuDetailsAsync >> onSkuDetailsResponse >> "+billingResult.getResponseCode());
                                }
                                if (skuDetailsList == null || skuDetailsList.size() == 0){
                                    return;
                                }
                                for(int i=0;i<skuDetailsList.size();i++){
                                    SkuDetails skuDetails=skuDetailsList.get(i);
                                    Logger.i(skuDetails.getSku()+ " >> "+skuDetails.toString());
                                    // Each detail goes into memory and into persistent storage,
                                    // keyed by SKU id, so a later getSkuDetail still finds it
                                    // after the map is lost.
                                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    cacheSkuDetails(skuDetails);
                                }

                            }
                        });
            }
        });
    }

    /**
     * The listener goes straight to the client and receives the consume result; the request waits
     * for a connection through executeServiceRequest.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        Logger.i("consumeAsync >> "+purchaseToken);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(purchaseToken);

                mBillingClient.consumeAsync(consumeParams.build(), listener);
            }
        });
    }

    public void initiatePurchaseFlow(final String skuId, final String oldSku, final _Callback callback){
        try {
            // Details come from memory or from persisted JSON. With neither, no billing flow
            // starts and the callback gets null at once.
            final SkuDetails skuDetail=getSkuDetail(skuId);
            if (skuDetail == null) {
                if (callback != null) {
                    callback.OnResult(null);
                }
                return;
            }
            Logger.i("initiatePurchaseFlow >> "+ skuDetail.toString());
            Logger.i("oldSku >> "+ oldSku);
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // It is assigned here rather than before executeServiceRequest, so the
                    // purchase listener reports to this callback only once the flow is about to
                    // launch.
                    mPaymentCallback = callback;
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .setOldSku(oldSku)
                            .build();
                    mBillingClient.launchBillingFlow(mActivity,purchaseParams) ;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.OnResult(null);
            }
        }
    }

    /**
     * Uses the stored product type when details are known. Otherwise it falls back to the
     * month-product list; for example, an uncached id listed in Payment.getAllMonthProducts counts
     * as a subscription. Any exception answers false.
     */
    public boolean isSubsSku(String sku) {
        try {
            SkuDetails skuDetail= getSkuDetail(sku);
            if (skuDetail == null) {
                String[] products= Payment.getAllMonthProducts();
                if (products == null || products.length == 0) {
                    return false;
                }
                for (int i=0; i<products.length; i++) {
                    if (sku.equals(products[i])) {
                        return true;
                    }
                }
                return false;
            }
            return BillingClient.SkuType.SUBS.equals(skuDetail.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void cacheSkuDetails(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return;
        }
        // The original JSON is stored under the SKU id itself, and getCacheSku later parses it
        // back into SkuDetails.
        DataCenter.SetStringToSp(skuDetails.getSku(), skuDetails.getOriginalJson());
    }

    private SkuDetails getSkuDetail(String sku) {
        SkuDetails skuDetail = null;
        if (skuDetailsMap.containsKey(sku)) {
            skuDetail = skuDetailsMap.get(sku);
        }
        // A miss in memory falls back to the persisted copy, which covers products loaded in an
        // earlier session.
        if (skuDetail == null) {
            skuDetail = getCacheSku(sku);
        }
        return skuDetail;
    }

    @Nullable
    private SkuDetails getCacheSku(String sku) {
        try {
            // An empty stored string means nothing is cached; JSON that fails to parse also yields
            // null.
            String content = DataCenter.GetStringFromSp(sku, "");
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            return new SkuDetails(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only an OK response counts as support; a null result or an exception answers false.
     */
    private boolean areSubscriptionsSupported() {
        try {
            BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult == null) {
                return false;
            }
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.i("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
            }
            return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * When disconnected, the request waits for a new connection attempt and then runs whether
     * setup succeeded or not, since the callback ignores its true/false argument. Each such call
     * starts its own connection attempt.
     */
    private void executeServiceRequest(final Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(new _Callback() {
                @Override
                public void OnResult(Object object) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }
    }
    /**
     * A successful setup sets mIsServiceConnected before the callback runs, so requests made from
     * that callback run at once.
     */
    private void startServiceConnection(final _Callback callback) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.i("startServiceConnection >> onBillingSetupFinished >> " + billingResult.getResponseCode());
                if (billingResult == null) {
                    if (callback != null) {
                        callback.OnResult(false);
                    }
                    return;
                }
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (callback != null) {
                        callback.OnResult(true);
                    }
                }
                else {
                    if (callback != null) {
                        callback.OnResult(false);
                    }
                }
                // Recorded after the callback has run, for both outcomes.
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.i("startServiceConnection >> onBillingServiceDisconnected");
                // Clearing the flag makes the next executeServiceRequest reconnect first.
                mIsServiceConnected = false;
            }
        });
    }


    /**
     * Security.verifyPurchase checks the purchase JSON against its signature using the
     * constructor's public key; any exception counts as an invalid signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        Logger.i("verifyValidSignature");
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData,
                    signature);
        } catch (Exception e) {
            Log.e(ContentValues.TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

}
