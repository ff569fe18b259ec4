/*
 * Lazily created singleton in front of PlanNet: most public methods forward to one shared PlanNet,
 * which is built on first use. It also classifies the current launch by comparing the app id,
 * version code and channel id stored in a private preferences file with the running package, and
 * stores the current values whenever the result is not a normal login.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.ad.AdSDKApi;

import java.util.Date;

public class PlaneBiz
{
    private static PlaneBiz _instance = null;
    private PlaneBiz()
    {

    }

    /**
     * The instance is built on the first call and reused after that.
     */
    public static PlaneBiz getInstance()
    {
        if (_instance == null)
        {
            _instance = new PlaneBiz();
        }
        return _instance;
    }

    /**
     * Public, so callers can replace it; getNet creates a new PlanNet only while the field is
     * null.
     */
    public PlanNet mPlaneNet = null;

    private PlanNet getNet()
    {
        if (null == mPlaneNet)
        {
            mPlaneNet = new PlanNet();
        }
        return mPlaneNet;
    }
    // 用于获取每个应用独有的参数
    public String getLogInit()
    {
        return getNet().getLogInit();
    }

    // 用于获取计费参数
    public String getPacksList()
    {
        return getNet().getPacksList();
    }

    // 用于兑换CDKey
    public String getCDKey(String token,String cdkey)
    {
        return getNet().getCDKey(token,cdkey);
    }

    // 用于充值请求到自己服务器的
    public String addRechargeLog(String token,String score)
    {
        return getNet().addRechargeLog(token,score);
    }

    // 用于上传排行数据
    public String uploadRankScore(int score){
        return getNet().uploadRankScore(score);
    }
    // 用于获取排行数据
    public String getRanksData(){
        return getNet().getRanksData();
    }
    // 用于上传用户排行信息
    public String uploadUserRankData(){
        return getNet().uploadUserRankData();
    }

    public String getDynamicChargeConfig(){
        return getNet().getDynamicChargeConfig();
    }
    ///////////////////////////////////////////推送相关/////////////////////////////////////////////////////////////

    //发送fcm信息
    public String sendFCMMessage(String title,String content,Date localtime){
        return getNet().sendFCMMessage(title,content,localtime);
    }
    //删除推送信息
    public String delPush(String ids){
        return getNet().delPush(ids);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // 登录方式
    private final static int NORMAL_LOGIN_TYPE = 0;           // 正常登录
    private final static int SAME_CHANNELID_UPDATE_TYPE = 1;   // 同一渠道包更新
    private final static int DIFFERENT_CHANNELID_UPDATE_TYPE = 2;// 不同渠道包更新
    private final static int FIRST_LOGIN_TYPE = 3;              //首次登录

    /**
     * Returns 0 for a normal login, 1 for a version change on the same channel, 2 for a channel
     * change and 3 for a first login.
     */
    public int getLoginType()
    {
        int loginType = NORMAL_LOGIN_TYPE;

        try
        {
            Context c = AdSDKApi.GetContext();
            SharedPreferences sp = c.getSharedPreferences("login_type_file", Context.MODE_PRIVATE);
            int appId = sp.getInt("login_appid_key", 0);
            int versionCode = sp.getInt("login_versioncode_key", 0);
            String channelId = sp.getString("login_channelid_key", "");

            int packageVersionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            String packageChannelId = Utils.getChannelId(c);
            // Any stored value still at its default, or a stored app id different from GPSDK's,
            // counts as first login; a fresh install reads appId 0 and gives 3.
            if (appId == 0 || "".equals(channelId) || versionCode == 0 || appId != GPSDK.getAppId())
            {
                loginType = FIRST_LOGIN_TYPE;
            }
            else if (packageChannelId.equals(channelId))
            {
                if (packageVersionCode != versionCode)
                {
                    loginType = SAME_CHANNELID_UPDATE_TYPE;
                }
            }
            else
            {
                loginType = DIFFERENT_CHANNELID_UPDATE_TYPE;
            }

            // Writing the current values back means a second call after an update returns 0.
            if (loginType != NORMAL_LOGIN_TYPE)
            {
                writeSharedPreferences(sp, GPSDK.getAppId(), packageVersionCode, packageChannelId);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return loginType;
    }

    /**
     * Writes all three keys in one editor and commits them synchronously.
     */
    private void writeSharedPreferences(SharedPreferences sp, int appId, int versionCode,String channelId)
    {
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("login_appid_key", appId);
        editor.putInt("login_versioncode_key", versionCode);
        editor.putString("login_channelid_key", channelId);
        editor.commit();        // 提交
    }

    //获取邮件列表
    public String getMailList(String token){
        return getNet().getMailList(token);
    }
}
