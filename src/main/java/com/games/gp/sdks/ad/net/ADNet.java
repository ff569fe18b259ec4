/*
 * Builds JSON request bodies for the ad server endpoints and posts them with
 * HttpClientUtil.postString, returning the raw response text. Every request carries the fixed
 * adVersion, and the layout-dependent calls add a "screen" field: "1" for landscape and "2"
 * otherwise. Each method catches its exceptions and returns "" on failure, so callers must treat
 * an empty string as no data.
 */
package com.games.gp.sdks.ad.net;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;

import org.json.JSONObject;

public class ADNet {
    /**
     * Created when the class loads, so the null branch in getInstance only runs if this field is
     * cleared.
     */
    private static ADNet _instance = new ADNet();
    /**
     * Sent as "adversion" in every request body.
     */
    private String adVersion = "11";

    private ADNet() {
    }

    public static ADNet getInstance() {
        if (_instance == null) {
            _instance = new ADNet();
        }
        return _instance;
    }

    // 获取广告内容配置
    public String LoadServerAdConfig() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("adversion", adVersion);
            // Posts the JSON under the form field "data" and returns the response unparsed.
            return HttpClientUtil.postString("https://api.adhost.example/Adapi/getGpAdConfig", "data", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 获取 宫格、排行信息
    public String GetGMGInfo(boolean is_landscape) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("adversion", adVersion);
            // is_landscape true gives "1" and false gives "2".
            obj.put("screen", is_landscape ? "1" : "2");
            return HttpClientUtil.postString("https://api.adhost.example/apporder/getGmginfo", "data", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the same body as GetGMGInfo, but to the ad-issue endpoint.
     */
    public String LoadGMGAd(boolean is_landscape) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("adversion", adVersion);
            obj.put("screen", is_landscape ? "1" : "2");
            return HttpClientUtil.postString("https://api.adhost.example/apporder/gmgadissue", "data", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 上报广告结果
    public String SendAdResult(String type, PushType ad_type, int site, String result) {

        // When AdSDKApi turns logging off, nothing is sent and "" is returned, the same value a
        // failed request gives.
        if(!AdSDKApi.isSendLog){
            return "";
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("adversion", adVersion);
            // The session token comes from GPSDK, and ad_type and site are sent as strings, so
            // site 3 becomes "3".
            obj.put("token", GPSDK.getToken());
            obj.put("type", type);
            obj.put("ad_type", "" + ad_type.value);
            obj.put("result", result);
            obj.put("site", "" + site);
            // Unlike the other calls, the field name passed here is empty.
            return HttpClientUtil.postString("https://api.adhost.example/apporder/addIosLog", "", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 获取退出配置数据
    public String GetExitData() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("adversion", adVersion);
            // Orientation is read from GPSDK.staIshorizontal instead of being passed in by the
            // caller.
            obj.put("screen", GPSDK.staIshorizontal ? "1" : "2");
            return HttpClientUtil.postString("https://api.adhost.example/apporder/gmgADIssue3", "data", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
