/*
 * Handles one-off purchases through the Xiaomi game-center SDK; subscription buys, upgrades and
 * multi-subscription checks are answered with a "no impl" failure. Init reads an app id and key
 * from config and calls MiCommplatform.Init. A buy first makes sure an account is logged in,
 * logging in if needed. It then posts MSG_DO_PAY_LOGIC with the BuyInfo so that OnHandlerMessage
 * starts the Xsolla payment with a random order id. The payment result goes to the BuyInfo's
 * PayCallback keyed by the product code.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.OnResultListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnXsollaPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiXsollaBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiXsollaResponseInfo;

import java.util.List;
import java.util.Random;

public class MiPay extends PayBase {

    /**
     * Private message code for the deferred payment step; it is not one of PayBase's message
     * codes, so the base dispatcher passes over it.
     */
    private static final int MSG_DO_PAY_LOGIC = 2439;

    @Override
    protected void dealInit(Activity activity) {
        Logger.e("MiPay dealInit");

        String miPayAppId = DataCenter.GetStringFromConfig("miPayAppId", "");
        String miAppKey = DataCenter.GetStringFromConfig("miAppKey", "");
        // If either value is missing, the SDK is not initialised and nothing is logged beyond the
        // entry line.
        if (TextUtils.isEmpty(miPayAppId) || TextUtils.isEmpty(miAppKey))
            return;

        initMi(activity, miPayAppId, miAppKey);
    }

    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    protected void dealBuy(final BuyInfo data) {
        if (data.isMonth) {
            if (data.callback != null) {
                data.callback.OnFail(data.chargeId, "no impl");
            }
            return;
        }

        // A null account means nobody is logged in yet, so payment waits for login.
        MiAccountInfo accountInfo = MiCommplatform.getInstance().getAccountInfo();
        if (accountInfo == null) {
            // The BuyInfo is posted to the handler only after a successful login.
            login(AdSDKApi.GetContext(), new OnResultListener() {
                @Override
                public void OnResult(boolean isSuccess, Object result) {
                    if (isSuccess) {
                        Message message = new Message();
                        message.what = MSG_DO_PAY_LOGIC;
                        message.obj = data;
                        SendMessage(message);
                    }
                }
            });
        } else {
            // Even when already logged in, the payment goes through the handler, so it starts from
            // OnHandlerMessage just as on the login path.
            Message message = new Message();
            message.what = MSG_DO_PAY_LOGIC;
            message.obj = data;
            SendMessage(message);
        }
    }

    private void dealBuyLogic(BuyInfo data) {
        // chargePrice is passed as the fee value string, and chargeId becomes the product code
        // reported back to the callback.
        payMi(AdSDKApi.GetContext(), data.chargeId, data.chargeName, data.chargePrice, data.callback);
    }

    @Override
    protected void doUpgradeMonthCharge(BuyInfo oldData, BuyInfo newData, PayCallback payCallback) {
        if (payCallback != null) {
            payCallback.OnFail(newData.chargeId, "no impl");
        }
    }

    @Override
    protected void doCheckMulMonthValidate(List<BuyInfo> datas, PayCallback payCallback) {
        if (payCallback != null) {
            payCallback.OnFail("", "no impl");
        }
    }

    public void login(Activity act, final OnResultListener _listener) {

        OnLoginProcessListener listener = new OnLoginProcessListener() {
            public void finishLoginProcess(int code, MiAccountInfo userInfo, int accountType) {
                Log.e("Unity", "finishLoginProcess");
                Log.e("Unity", "code = " + code);
                Log.e("Unity", "accountType = " + accountType);
                // A result code of 0 is success; any other code reports false along with whatever
                // account info the SDK gave.
                if (code == 0) {
                    String uid = userInfo.getUid();
                    String session = userInfo.getSessionId();
                    Log.e("Unity", "uid= " + uid);
                    Log.e("Unity", "session= " + session);
                    if (_listener != null) {
                        _listener.OnResult(true, userInfo);
                    }
                } else {
                    Log.e("Unity", "login fail");
                    if (_listener != null) {
                        _listener.OnResult(false, userInfo);
                    }
                }
            }
        };

        MiCommplatform.getInstance().miOverseasLogin(act, listener, 0);
    }

    private static void initMi(Context activity, String payAppId, String appKey) {
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(payAppId);
        appInfo.setAppKey(appKey);
        MiCommplatform.Init(activity, appInfo);
    }

    private static void payMi(Activity act, final String productCode, String displayName, String price, final PayCallback _listener) {
        MiXsollaBuyInfo buyinfo = new MiXsollaBuyInfo();

        buyinfo.setProductCode(productCode);
        buyinfo.setDisplayName(displayName);
        buyinfo.setFeeValue(price);
        // The "company" config value is sent as CP user info, empty if not configured.
        String cmp = DataCenter.GetStringFromConfig("company", "");
        buyinfo.setCpUserInfo(cmp);
        Logger.e("cmp = " + cmp);
        Logger.e("ProductCode = " + productCode);
        Logger.e("DisplayName = " + displayName);
        Logger.e("Price = " + price);
        // Quantity is fixed at one per payment.
        buyinfo.setQuantity("1");
        // A fresh 11-character random order id is generated per call; nothing here stores it or
        // checks it against earlier ids.
        String orderStr = getRandomString(11);
        buyinfo.setCpOrderId(orderStr);

        MiCommplatform.getInstance().miOverseasXsollaPay(act, buyinfo, new OnXsollaPayProcessListener() {

            @Override
            public void finishXsollaPayProcess(MiXsollaResponseInfo info) {
                // Code 200 counts as success; any other code passes the SDK's message to OnFail.
                if (200 == info.getCode()) {
                    Log.e("Unity", "成功");
                    if (_listener != null) {
                        _listener.OnSuccess(productCode);
                    }
                } else {
                    String msg = info.getMsg();
                    Log.e("Unity", "失败：" + msg);
                    if (_listener != null) {
                        _listener.OnFail(productCode, info.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Each character is drawn independently from 36 lowercase letters and digits, so length 11
     * gives 36^11 possible values and length 0 returns an empty string.
     */
    private static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    @Override
    protected void OnHandlerMessage(Message msg) {
        // Calling super first keeps base messages such as MSG_DO_BUY working, which is how dealBuy
        // itself is reached.
        super.OnHandlerMessage(msg);
        if (msg.what == MSG_DO_PAY_LOGIC) {
            BuyInfo data = (BuyInfo) msg.obj;
            dealBuyLogic(data);
        }
    }
}
