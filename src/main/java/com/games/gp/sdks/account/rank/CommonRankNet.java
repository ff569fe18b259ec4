/*
 * Wraps the rank service's HTTP endpoints. Each method builds a JSONObject from its arguments,
 * posts it with HttpClientUtil.postString and returns the reply text. Every method catches any
 * exception, logs it and returns an empty string, so callers see "" for a failed request instead
 * of an exception. Numeric arguments are converted to text before they are put into the request.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;

import org.json.JSONObject;

public class CommonRankNet extends BaseNet {

    public String setPvpArchive(String archiveData) {
        String url = "https://api.rankservice.example/commonpvp/setArchive";
        try {
            JSONObject jobj = new JSONObject();
            // The archive text is sent as given under "data" and is not parsed. A null archiveData
            // leaves the key out, because org.json removes a name that is put with a null value.
            jobj.put("data", archiveData);
            return HttpClientUtil.postString(url, "", jobj);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    public String getPvpArchive() {
        String url = "https://api.rankservice.example/commonpvp/getArchive";
        try {
            // No request object is built here; null goes where the other methods pass their
            // parameters.
            return HttpClientUtil.postString(url, "", null);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    public String getPvpRank(String type, int start, int end, boolean getOldRank) {
        String url = "https://api.rankservice.example/commonpvp/getRank";
        try {
            JSONObject jobj = new JSONObject();
            // Negative bounds are clamped to zero: start -5 and end 20 send startR "0" and endR
            // "20". The two bounds are never checked against each other.
            jobj.put("startR", Math.max(0, start) + "");
            jobj.put("endR", Math.max(0, end) + "");
            jobj.put("type", type);
            // The boolean goes as the string "1" or "0".
            jobj.put("old", (getOldRank ? 1 : 0) + "");
            return HttpClientUtil.postString(url, "", jobj);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    public String setPvpRank(String type, float addValue) {
        String url = "https://api.rankservice.example/commonpvp/setRank";
        try {
            JSONObject jobj = new JSONObject();
            // String concatenation uses Java's float formatting, so 5f is sent as "5.0" and 0.1f
            // as "0.1".
            jobj.put("value", addValue + "");
            jobj.put("type", type);
            return HttpClientUtil.postString(url, "", jobj);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    public String getPvpRival(String type, String rivalOpenId) {
        String url = "https://api.rankservice.example/commonpvp/getRival";
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("fuid", rivalOpenId);
            jobj.put("type", type);
            return HttpClientUtil.postString(url, "", jobj);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    public String getNearUsers(String type, float selfScore) {
        String url = "https://api.rankservice.example/commonpvp/getNearUsers";
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("value", selfScore + "");
            jobj.put("type", type);
            return HttpClientUtil.postString(url, "", jobj);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }


    /**
     * @return 【rank】 我的排名，如为0则表示无排名
     * <p>
     * 【rank_ext】 我的扩展排名，如为0则表示无排名
     * <p>
     * 【users】 排名返回的用户数据信息数组，其中包含 自己的wid、nickname、iconurl、score、score_ext
     */
    public String setRanks(String rankType, float scoreAdd, float scoreExtAdd, String blackExtRules) {
        String url = "https://api.rankservice.example/ranks/setRanks";
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("rank_type", rankType);
            // A null blackExtRules is dropped from the request, in the same way as a null archive.
            jobj.put("black_ext_rules", blackExtRules);
            jobj.put("score", scoreAdd + "");
            jobj.put("score_ext", scoreExtAdd+"");
            return HttpClientUtil.postString(url, "", jobj);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }


    /**
     * @return 【rank】 我的排名，如为0则表示无排名
     * <p>
     * 【rank_ext】 我的扩展排名，如为0则表示无排名
     * <p>
     * 【users】 排名返回的用户数据信息数组
     */
    public String getRanks(String rankType, int limit, String blackExtRules) {
        String url = "https://api.rankservice.example/ranks/getRanks";
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("rank_type", rankType);
            jobj.put("black_ext_rules", blackExtRules);
            // Unlike the getPvpRank bounds, limit is not clamped: -1 is sent as "-1".
            jobj.put("limit", limit + "");
            return HttpClientUtil.postString(url, "", jobj);

        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }

    }
}
