/*
 * Runs in-app purchases through a BillingClientHelp wrapper and keeps a per-SKU cache of Purchase
 * objects. Init reads googlePayId from config and builds the helper. Then, on the main thread, it
 * connects, queries SKU details and existing purchases, and reports owned non-subscription items
 * through dealMissOrder. Buys and subscription upgrades also run on the main thread and store each
 * returned Purchase in purchaseMap. doCheckMulMonthValidate reads only that map, so it sees
 * purchases found by the startup query or made in this session.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.FacebookShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GooglePay extends PayBase {

    /**
     * Stays null when googlePayId is missing; dealBuy, doUpgradeMonthCharge and
     * doCheckMulMonthValidate test for null and report an init failure through their callback
     * instead.
     */
    private BillingClientHelp mHelp = null;

    private boolean isQuerying = false;
    private boolean isInitializing = false;

    /**
     * Keyed by SKU, which is the same string as BuyInfo.chargeId; a later Purchase for the same
     * SKU replaces the earlier one.
     */
    private HashMap<String, Purchase> purchaseMap = new HashMap<>();

    @Override
    protected void dealInit(Activity activity) {
        String googlePayId = DataCenter.GetStringFromConfig("googlePayId", "");

        // Returning here leaves mHelp null, so later buys and checks fail through their callbacks
        // rather than throwing.
        if ("".equals(googlePayId)) {
            Logger.e("你需要在cha.chg中配置谷歌计费的ID----googlePayId");
            Utils.tryShowTestToast("没有谷歌支付???，请确认");
            return;
        }

        // A wrong length only raises a test toast; init continues with the given id.
        if (googlePayId.length() != 392) {
            Utils.tryShowTestToast("你的google 支付ID长度不等于392???，请确认");
        }

        Logger.i("GooglePay doInit");
        mHelp = new BillingClientHelp(activity, googlePayId);
        SendEmptyMessage(1);

        // The billing connection is started from the main thread via runMain, not from the handler
        // message that called dealInit.
        runMain(new Runnable() {
            @Override
            public void run() {
                tryInit();
            }
        });
    }

    private void tryInit() {
        try {
            mHelp.dealInit(new _Callback() {
                @Override
                public void OnResult(Object data) {
                    // The callback delivers a Boolean connection result; on false nothing is
                    // queried and the cache stays empty.
                    if (!(boolean) data) {
                        Logger.i("dealInit >> 计费初始化失败");
                        return;
                    }
                    Logger.i("dealInit >> 计费初始化成功");

                    mHelp.querySkuDetails();

                    isQuerying = true;
                    mHelp.queryPurchases(new _Callback() {
                        @Override
                        public void OnResult(Object data) {
                            isQuerying = false;
                            // queryPurchases hands back a List of Purchase, or null, which is
                            // treated like an empty list.
                            List<Purchase> purchases = (List<Purchase>) data;
                            if (purchases == null || purchases.size() == 0) {
                                return;
                            }
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purshase = purchases.get(i);

                                if (purshase == null) {
                                    continue;
                                }
                                // Every non-null purchase is cached whatever its state, so
                                // doCheckMulMonthValidate can later test PURCHASED itself.
                                purchaseMap.put(purshase.getSku(), purshase);
                                if (purshase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Logger.i("已购买:" + purshase.toString());
                                    // Only owned items that isSubsSku does not mark as
                                    // subscriptions are reported as missed orders; subscriptions
                                    // just stay in the cache.
                                    if (!mHelp.isSubsSku(purshase.getSku())) {
                                        dealMissOrder(purshase.getSku());
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dealMissOrder(String sku) {
        try {
            Logger.i("dealMissOrder >> " + sku);

            // Sends the SKU as the argument of the "GMGMissionOrders" method on the "SDKLinkUI"
            // target through UnityHelper.
            UnityHelper.UnitySendMessage("SDKLinkUI", "GMGMissionOrders", sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    protected void dealBuy(final BuyInfo data) {
        if (mHelp == null) {
            if (data.callback != null) {
                data.callback.OnFail(data.chargeId, "初始化失败");
            }
            return;
        }

        runMain(new Runnable() {
            @Override
            public void run() {

                Logger.i(data.chargeId);

                // Null as the second argument means a plain purchase with no existing SKU to
                // replace; the callback receives the resulting Purchase, or null when the flow
                // yields none.
                mHelp.initiatePurchaseFlow(data.chargeId, null, new _Callback() {
                    @Override
                    public void OnResult(Object obj) {

                        // With no callback the result is dropped here, so the analytics event and
                        // the cache update below are skipped too.
                        if (data.callback == null) {
                            return;
                        }

                        Purchase purchase = (Purchase) obj;

                        if (purchase == null) {
                            data.callback.OnFail(data.chargeId, "");
                        } else {

                            try {
                                // chargePrice is parsed as a float for the analytics event; a
                                // non-numeric price throws, is caught below, and the purchase is
                                // still reported as successful.
                                if (data.isMonth)
                                    FacebookShareManager.logSubscribeEvent(purchase.getOrderId(), Float.parseFloat(data.chargePrice));
                                else
                                    FacebookShareManager.logPurchaseEvent(Float.parseFloat(data.chargePrice));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            data.callback.OnSuccess(data.chargeId);
                            // Caching the purchase lets a later doCheckMulMonthValidate in this
                            // session see it.
                            purchaseMap.put(data.chargeId, purchase);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void doUpgradeMonthCharge(final BuyInfo oldData, final BuyInfo newData, final PayCallback payCallback) {


        if (mHelp == null) {
            if (payCallback != null) {
                payCallback.OnFail(newData.chargeId, "初始化失败");
            }
            return;
        }

        runMain(new Runnable() {
            @Override
            public void run() {
                // Passing the old chargeId as the second argument asks the helper to replace that
                // SKU with the new one in the same purchase flow.
                mHelp.initiatePurchaseFlow(newData.chargeId, oldData.chargeId, new _Callback() {
                    @Override
                    public void OnResult(Object obj) {

                        if (payCallback == null) {
                            return;
                        }

                        Purchase purchase = (Purchase) obj;

                        if (purchase == null) {
                            payCallback.OnFail(newData.chargeId, "");
                        } else {
                            payCallback.OnSuccess(newData.chargeId);
                            // Stored under the new chargeId; the old SKU's entry is left as it
                            // was.
                            purchaseMap.put(newData.chargeId, purchase);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void doCheckMulMonthValidate(List<BuyInfo> datas, PayCallback payCallback) {
        //获取包月
        if (mHelp == null) {
            Logger.i("计费模块初始化失败");
            payCallback.OnFail("", "初始化失败");
            return;
        }

        String orderIds;

        List<Integer> buyIndexs = new ArrayList<>();

        try {
            // Collects the chargeIndex of each BuyInfo whose cached purchase is in PURCHASED
            // state; null entries and SKUs not in the map are skipped.
            for (int i = 0; i < datas.size(); i++) {
                BuyInfo data = datas.get(i);
                if (data == null)
                    continue;

                Purchase purchase = null;

                if (purchaseMap.containsKey(data.chargeId)) {
                    purchase = purchaseMap.get(data.chargeId);
                }

                if (purchase != null) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        buyIndexs.add(data.chargeIndex);
                    }
                }
            }
        } catch (Exception e) {
            payCallback.OnFail("", "检测包月状态异常");
            e.printStackTrace();
        } finally {
            // The collected indices are joined with "|": indices 2, 5 and 7 give "2|5|7", a single
            // index 3 gives "3", and none gives an empty string.
            orderIds = "";
            for (int i = 0; i < buyIndexs.size(); i++) {
                if (i == buyIndexs.size() - 1)
                    orderIds += buyIndexs.get(i);
                else
                    orderIds += buyIndexs.get(i);

                if (i != buyIndexs.size() - 1)
                    orderIds += "|";
            }
            payCallback.OnSuccess(orderIds);
        }


    }
}
