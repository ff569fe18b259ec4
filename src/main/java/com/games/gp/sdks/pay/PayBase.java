/*
 * Base class for payment channels that turns each public request into a Message and runs the
 * matching abstract handler when it returns through OnHandlerMessage. InitPay, Buy,
 * CheckMulMonthValidate, upgradeMonthCharge and doGetChargesDetail each pack their arguments into
 * the message object. When there are several arguments, they use small holder classes. Subclasses
 * implement init, buy, subscription upgrade and subscription check; charge details default to a
 * null result.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;

import java.util.List;

public abstract class PayBase extends HandlerAble {

    /**
     * Activity.onActivityResult中请求购买
     */
    public final static int REQUEST_BUY = 7901;

    /**
     * The codes share one base offset, so each request type has a distinct what value; subclasses
     * pick other values for their own messages.
     */
    private static final int MSG_DO_INIT = 36864 + 1;
    private static final int MSG_DO_BUY = 36864 + 2;
    private static final int MSG_DO_UPGRADE_MONTH = 36864 + 4;
    private static final int MSG_DO_CHECK_MULMONTH = 36864 + 5;
    private static final int MSG_DO_GET_CHARGE_DETAILS = 36864 + 6;


    public void InitPay(Activity activity) {
        Message message = new Message();
        message.what = MSG_DO_INIT;
        message.obj = activity;
        SendMessage(message);
    }

    public void Buy(BuyInfo info) {
        Message message = new Message();
        message.what = MSG_DO_BUY;
        message.obj = info;
        SendMessage(message);
    }

    public void CheckMulMonthValidate(List<BuyInfo> infos, PayCallback callback) {
        Message message = new Message();
        message.what = MSG_DO_CHECK_MULMONTH;
        // The list and callback travel together in one holder because a Message carries a single
        // obj.
        CheckMulMonthInfo info = new CheckMulMonthInfo();
        info.callback = callback;
        info.infos = infos;
        message.obj = info;
        SendMessage(message);
    }

    public void upgradeMonthCharge(BuyInfo oldData, BuyInfo newData, PayCallback callback) {
        Message message = new Message();
        message.what = MSG_DO_UPGRADE_MONTH;
        UpgardeInfo upgardeInfo = new UpgardeInfo();
        upgardeInfo.newInfo = newData;
        upgardeInfo.oldInfo = oldData;
        upgardeInfo.callback = callback;
        message.obj = upgardeInfo;
        SendMessage(message);
    }

    public abstract boolean onHandleActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    protected void OnHandlerMessage(Message msg) {

        // A what value with no case here is ignored, which lets subclasses call super and then
        // handle their own codes.
        switch (msg.what) {
            case MSG_DO_INIT: {
                dealInit((Activity) msg.obj);
                break;
            }
            case MSG_DO_BUY: {
                dealBuy((BuyInfo) msg.obj);
                break;
            }
            case MSG_DO_UPGRADE_MONTH: {
                UpgardeInfo info = (UpgardeInfo) msg.obj;
                doUpgradeMonthCharge(info.oldInfo, info.newInfo, info.callback);
                break;
            }
            case MSG_DO_CHECK_MULMONTH: {
                CheckMulMonthInfo info = (CheckMulMonthInfo) msg.obj;
                doCheckMulMonthValidate(info.infos, info.callback);
                break;
            }

            case MSG_DO_GET_CHARGE_DETAILS: {
                GetChargeDetailsInfo info = (GetChargeDetailsInfo) msg.obj;
                doGetChargesDetailLogic(info.infos, info.callback);
                break;
            }
        }

    }

    protected abstract void dealInit(Activity activity);

    protected abstract void dealBuy(BuyInfo data);

    protected abstract void doUpgradeMonthCharge(BuyInfo oldData, BuyInfo newData, PayCallback payCallback);

    protected abstract void doCheckMulMonthValidate(List<BuyInfo> datas, PayCallback payCallback);

    /**
     * Default for channels without charge details: answers with null, and does nothing if the
     * callback is null.
     */
    public void doGetChargesDetailLogic(List<BuyInfo> infos,_Callback detailCallback) {
        if (detailCallback != null) {
            detailCallback.OnResult(null);
        }
    }

    /**
     * Final, so every caller goes through the message queue; subclasses change the behaviour by
     * overriding doGetChargesDetailLogic.
     */
    public final void doGetChargesDetail(List<BuyInfo> infos,_Callback detailCallback) {
        Logger.e("doGetChargesDetail");
        Message message = new Message();
        message.what = MSG_DO_GET_CHARGE_DETAILS;
        GetChargeDetailsInfo info = new GetChargeDetailsInfo();
        info.callback = detailCallback;
        info.infos = infos;
        message.obj = info;
        SendMessage(message);
    }

    /**
     * Default returns false for channels with no exit handling of their own.
     */
    protected boolean doExit(Activity activity) {
        return false;
    }

    /**
     * Holds upgradeMonthCharge's three arguments while they pass through the message queue.
     */
    static class UpgardeInfo {

        public BuyInfo newInfo;
        public BuyInfo oldInfo;
        public PayCallback callback;
    }

    static class GetChargeDetailsInfo {
        public List<BuyInfo> infos;
        public _Callback callback;
    }

    static class CheckMulMonthInfo {
        public List<BuyInfo> infos;
        public PayCallback callback;
    }
}
