/*
 * Routes store requests from Unity, each given as JSON plus the name of a Unity object to reply
 * to, to per-store backends that InitPay keeps in a static map keyed by pay type ("gp", "mi",
 * "oppo"). Each public entry point parses the JSON into BuyInfo with parse and picks a backend by
 * the pay type of the (first) item. It then hands over a callback that answers through
 * UnityHelper.UnitySendMessage with "OnSuccess" or "OnFail". Product id arrays and cached charge
 * details are static state shared with the rest of the package.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.ad.util.DataCenter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment {
    /**
     * Filled only by InitPay; calling InitPay again replaces each backend under the same key.
     */
    private static HashMap<String, PayBase> payLogics = new HashMap<String, PayBase>();
    private static String[] mAllNormalProducts = null;
    private static String[] mAllMonthProducts = null;
    /**
     * Holds one detail string per pay type; caching again for the same type overwrites the earlier
     * string.
     */
    private static HashMap<String,String> mChargeDetails = new HashMap<String,String>();

    static String[] getAllNormalProducts() {
        return mAllNormalProducts;
    }

    static String[] getAllMonthProducts() {
        return mAllMonthProducts;
    }

    public static void cacheChargeDetail(String payType, String chargeDetail)
    {
        mChargeDetails.put(payType,chargeDetail);
    }
    /**
     * Yields an empty string, never a missing-key null, when nothing was cached for the type.
     */
    public static String getChargeDetailImmediate(String payType)
    {
        if (mChargeDetails.containsKey(payType)) {
            return mChargeDetails.get(payType);
        }
        return "";
    }
    /**
     * A null result means no backend is registered for that type; every caller turns it into a
     * failure or an empty reply.
     */
    private static PayBase getPayLogic(String key) {
        if (payLogics.containsKey(key)) {
            return payLogics.get(key);
        }

        return null;
    }

    /**
     * Must run before any Buy or check call; until then, and for a type it registered no backend
     * for, those calls answer the caller with a failure.
     */
    public static void InitPay(Activity act) {
        /// google pay
        PayBase googlePay = new GooglePay();
        googlePay.dealInit(act);
        payLogics.put("gp",googlePay);
        /// mi pay
        if (DataCenter.hasMiPay()) {
            PayBase miPay = new MiPay();
            miPay.dealInit(act);
            payLogics.put("mi", miPay);
        }
        /// oppo pay
        try {
            // Loading by reflection lets the build omit the OPPO class: the exception is caught
            // and "oppo" stays unregistered. The first public constructor is invoked with no
            // arguments.
            Class cls = Class.forName("com.games.gp.sdks.pay.OPPOPay");
            Constructor ct = cls.getConstructors()[0];
            PayBase oppoPay = (PayBase) ct.newInstance();
            oppoPay.dealInit(act);
            payLogics.put("oppo", oppoPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void CheckMonthValidate(String json, final String sender) {
        List<BuyInfo> buys = new ArrayList<BuyInfo>();
        // An unparsable object leaves the list empty, which CheckMonthsValidate reports as a "no
        // data" failure.
        BuyInfo buyInfo = parse(json);
        if (buyInfo != null) {
            buyInfo.isMonth = true;
            buys.add(buyInfo);
        }
        CheckMonthsValidate(buys, sender);
    }
    public static void CheckMulMonthValidate(String json, final String sender){
        List<BuyInfo> buys = new ArrayList<BuyInfo>();
        try
        {
            // If the array or one of its elements is malformed, the loop stops at the exception
            // and only the items parsed before it are checked.
            JSONArray jsonarray = new JSONArray(json);
            for(int i = 0; i < jsonarray.length(); ++i) {
                BuyInfo buyInfo = parse(jsonarray.getJSONObject(i).toString());
                if (buyInfo != null) {
                    buyInfo.isMonth = true;
                    buys.add(buyInfo);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        CheckMonthsValidate(buys, sender);
    }

    /**
     * Missing fields get defaults. For example, {"code":"a"} gives type "gp", chargeId "a", name
     * "", price "0", cId -1 and isMonth false. The result is null only when the text is not a JSON
     * object.
     */
    private static BuyInfo parse(String json) {
        BuyInfo buyInfo = null;
        try {
            JSONObject object = new JSONObject(json);
            buyInfo = new BuyInfo();
            buyInfo.payType = object.optString("type", "gp");
            buyInfo.chargeId = object.optString("code", "");
            buyInfo.chargeName = object.optString("name", "");
            buyInfo.chargePrice = object.optString("price", "0");
            buyInfo.chargeIndex = object.optInt("cId", -1);
            buyInfo.isMonth = object.optInt("month", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buyInfo;
    }

    /**
     * The backend is chosen from the first item's type alone, and the whole list goes to it, so
     * items of other types are checked by that same backend.
     */
    private static void CheckMonthsValidate(List<BuyInfo> buys, final String sender) {
        Logger.e("CheckMonthValidate");
        PayCallback callback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("CheckMonthValidate OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(sender, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String msg) {
                Logger.d("CheckMonthValidate OnFail " + goodsId + "__" + msg);
                // Unity receives an empty string on failure; the goods id and message reach only
                // the log.
                UnityHelper.UnitySendMessage(sender, "OnFail", "");
            }
        };
        if (buys == null || buys.size() == 0) {
            callback.OnFail("", "no data");
        } else {
            BuyInfo buyInfo = buys.get(0);
            PayBase payLogic = getPayLogic(buyInfo.payType);
            if (payLogic == null) {
                // The message means "initialization failed": no backend is registered for this
                // type.
                callback.OnFail("", "初始化失败");
                return;
            }
            payLogic.CheckMulMonthValidate(buys, callback);
        }
    }

    /**
     * Unity is always answered through "OnSuccess". An empty list or an unknown type yields an
     * empty string instead of a failure.
     */
    public static void GetChargesDetail(String json, final String sender) {
        List<BuyInfo> buys = new ArrayList<BuyInfo>();
        try
        {
            JSONArray jsonarray = new JSONArray(json);
            for(int i = 0; i < jsonarray.length(); ++i) {
                // Each element is converted back to a string so the single-object parse and its
                // defaults can be reused.
                BuyInfo buyInfo = parse(jsonarray.getJSONObject(i).toString());
                if (buyInfo != null) {
                    buys.add(buyInfo);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        _Callback callback = new _Callback(){
            @Override
            public void OnResult(Object obj) {
                String detail = "";
                if(obj == null){
                    detail = "";
                }else{
                    detail = obj.toString();
                }
                Logger.d("GetChargesDetail onresult " + detail);
                UnityHelper.UnitySendMessage(sender, "OnSuccess", detail);
            }
        };
        if(buys.size() == 0)
        {
            callback.OnResult(null);
            return;
        }
        BuyInfo buyInfo = buys.get(0);
        PayBase payLogic = getPayLogic(buyInfo.payType);
        if (payLogic == null) {
            callback.OnResult(null);
            return;
        }
        payLogic.doGetChargesDetail(buys, callback);
    }

    public static void Buy(String json, String sender) {
        Buy(json, false, sender);
    }

    /**
     * isMonth from the caller overrides any "month" field in the JSON.
     */
    public static void Buy(String json, boolean isMonth, final String sender) {
        BuyInfo buyInfo = parse(json);
        buyInfo.isMonth = isMonth;
        buyInfo.callback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("Buy OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(sender, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String msg) {
                Logger.d("Buy OnFail " + goodsId + "__" + msg);
                // Failures reach Unity as a small JSON object. For example, OnFail("sku1","x")
                // sends {"goodsId":"sku1","msg":"x"}.
                JSONObject js = new JSONObject();
                try {
                    js.put("goodsId", goodsId);
                    js.put("msg", msg);
                } catch (Exception e) {

                }
                UnityHelper.UnitySendMessage(sender, "OnFail", js.toString());
            }
        };
        PayBase payLogic = getPayLogic(buyInfo.payType);
        if (payLogic == null) {
            buyInfo.callback.OnFail(buyInfo.chargeId, "初始化失败");
            return;
        }
        payLogic.Buy(buyInfo);
    }

    /**
     * Both items are forced to monthly. The backend is chosen by the current item's type, and the
     * old item is passed along with it.
     */
    public static void upgradeMonthCharge(String oldJson, String currentJson, final String sender) {
        PayCallback callback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("UpGrade OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(sender, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String msg) {
                Logger.d("UpGrade OnFail " + goodsId + "__" + msg);
                JSONObject js = new JSONObject();
                try {
                    js.put("goodsId", goodsId);
                    js.put("msg", msg);
                } catch (Exception e) {

                }
                UnityHelper.UnitySendMessage(sender, "OnFail", js.toString());
            }
        };
        BuyInfo oldInfo = parse(oldJson);
        oldInfo.isMonth = true;
        BuyInfo currentInfo = parse(currentJson);
        currentInfo.isMonth = true;
        PayBase payLogic = getPayLogic(currentInfo.payType);
        if (payLogic == null) {
            callback.OnFail(currentInfo.chargeId, "初始化失败");
            return;
        }
        payLogic.upgradeMonthCharge(oldInfo, currentInfo, callback);
    }

    /**
     * Only the Google backend is consulted; false tells the caller the result was not consumed
     * here.
     */
    public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        PayBase payLogic = getPayLogic("gp");
        if (payLogic != null) {
            return payLogic.onHandleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    /**
     * The parameters shadow the fields, so the class name is needed to assign them. Package code
     * reads the arrays through the static getters.
     */
    public static void setProducts(String[] mAllNormalProducts, String[] mAllMonthProducts) {
        Payment.mAllNormalProducts = mAllNormalProducts;
        Payment.mAllMonthProducts = mAllMonthProducts;
        // Logs whether each array is null, and then its contents only when it is not.
        Logger.e("mAllNormalProducts setProducts " + (mAllNormalProducts == null));
        Logger.e("mAllMonthProducts setProducts " + (mAllMonthProducts == null));
        if (mAllNormalProducts != null) Logger.e(Arrays.deepToString(mAllNormalProducts));
        if (mAllMonthProducts != null) Logger.e(Arrays.deepToString(mAllMonthProducts));

    }
}
