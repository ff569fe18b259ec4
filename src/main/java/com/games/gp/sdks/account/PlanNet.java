/*
 * Sends the SDK's server requests. Each method posts to a fixed HTTPS endpoint through
 * HttpClientUtil.postString and returns the response text when that call returns. Methods that
 * send data build a JSONObject and pass it as the third argument; the second argument is either a
 * name such as "data" or "param" or an empty string. Exceptions are caught and logged, after which
 * some methods return an empty string and others return null, so callers must handle both. The two
 * push methods do nothing unless DataCenter.isFcm is true for the SDK context.
 */
package com.games.gp.sdks.account;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PlanNet extends BaseNet
{

    /**
     * 功能：用于获取每个应用独有的参数
     */
    public String getLogInit()
    {
        String result = "";
        try {
            // No JSON body is sent; only the "data" name is passed.
            result = HttpClientUtil.postString("https://api.sdk.example/bigbear/getLogInit", "data",null);

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return result;
    }

    /**
     * 功能：为了获得应用的充值参数
     * */
    public String getPacksList() {
        String result="";
        try {
            result=HttpClientUtil.postString("https://api.sdk.example/bigbear/getPacksList","param",null);
        }catch (Exception e){
            Logger.printStackTrace(e);
        }
        return result;
    }

    /**
     * 功能：充值请求到服务器
     * */
    public String addRechargeLog(String token,String score){
        String result="";
        JSONObject params=null;
        try {
            params=new JSONObject();
            params.put("token",token);
            params.put("score",score);
            // Token and score are both sent as strings in the JSON body.
            result=HttpClientUtil.postString("https://api.sdk.example/bigbear/addRechargeLog","",params);
        }catch (Exception e){
            Logger.printStackTrace(e);
        }
        return result;
    }

    /**
     * 功能：兑换CDKey
     */
    public String getCDKey(String token,String cdkey)
    {
        String result = "";
        JSONObject jsonData = null;
        try
        {
            jsonData = new JSONObject();
            jsonData.put("token", token);
            jsonData.put("cdkey", cdkey);
            result = HttpClientUtil.postString("https://api.sdk.example/bigbear/getCDKey", "", jsonData);

        } catch (Exception e)
        {
            Logger.printStackTrace(e);
        }
        return result;
    }

    /**
     * 功能：封装的邮件请求
     * */
    public String getMailList(String token){
        try{
            JSONObject post=new JSONObject();
            post.put("token",token);
            // Returns null on failure, unlike the methods above, which return an empty string.
            return HttpClientUtil.postString("https://api.sdk.example/game/getMailList","",post);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：上传排行榜的分数
     * */
    public String uploadRankScore(int score){
        try{
            JSONObject post=new JSONObject();
            // The int score is converted to a string before it is sent.
            post.put("score",""+score);
            return HttpClientUtil.postString("https://api.sdk.example/ranks/setRanks","",post);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：获取排行榜分数
     * */
    public String getRanksData(){
        String result=null;
        try {
            // Both a failure and a null response give null.
            result=HttpClientUtil.postString("https://api.sdk.example/ranks/getRanks","",null);
            return result;

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 功能：上传用户排行信息
     * */
    public String uploadUserRankData(){
        try{
            return HttpClientUtil.postString("https://api.sdk.example/ranks/uploadUserInfo","",null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：获取动态充值档位
     * */
    public String getDynamicChargeConfig(){
        try{
            return HttpClientUtil.postString("https://api.sdk.example/Api/getDynamicChargeConfig","data",null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：消息推送(消息推送需要得到token)
     * */
    public String sendFCMMessage(String title,String content,Date localtime){
        try{
            // Posts only when FCM is enabled and a Firebase instance is available; an empty token
            // returns "" without sending a request.
            if(DataCenter.isFcm(AdSDKApi.GetContext()) && FirebaseInstanceId.getInstance()!=null){
                String token=FirebaseInstanceId.getInstance().getToken();
                if(TextUtils.isEmpty(token)){
                    return "";
                }
                // send_time is formatted in Asia/Shanghai time whatever the device zone is, so an
                // instant at 00:00:00 UTC is sent as 08:00:00 on the same day.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("zh", ""));
                format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                JSONObject json=new JSONObject();
                json.put("token",token);
                json.put("title",title);
                json.put("content",content);
                String sendTime=format.format(localtime);
                json.put("send_time",sendTime);
                return HttpClientUtil.postString("https://api.sdk.example/push/addFcm","",json);
            }else{
                return "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 功能：取消推送帐户
     * */
    public String delPush(String ids){
        String result = "";
        // With FCM disabled this returns "" without a network call.
        if(!DataCenter.isFcm(AdSDKApi.GetContext())){
            return result;
        }
        JSONObject post = null;
        try {
            post = new JSONObject();
            post.put("ids", ids);
            result = HttpClientUtil.postString("https://api.sdk.example/push/rmFcm", "", post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
