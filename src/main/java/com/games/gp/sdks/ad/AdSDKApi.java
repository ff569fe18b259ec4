/*
 * Acts as the static entry point a Unity game calls for ads, in-house game promotion, consent and
 * VIP flags. initAd runs once and schedules main-thread handler messages that load ad data and
 * send a one-off "shell_show" result. Interstitial, video, native and banner requests each check
 * VIP status, pool data, readiness and pool items through PushPoolManager before posting the show
 * call to AdController on the main looper. Callbacks made by CreateNewAdResultCallback clear
 * DataCenter's playing flags and forward each outcome to a named Unity object. Every show request
 * also reports a status tag to Firebase and Facebook analytics.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.FilterFlag;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushSelectResult;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.exit.ExitMoreDialog;
import com.games.gp.sdks.share.FacebookShareManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class AdSDKApi {
    /**
     * Message code handled by GetHandler; it runs SendShellClickLogDelay, which may post this same
     * code again to retry.
     */
    private static final int MSG_SEND_CLICK_LOG_DELAY = 4;
    /**
     * Message code handled by GetHandler; it runs LoadData, which first removes any other queued
     * copy of this code.
     */
    private static final int MSG_LOAD_DATAS = 6;
    /**
     * Activity given to initAd; GetContext clears it once the activity is destroyed and then falls
     * back to other contexts.
     */
    private static Activity mContext;
    /**
     * Makes initAd run its body only on the first call; nothing in this class resets it.
     */
    private static boolean isInitialized = false;
    public static boolean isSendLog = true;

    /**
     * Cached uid; an empty value means getUid will ask GPSDK again on the next call.
     */
    private static String uid = "";
    /**
     * Promotion entries replaced as a whole by SetInnerPushDatas and read by GetPushData and
     * CallPushEvent.
     */
    private static List<GameShowData> innerPushDatas = new ArrayList<GameShowData>();
    //-------------所有推荐列表-----------------
    public static List<GameShowData> allPushDatas = new ArrayList<GameShowData>();
    /**
     * Tip template and base reward for the app wall, stored as given by setRewardTipTemplate.
     */
    public static String mGMGWallRewardTipFormat = "";
    public static int mGMGWallRwardBasicNum = 0;
    //-------------所有推荐列表-----------------
    private static int curPushDataId = 0;
    /**
     * When true, SendShellClickLogDelay sends one "shell_show" result once a uid is available and
     * then sets this back to false.
     */
    public static boolean needSendShellShowLog = false;
    /**
     * Created lazily by GetHandler on the main looper, so posted runnables and messages run on the
     * UI thread.
     */
    private static Handler mHander = null;


    /**
     * Prefers the stored activity while it is alive, then SDKMainActivity.mainAct, then
     * Global.gameContext cast to Activity.
     */
    public static Activity GetContext() {
        if (mContext != null) {
            try {
                // Activity.isDestroyed exists only from API level 17, so older devices return the
                // stored activity without the check.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (mContext.isDestroyed()) {
                        mContext = null;
                    } else  return  mContext;
                } else return  mContext;
            } catch (Exception ex) {

            } catch (Error err) {

            }
        }
        // Reached when no activity was stored or it was destroyed; the cast fails if
        // Global.gameContext is not an Activity.
        if (SDKMainActivity.mainAct != null) return SDKMainActivity.mainAct;
        else return (Activity)Global.gameContext;
    }

    public static boolean getGDPRStatus() {
        // Defaults to 1, so consent reads as granted until setGDPRStatus stores false.
        int status  = DataCenter.GetIntFromSp("gdpr_status___",1);
        return status == 1;
    }

    public static void setGDPRStatus(boolean isTrue) {
        int status = 0;
        if (isTrue) status = 1;
        DataCenter.SetIntToSp("gdpr_status___",status);
    }

    public static boolean getIsAlreadyGDPR() {
        // Defaults to 0, so this reads false until setIsAlreadyGDPR stores 1; nothing here sets it
        // back to 0.
        int status  = DataCenter.GetIntFromSp("confirm_gdpr_status___",0);
        return status == 1;
    }

    public static void setIsAlreadyGDPR() {
        DataCenter.SetIntToSp("confirm_gdpr_status___",1);
    }

    /**
     * Only the first call stores the activity and schedules startup work; later calls return at
     * once, even with a different activity.
     */
    public static void initAd(Activity mainActivity) {
        if (isInitialized) return;
        isInitialized = true;
        Logger.i("initAd");

        mContext = mainActivity;
        // The delayed post puts the startup work on the main looper queue, so it runs after initAd
        // returns.
        GetHandler().postDelayed(new java.lang.Runnable() {
            @Override
            public void run() {

                // Starts the shell_show attempt first, whether or not ad data is loaded
                // afterwards.
                GetHandler().sendEmptyMessage(MSG_SEND_CLICK_LOG_DELAY);


                //配置文件数据检测
                if (PushPoolManager.checkHasData(PushType.Null)) {
                    // Data for PushType.Null is already present, so the network load is skipped.
                    return;
                }
                GetHandler().sendEmptyMessage(MSG_LOAD_DATAS);
            }
        }, 1);
    }

    private static String getUid() {
        // A non-empty cached uid is returned without calling GPSDK; an empty result is not cached
        // in effect, so the next call asks again.
        if (!"".equals(uid)) {
            return uid;
        }
        uid = GPSDK.getUid();
        Logger.e("uid = " + uid);
        return uid;
    }

    public static void SetInnerPushDatas(List<GameShowData> pushDatas) {
        // A null or empty list leaves the current entries in place instead of clearing them.
        if (pushDatas == null || pushDatas.size() == 0)  return;
        innerPushDatas.clear();
        innerPushDatas.addAll(pushDatas);
    }

    public static void addPushData(GameShowData data) {
        Logger.d("addPushData=>" + data.icon);
        // Appends without any duplicate check, so the same entry added twice shows twice in the
        // app wall list.
        allPushDatas.add(data);
    }

    public static List<GameShowData> getAllPushDatas() {
        // Returns the live list, so changes made by the caller affect canAppWallShow and later
        // readers.
        return allPushDatas;
    }

    /**
     * 设置广告墙奖励提示模板
     * @param tipFormat
     * @param rewardNum
     */
    public static void setRewardTipTemplate(String tipFormat,int rewardNum) {
        Logger.d("setRewardTipTemplate:"+ tipFormat + " , " + rewardNum);
        mGMGWallRewardTipFormat = tipFormat;
        mGMGWallRwardBasicNum = rewardNum;
    }

    /**
     * 获取所有内推数据
     * @param isSingle
     * @return
     */
    public static List<GameShowData> GetPushData(boolean isSingle,int logPos) {
        // Returns null, not an empty list, when no entries were set; GetPushDataJson turns that
        // into "[]".
        if (innerPushDatas == null || innerPushDatas.size() == 0) {
            Logger.i("没有内推数据");
            return null;
        }

        GameShowData curData = null;
        // Logs the request before filtering, so a request counts even if every entry is later
        // filtered out.
        AdLogManager.sendNotAdLog("gp_promote_request",logPos, "");

        List<GameShowData> pushDatas = new ArrayList<GameShowData>();
        List<GameShowData> filterDatas = new ArrayList<>();
        // Keeps only entries whose logo is ready and whose package is not installed on this
        // device; install state is checked again on every call.
        for (int i = 0; i < innerPushDatas.size(); i++) {
            GameShowData data = innerPushDatas.get(i);
            if (data.IsLogoReady) {
                if (Tools.isInstall(GetContext(), data.packageName)) {
                    Logger.i(Tools.getRealPackageName(data.packageName) + " 本机已经安装，不需要推送");
                } else {
                    filterDatas.add(data);
                }
            }
        }

        if(filterDatas.size() == 0) {
            Logger.i("没有可推广的内推数据");
            return null;
        }
        // Worked example: promotable ids [3, 7, 9] and last id 7 returns 9; the next call finds 9
        // last, finds no entry after it and wraps to 3.
        if (isSingle) {
            // 取上次推送数据之后的下一条
            boolean isFoundCur = false;
            for (int i = 0; i < filterDatas.size(); i++) {
                GameShowData data = filterDatas.get(i);

                if (isFoundCur) {
                    curData = data;
                    break;
                } else {
                    // Marks the last returned entry so the loop returns the one after it; if that
                    // id is no longer promotable, nothing is marked.
                    if (data.id == curPushDataId) isFoundCur = true;
                }

            }

            // Handles both the wrap-around case and a last id that was filtered out or never set,
            // by falling back to the first entry.
            if (curData == null && filterDatas.size() > 0) {
                curData = filterDatas.get(0);
            }

            if (curData != null) curPushDataId = curData.id;

            // Single mode still returns a list, holding exactly one entry.
            pushDatas.add(curData);
            return pushDatas;
        } else {
            pushDatas.addAll(filterDatas);
            return pushDatas;
        }
    }

    /**
     * 第一个参数表示是否只返回一条数据
     * @param isSingle
     * @return
     */
    public static String GetPushDataJson(boolean isSingle,int logPos) {
        List<GameShowData> pushDatas = GetPushData(isSingle,logPos);
        JSONArray array = new JSONArray();
        if (pushDatas != null)
        {
            for(int ii= 0; ii < pushDatas.size(); ii++) {
                GameShowData data = pushDatas.get(ii);
                array.put(data.toJson());
            }
        }
        return array.toString();
    }

    public static void SendGamePromotionLog(int logPos,String type) {
        AdLogManager.sendNotAdLog("gp_promote_show",logPos,type);
    }

    /**
     * Looks up the id among all inner entries, not only the promotable ones; an unknown id does
     * nothing and logs nothing.
     */
    public static void CallPushEvent(int id,int logPos) {
        for (int i = 0; i < innerPushDatas.size(); i++) {
            GameShowData data =  innerPushDatas.get(i);
            if (data.id != id) continue;

            // A URL starting with "http" opens in a browser; any other value is treated as a
            // package id and opened as a market link in the com.android.vending app.
            if (data.downloadUrl.startsWith("http")) {
                // 打开浏览器
                Tools.callWebBrowser(Global.gameContext, data.downloadUrl);
                AdLogManager.sendNotAdLog("gp_promote_click",logPos,"web");
            } else {
                Uri uri = Uri.parse("market://details?id=" + data.downloadUrl);
                Tools.startIntent(Global.gameContext, uri, "com.android.vending");
                AdLogManager.sendNotAdLog("gp_promote_click",logPos,"gp");
            }
            break;
        }
    }

    /**
     * Runs on the main thread through MSG_SEND_CLICK_LOG_DELAY and sends nothing unless
     * needSendShellShowLog is set.
     */
    private static void SendShellClickLogDelay() {
        if (!needSendShellShowLog) return;
        // When getUid returns the empty literal, the same message is queued again 5000 ms later,
        // so the check repeats until the uid changes.
        if (getUid() == "") {
            GetHandler().sendEmptyMessageDelayed(MSG_SEND_CLICK_LOG_DELAY,5000);
        } else {
           // Drops any queued retry so the result is not sent a second time.
           GetHandler().removeMessages(MSG_SEND_CLICK_LOG_DELAY);
            if(needSendShellShowLog) {
                new Thread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        // Sent on a new thread rather than on the main thread that runs this
                        // method.
                        ADNet.getInstance().SendAdResult("shell_show", PushType.Null, 0, "");
                    }
                }).start();
            }
            // Cleared after starting the send, so later messages return at the first check until
            // the flag is set again.
            needSendShellShowLog = false;
        }
    }

    /**
     * Runs the network load on a new thread and MobiGame.LoadGameInfo on the calling thread.
     */
    public static void LoadData() {
        Logger.d("===>LoadData<===");
        // Removes a queued MSG_LOAD_DATAS so a direct call and the startup message do not both
        // trigger a load.
        GetHandler().removeMessages(MSG_LOAD_DATAS);
        new Thread(new java.lang.Runnable(){
            @Override
            public void run() {
                AdController.getInstance().loadNetData();
            }
        }).start();
        MobiGame.LoadGameInfo();
    }

    private static void ShowAd(PushAdConfig config) {
        // Interstitials for VIP users end here with OnVIPSkip for the AD type and are never handed
        // to AdController.
        if (IsVip()) {
            if (config.callback != null) config.callback.OnVIPSkip(PushType.AD.value);
            return;
        }
        // Records the type actually shown, which can differ from what the position asked for.
        config.realAdType = PushType.AD;
        GetHandler().postDelayed(new java.lang.Runnable() {

            @Override
            public void run() {
                AdController.getInstance().showAd(config);
            }
        }, 1);
    }

    /**
     * Unlike ShowAd, no VIP check is made here, so videos are shown to VIP users.
     */
    private static void ShowVideo(PushAdConfig config) {
        config.realAdType = PushType.Video;
        GetHandler().postDelayed(new java.lang.Runnable() {

            @Override
            public void run() {
                AdController.getInstance().showVideo(config);
            }
        }, 1);
    }

    /**
     * 设置VIP状态
     * @param isVIP
     */
    public static void SetIsVip(boolean isVIP) {
        // Stored as 1 or 0 in shared preferences, so the flag survives restarts.
        DataCenter.SetIntToSp("is_ad_vip", isVIP ? 1 : 0);
    }

    public static boolean IsVip() {
        // Reads 0 by default, so users are not VIP until SetIsVip(true) is called.
        return DataCenter.GetIntFromSp("is_ad_vip", 0) == 1;
    }

    /**
     * 功能描述：展示广告
     * 参数:
     *  adPos：广告位置，如果是负数就是从视频和插屏的混合广告池取广告，
     *  如果是非负数，则使用该位置的高级设置
     *  callbackName：回调对象名称
     */
    public static void ShowWithCallbackName(final int adPos,final String callbackName) {
        // A non-negative position reports the AD type to Unity and a negative one reports Video,
        // whatever is finally played.
        final PushType type = adPos >= 0 ? PushType.AD : PushType.Video;
        final AdResultCallback itemCallback = CreateNewAdResultCallback(type, callbackName);
        // The callback is built on the calling thread, while the show logic runs later on the main
        // looper.
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                Show(adPos, itemCallback);
            }
        });
    }

    /**
     * 判断某类型广告今天是否有广告可以播放
     * 返回：true，有广告可以播放
     *       false，没有广告可以播放
     */
    public static boolean hasAdType(int pushType) {
        // Converts the int with PushType.Parse and asks the pool whether that type can still play
        // today.
        return PushPoolManager.checkTodayHasAdToPlayForType(PushType.Parse(pushType));
    }

    /**
     * 广告墙是否可以展示
     */
    public static boolean canAppWallShow(){
        // True when the shared list holds any entry, without checking install state as GetPushData
        // does.
        boolean canShow = false;
        List<GameShowData> items = getAllPushDatas();
        if (items != null && items.size() > 0) {
            canShow = true;
        }
        return canShow;
    }

    /**
     * 广告墙展示
     */
    public static void showAppWall(){
        // Builds and shows the dialog on the main looper, so this can be called from any thread.
        GetHandler().post(new java.lang.Runnable(){
            @Override
            public void run() {
                ExitMoreDialog dlg = new ExitMoreDialog(GetContext(), null);
                dlg.show();
                // Sends the analytics event after show returns.
                Analystics.Send("GMGWall","click","");
            }
        });
    }

    public static String getVideoPosInfo() {
        // Returns the video positions that have advanced settings as a JSON array, for example
        // "[1,5]", or "" when the lookup returns null or fails.
        ArrayList<Integer> posArray = PushPoolManager.findAllAdvancePos(PushType.Video);
        if (posArray == null) return "";
        try {
            JSONArray array = new JSONArray();
            for(int ii= 0; ii < posArray.size(); ii++) {
                Integer pos = posArray.get(ii);

                array.put(pos.intValue());
            }
            return array.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Called from every OnSuccess, so interstitial successes count toward the video total too.
     */
    private static void checkIsVideoLiker(){
        try {
            //首日完成3次视频后发送一次VideoLike
            Date curDate = new Date();
            Date firstDate = DataCenter.getFirstEnterTime();
            // Counts as the first day while the gap from first entry is at most 86,400,000 ms (24
            // hours).
            boolean isFirstDay = curDate.getTime() -  firstDate.getTime() <= 24 * 60 * 60 * 1000;

            int successTimes = DataCenter.GetIntFromSp("video_success_times__", 0);
            // The counter grows on every success, including after the first day; it is not reset
            // here.
            successTimes++;
            DataCenter.SetIntToSp("video_success_times__",successTimes);

            // Example: the first and second successes on day one send nothing; the third sends
            // VideoLike once, then the stored send flag blocks repeats. A third success after 24
            // hours sends nothing.
            if (isFirstDay && successTimes >= 3) {
                int isSend = DataCenter.GetIntFromSp("__VideoLike__Send__", 0);
                if (isSend != 1) {
                    DataCenter.SetIntToSp("__VideoLike__Send__",1);

                    FirebaseAnalystics.Send("VideoLike","");
                    FacebookShareManager.sendEvent("VideoLike","");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Each returned callback maps an SDK outcome to a Unity message on callbackName; the payload
     * carries the captured adType value, while pType only decides which playing flag to clear.
     */
    private static AdResultCallback CreateNewAdResultCallback(final PushType adType,final String callbackName){

        return new AdResultCallback() {
            @Override
            public void OnSuccess(int pType) {
                Logger.e("OnSuccess " + pType + ", " + callbackName + ", " + adType);
                // Only AD and Video clear a playing flag; any other pType, such as Banner or
                // Native, leaves both flags as they are.
                if (pType == PushType.AD.value) {//插屏
                    DataCenter.setIsADPlaying(false);
                } else if (pType == PushType.Video.value) {//视频
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", ""+ adType.value);
                //统计
                checkIsVideoLiker();
            }

            @Override
            public void OnVIPSkip(int pType) {
                if (pType == PushType.AD.value) {//插屏
                    DataCenter.setIsADPlaying(false);
                } else if (pType == PushType.Video.value) {//视频
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityHelper.UnitySendMessage(callbackName, "OnVIPSkip", ""+ adType.value);
            }

            @Override
            public void OnFail(int pType) {
                if (pType == PushType.AD.value) {//插屏
                    DataCenter.setIsADPlaying(false);
                } else if (pType == PushType.Video.value) {//视频
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityHelper.UnitySendMessage(callbackName, "OnFail", ""+ adType.value);
            }

            @Override
            public void OnSkip(int pType) {
                if (pType == PushType.AD.value) {//插屏
                    DataCenter.setIsADPlaying(false);
                } else if (pType == PushType.Video.value) {//视频
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityHelper.UnitySendMessage(callbackName, "OnSkip", ""+ adType.value);
            }

            @Override
            public void OnNoData(int pType) {
                if (pType == PushType.AD.value) {//插屏
                    DataCenter.setIsADPlaying(false);
                } else if (pType == PushType.Video.value) {//视频
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityHelper.UnitySendMessage(callbackName, "OnNoData", ""+ adType.value);
            }

            @Override
            public void OnPlaying(int pType) {
                // Leaves the playing flags set, because this reports that another ad of the same
                // type is still playing.
                UnityHelper.UnitySendMessage(callbackName, "OnPlaying", ""+ adType.value);
            }

            @Override
            public void OnLimit(int pType) {
                if (pType == PushType.AD.value) {//插屏
                    DataCenter.setIsADPlaying(false);
                } else if (pType == PushType.Video.value) {//视频
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityHelper.UnitySendMessage(callbackName, "OnLimit", ""+ adType.value);
            }

            @Override
            public void OnCD(float sec, int pType) {
                if (pType == PushType.AD.value) {//插屏
                    DataCenter.setIsADPlaying(false);
                } else if (pType == PushType.Video.value) {//视频
                    DataCenter.setIsVideoPlaying(false);
                }
                // The payload joins type and seconds with an underscore, for example "1_12.5" if
                // the AD value were 1.
                UnityHelper.UnitySendMessage(callbackName, "OnCD", adType.value+"_"+sec);
            }

            @Override
            public void OnGMGWallReward(float rewardNum) {
                // Clears only the video flag; the payload prefix "3" is fixed and does not come
                // from adType.
                DataCenter.setIsVideoPlaying(false);
                UnityHelper.UnitySendMessage(callbackName, "OnGMGWallReward", "3"+"_"+rewardNum);
            }
        };
    }

    /**
     * 功能描述：展示广告
     * 参数:
     *  adPos：广告位置，凡是设置了高级选项，都会优先使用高级选项的设置
     *
     *         如果是负数就是从视频和插屏的混合广告池取广告，
     *         而混合广告池只会选择符合条件的  视频或插屏广告
     *
     * 请注意日志 (GP) $位置$ [$使用的配置表类型$, $使用的广告类型$, $使用的渠道$, $该渠道今日已播放次数$/$该渠道设置的单日最大播放上限$, $日志描述$]
     */
    public static void Show(int adPos,final AdResultCallback callback) {
        // Any exception during selection is printed and swallowed, so the caller gets no callback
        // in that case.
        try {
            doShowLogic(adPos, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs in stages: VIP and advanced-settings checks set a flag and type, the pool search picks
     * an item, a same-type-playing check can override, then the flag chooses the callback, status
     * tag and show call before the toast and analytics.
     */
    private static void doShowLogic(int adPos, final AdResultCallback callback) {
        Logger.e("游戏请求在位置[" + adPos + "] 展示广告");
        // The callback type follows the sign of adPos, not the type finally chosen.
        final int pushType = adPos >= 0 ? PushType.AD.value : PushType.Video.value;
        FilterFlag flag = FilterFlag.可以展示广告;
        PushType suitableType = PushType.Null;
        ChannelType suitableChannel = ChannelType.Null;
        PushSelectResult result = null;
        ADAdvanceConfig advanceConfig = null;
        // VIP blocks only non-negative positions; negative positions go through the normal checks
        // and can still show.
        if (IsVip() && adPos >= 0) {
            flag = FilterFlag.VIP用户;
        } else {
            //1.根据广告位置Id，找配置数据，判断能否展示
            advanceConfig = PushPoolManager.findAdvanceConfig(adPos);
            Logger.e("位置(" + adPos + ") 的高级选项配置为: " + advanceConfig);
            // With no advanced settings, a non-negative position fails as "no_advance", while a
            // negative one falls back to Video and keeps the show-allowed flag.
            if (advanceConfig == ADAdvanceConfig.NOT_FOUND) {
                if (adPos >= 0) {
                    flag = FilterFlag.缺少高级选项配置;
                    suitableType = PushType.Null;
                } else {
                    suitableType = PushType.Video;
                }
            } else {
                suitableType = advanceConfig.getPushType();
                suitableChannel = advanceConfig.getSignChannel();
                // A limit of 0 or less means no per-position daily cap; example: limit 3 with 3
                // plays today gives "limit".
                if (advanceConfig.maxPlayTimeOneDay > 0 && PushController.getAdPlayedTimesToDayAtPosition(adPos) >= advanceConfig.maxPlayTimeOneDay) {
                    flag = FilterFlag.达到播放上限;
                } else {
                    //接下来： 1.视频和插屏CD计算
                    if (suitableType == PushType.AD) {
                        // The cooldown applies only to negative positions whose settings enable
                        // it; non-negative AD positions skip straight to the rate check.
                        if (adPos < 0 && advanceConfig.useCd && PushController.getNextRevert2AdTimeRemain() > 0) {
                            flag = FilterFlag.在CD等待中;
                        } else {
                            // Draws 0 to 999 against mPushRate as a rate in thousandths; example:
                            // mPushRate 300 passes on 0 to 299 and skips on 300 to 999, about 30
                            // percent shown.
                            int random = new Random().nextInt(1000);
                            if (random >= advanceConfig.mPushRate) {
                                flag = FilterFlag.概率跳过;
                            }
                        }
                    }
                    if (flag == FilterFlag.可以展示广告) {  //检查渠道和广告类型是否可用
                        // A named channel that cannot play is dropped, and the type falls back to
                        // the position's default.
                        if (suitableChannel != ChannelType.Null && !PushPoolManager.checkChannelCanPlay(suitableChannel, suitableType)) {
                            Logger.d("在位置(" + adPos + ") 希望播放[" + advanceConfig.getSignChannel() + ", " + advanceConfig.getPushType() + "]，但是没有准备好，按正常逻辑执行");
                            //这个渠道还没有准备好，走正常逻辑
                            suitableChannel = ChannelType.Null;
                            suitableType = adPos >= 0 ? PushType.AD : PushType.Video;
                        }
                        // If the chosen type has nothing ready, the position's default type is
                        // used instead.
                        if (!PushPoolManager.checkIsPushTypeHasReady(suitableType)) {
                            suitableType = adPos >= 0 ? PushType.AD : PushType.Video;
                            Logger.e("在位置 " + adPos + " [" + suitableType + "] 类型广告没有准备好，重置为游戏默认广告类型");
                        }
                        // Without pool data for the type, the flag becomes "no_data" and the type
                        // is cleared.
                        if (!PushPoolManager.checkHasData(suitableType)) {
                            flag = FilterFlag.无广告配置数据;
                            suitableType = PushType.Null;
                        }
                    }
                }
            }
        }

        Logger.e("位置(" + adPos + ")在高级选项检测后 [" + suitableType + ", " + suitableChannel + ", " + flag + "]");
        // Set only when an empty video request is served from the AD pool; it blocks
        // convert-success marking and selects the "swith_screenad" tag.
        boolean isAutoSwitchToAD = false;
        // The pool is only searched when the daily limit was not hit, the slot is not in its
        // cooldown and the rate did not skip it. It is also searched when every earlier check
        // passed, or for a video slot whatever the earlier flag was. So a video request blocked by
        // data or readiness still gets a second chance from the pool.
        if (flag != FilterFlag.达到播放上限 && flag != FilterFlag.在CD等待中 && flag != FilterFlag.概率跳过 && (flag == FilterFlag.可以展示广告 || adPos < 0)) {//高级配置会重新选择是否从广告池取广告
            result = PushPoolManager.findNextPushItem(suitableType, suitableChannel);
            // Only a negative position may switch to the AD pool, and only when PushController
            // allows it; otherwise the user sees a toast and the flag becomes "no_ready".
            if (result.mPushItem == null && adPos < 0) {
                if (PushController.canAutoConvertVideoToAD()) {
                    result = PushPoolManager.findNextPushItem(PushType.AD, ChannelType.Null);
                    if (result.mPushItem != null) {
                        isAutoSwitchToAD = true;
                        suitableType = PushType.AD;
                    }
                } else {
                    GPSDK.showToastT("The AD is in preparation");
                    flag = FilterFlag.没有准备好的广告;
                }
            }
            // 不能自动转为插屏时保留当前的广告类型
            if (flag != FilterFlag.没有准备好的广告) {
                // A found item resets the flag to show-allowed, which also replaces "no_data" for
                // a video position.
                if (result.mPushItem != null) {
                    flag = FilterFlag.可以展示广告;
                } else {
                    flag = FilterFlag.没有准备好的广告;
                    suitableType = PushType.Null;
                }
            }
        }

        // Runs last, so it overrides earlier results; the playing flags it reads are cleared again
        // by the callback outcomes.
        if (suitableType != PushType.Null) {
            //最后检测非游戏请求，同类型广告播放的优先级
            if (suitableType == PushType.AD && DataCenter.getIsADPlaying()) {
                flag = FilterFlag.有同类型广告在播放中;
                suitableType = PushType.Null;
            } else if (suitableType == PushType.Video && DataCenter.getIsVideoPlaying()) {
                suitableType = PushType.Null;
                flag = FilterFlag.有同类型广告在播放中;
            }
        }

        Logger.e("位置(" + adPos + ")最后筛选结果为 [" + suitableType + ", " + suitableChannel + ", " + flag + "]");
        // Each flag maps to one tag and one callback; the callback type is pushType, not the final
        // type.
        String statusTag = "";
        if (flag == FilterFlag.VIP用户) { //VIP状态
            statusTag = "vip";
            if (callback != null) callback.OnVIPSkip(pushType);
        } else if (flag == FilterFlag.缺少高级选项配置) {
            statusTag = "no_advance";
            if (callback != null) callback.OnFail(pushType);
        } else if (flag == FilterFlag.概率跳过) {
            statusTag = "no_rate";
            if (callback != null) callback.OnFail(pushType);
        } else if (flag == FilterFlag.无广告配置数据) {
            statusTag = "no_data";
            if (callback != null) callback.OnFail(pushType);
        } else if (flag == FilterFlag.没有准备好的广告) {
            statusTag = "no_ready";
            if (callback != null) callback.OnFail(pushType);
        } else if (flag == FilterFlag.在CD等待中) {
            statusTag = "cding";
            // Passes the remaining cooldown from PushController divided by 1000.
            if (callback != null) callback.OnCD(PushController.getNextRevert2AdTimeRemain() / 1000, pushType);
        } else if (flag == FilterFlag.有同类型广告在播放中) {
            statusTag = "playing";
            if (callback != null) callback.OnPlaying(pushType);
        } else if (flag == FilterFlag.达到播放上限) {
            statusTag = "limit";
            if (callback != null) callback.OnLimit(pushType);
        } else if (flag == FilterFlag.可以展示广告) {
            statusTag = "play";
            PushAdConfig showConfig = new PushAdConfig();
            showConfig.callback = callback;
            showConfig.position = adPos;
            showConfig.mItem = result.mPushItem;
            // Marks the advanced settings as converted only when they name a real type or channel
            // and the item matches every one they name; auto-switched requests are never marked.
            if (!isAutoSwitchToAD && advanceConfig != null && (advanceConfig.getRealPushType() != PushType.Null || advanceConfig.getRealSignChannel() != ChannelType.Null)) {
                if ((advanceConfig.getRealPushType() == PushType.Null || advanceConfig.getRealPushType() == showConfig.mItem.mUnitType) && (advanceConfig.getRealSignChannel() == ChannelType.Null || advanceConfig.getRealSignChannel() == showConfig.mItem.mChannel)) {
                    advanceConfig.setConvertSuccess();
                }
            }
            // Routes by the item's own unit type, not by suitableType, so an item's type decides
            // between ShowAd and ShowVideo.
            if (showConfig.mItem.mUnitType == PushType.AD) { //对插屏的播放
                ShowAd(showConfig);
                if (isAutoSwitchToAD) {
                    statusTag = "swith_screenad"; // 视频切换到插屏广告播放中
                    PushController.setLastVideoAutoConvertToADTime();
                } else if (adPos < 0 && showConfig.mItem.mPoolType == PushType.AD) {
                    statusTag = "swith_screenad"; // 视频切换到插屏广告播放中
                    PushController.setLastVideoToAdTime();
                }
            } else { //对视频的播放
                ShowVideo(showConfig);
                // An interstitial request served by an item from the Video pool is tagged
                // "swith_videoad".
                if (adPos >= 0 && showConfig.mItem.mPoolType == PushType.Video) {
                    statusTag = "swith_videoad";
                }
            }
        }

        if (result != null && result.mPushItem != null) {
            // Example toast text: "(GP) -1 [Video, Video, <channel>, 2/5, play]" shows plays today
            // against the item's daily maximum.
            Utils.tryShowTestToast("(GP) " + adPos + " [" +
                    result.mPushItem.mPoolType + ", " +
                    result.mPushItem.mUnitType + ", " +
                    result.mPushItem.mChannel + ", " +
                    PushController.getPushItemAlreadyPlayTimesToday(result.mPushItem) + "/" + result.mPushItem.mUnitMaxTimeOneDay + ", " +
                    statusTag + "]");
        } else {
            Utils.tryShowTestToast("(GP) " + adPos + " 请求广告[" + statusTag + "]");
        }

        // Position 0 skips both analytics events, though the toast above is still shown.
        if(adPos == 0)
            return;
        // Event names read "ScreenAdRequest" or "VideoRequest", with the status tag as the value.
        FirebaseAnalystics.Send((adPos >= 0 ? "ScreenAd" : "Video") + "Request", statusTag);
        FacebookShareManager.sendEvent((adPos >= 0 ? "ScreenAd" : "Video") + "Request", statusTag);
    }

    /**
     * 功能描述：展示原生广告，pos 参数不使用
     */
    public static void ShowNative(int pos,int sx,int sy,int height,int bgColor,String callbackName) {
        // Drops pos and delegates to the overload without it.
        ShowNative(sx,sy,height,bgColor,callbackName);
    }

    /**
     * Checks VIP, then data, then readiness, then a pool item; the finally block reports the tag
     * on every path, including early returns.
     */
    public static void ShowNative(int sx,int sy,int height,int bgColor,String callbackName) {
        PushType type = PushType.Native;
        AdResultCallback itemCallback = CreateNewAdResultCallback(type, callbackName);

        Logger.e("ShowNative>>>"+sx+", "+sy+", "+height);
        // 出现异常时按 play 上报
        String statusTag = "play";
        try {
            if (IsVip()) {
                if (itemCallback != null) itemCallback.OnVIPSkip(type.value);
                statusTag = "vip";
                return;
            }
            if(!PushPoolManager.checkHasData(type)) {
                if (itemCallback != null) itemCallback.OnFail(type.value);
                statusTag = "no_data";
                return;
            }
            if (!PushPoolManager.checkIsPushTypeHasReady(PushType.Native)) {
                if (itemCallback != null) itemCallback.OnFail(type.value);
                statusTag = "no_ready";
                return;
            }

            PushSelectResult result = PushPoolManager.findNextPushItem(type, ChannelType.Null);
            if (result.mPushItem != null) {
                final PushAdConfig config = new PushAdConfig();
                config.callback = itemCallback;
                // Native shows use the fixed position -10000 instead of a game position.
                config.position = -10000;
                config.bgColor = bgColor;
                config.xOfLeftBottom = sx;
                config.yOfLeftBottom = sy;
                config.height = height;
                config.realAdType = type;
                config.mItem = result.mPushItem;
                // Posted to the main looper, so AdController shows the view after this method has
                // returned.
                GetHandler().postDelayed(new java.lang.Runnable(){
                    @Override
                    public void run() {
                        AdController.getInstance().showNative(config);
                    }
                }, 1);
                statusTag = "play";
            } else {
                if (itemCallback != null) itemCallback.OnFail(type.value);
                statusTag = "no_ready";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FirebaseAnalystics.Send("NativeRequest",statusTag);
            FacebookShareManager.sendEvent("NativeRequest",statusTag);
            Utils.tryShowTestToast("(GP) 请求原生广告["+statusTag+"]");
        }
    }

    public static void HideNative() {
        NativeManager.HideNative();
    }


    /**
     * 展示Banner广告
     *
     * @param showOnTop bannerPos
     */
    public static void ShowBanner(int showOnTop,boolean isCut,String callbackName) {
        // Passes an empty color, which the private overload turns into white.
        ShowBanner(showOnTop,"",isCut,callbackName);
    }

    /**
     * 展示Banner广告
     *
     * banner颜色 为可选参数，类型为string类型如果不填则为白色，示例“#FFFF0000”
     *
     * @param showOnTop bannerPos
     * @param bgColor 和html一样的格式如"#FFFF0000"，也支持"0x"开头
     */
    public static void ShowBanner(int showOnTop,String bgColor,final boolean isCut,String callbackName) {
        // The Unity payload carries the Banner type value whatever pType the checks below report.
        AdResultCallback itemCallback = CreateNewAdResultCallback(PushType.Banner, callbackName);
        ShowBanner(showOnTop,bgColor,isCut,itemCallback);
    }

    private static void ShowBanner(int showOnTop,String bgColor,final boolean isCut,AdResultCallback itemCallback) {
        // 出现异常时按 play 上报
        String statusTag = "play";
        try {
            if (IsVip()) {
                Logger.d("check is vip");
                if (itemCallback != null) itemCallback.OnVIPSkip(PushType.Banner.value);
                statusTag = "vip";
                return;
            }
            if(!PushPoolManager.checkHasData(PushType.Banner)) {
                Logger.d("check has no data");
                // Missing data reports OnNoData here, unlike ShowNative, which reports OnFail.
                if (itemCallback != null) itemCallback.OnNoData(PushType.Banner.value);
                statusTag = "no_data";
                return;
            }
            if (!PushPoolManager.checkIsPushTypeHasReady(PushType.Banner)) {
                Logger.d("check has no ready");
                // The Native value only affects which playing flag the callback clears, and Native
                // clears neither.
                if (itemCallback != null) itemCallback.OnFail(PushType.Native.value);
                statusTag = "no_ready";
                return;
            }

            final PushSelectResult result = PushPoolManager.findNextPushItem(PushType.Banner, ChannelType.Null);
            if (result.mPushItem != null) {
                final PushAdConfig config = new PushAdConfig();
                config.callback = itemCallback;
                // The position field carries showOnTop for banners.
                config.position = showOnTop;
                config.realAdType = PushType.Banner;
                // The flag field carries isCut through to AdController.
                config.flag = isCut;
                if(bgColor != null && !TextUtils.isEmpty(bgColor)) {
                    try {
                        // A "0x" prefix becomes "#", so "0xFFFF0000" parses as "#FFFF0000"; a
                        // string parseColor rejects falls back to white.
                        config.bgColor = Color.parseColor(bgColor.startsWith("0x") ? "#" + bgColor.substring(2) : bgColor);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        config.bgColor = Color.WHITE;
                    }
                } else {
                    config.bgColor = Color.WHITE;
                }
                Log.i("Unity","bgColor="+config.bgColor);
                config.mItem = result.mPushItem;
                GetHandler().postDelayed(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        AdController.getInstance().showBanner(config);
                    }
                }, 1);
                statusTag = "play";
            } else {
                Logger.d("check has no push item");
                if (itemCallback != null) itemCallback.OnFail(PushType.Native.value);
                statusTag = "no_ready";
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FirebaseAnalystics.Send("BannerRequest",statusTag);
            FacebookShareManager.sendEvent("BannerRequest",statusTag);
            Utils.tryShowTestToast("(GP) 请求Banner广告["+statusTag+"]");
        }
    }

    public static void HideBanner() {
        BannerManager.HideBanner();
    }

    public static void ResumeBanner() {
        BannerManager.ResumeBanner();
    }

    public static boolean HasBannerShow() {
        return BannerManager.isBannerShown();
    }

    /**
     * 功能描述：是否达到播放次数限制
     * 参数:

     * adPosition 广告位置
     *  忽略
     * adPType 广告类型
     * 返回值:
     *  bool  true 已经达到播放次数限制  false 还可以播放
     */
    public static boolean isLimit(int adPosition,int adPType) {
        // The position is ignored; the result is the opposite of hasAdType for the same type.
        return !PushPoolManager.checkTodayHasAdToPlayForType(PushType.Parse(adPType));
    }

    /**
     * 功能描述：是否有视频可以播放，结果通过 OnResult 回调
     * 参数:
     * 返回值:
     *  1 有
     *  0 无
     */
    public static void isVideoReadyT(String callbackName) {
        final String callObjName = callbackName;
        Logger.e("call isVideoAdReadyT:"+callbackName);
        // Runs on the main looper and answers through OnResult, so the result arrives
        // asynchronously.
        GetHandler().post(new java.lang.Runnable() {

            @Override
            public void run() {
                try{
                    Logger.e("call isVideoAdReady");
                    boolean isReady = false;
                    // Asks the video pool for any channel, with no VIP, position, limit or playing
                    // checks.
                    PushSelectResult result = PushPoolManager.findNextPushItem(PushType.Video, ChannelType.Null);
                    if (result != null && result.mPushItem != null) {
                        isReady = true;
                    }
                    Logger.e("游戏检测是否可以立即展示广告："+isReady);
                    String isOk = isReady?"1":"0";
                    UnityHelper.UnitySendMessage(callObjName, "OnResult", isOk);
                    Utils.tryShowTestToast("(GP) 请求是否有准备好的视频:"+isReady);
                }catch(Exception ex){
                    ex.printStackTrace();
                    // Any exception answers "0", so the Unity object always gets a reply once the
                    // runnable runs.
                    UnityHelper.UnitySendMessage(callObjName, "OnResult", "0");
                }
            }
        });
    }

    /**
     * 功能描述：指定位置是否可以展示广告，结果通过 OnResult 回调
     * 参数:

     * 返回值:
     *  string-int         1 有
     *                     0 无
     */
    public static void isAdReadyT(final int adPosition,String callbackName) {
        final String callObjName = callbackName;
        Logger.e("游戏请求在位置["+adPosition+"] 展示广告");
         GetHandler().post(new java.lang.Runnable() {
            @Override
            public void run() {
                try{
                    FilterFlag flag = FilterFlag.可以展示广告;
                    PushType suitableType = PushType.Null;
                    ChannelType suitableChannel = ChannelType.Null;
                    // Unlike doShowLogic, VIP blocks every position here, including negative ones.
                    if (IsVip()) {
                        flag = FilterFlag.VIP用户;
                    } else {
                        ADAdvanceConfig advanceConfig = PushPoolManager.findAdvanceConfig(adPosition);
                        Logger.e("位置(" + adPosition + ") 的高级选项配置为: " + advanceConfig);
                        // Missing settings give "0" for negative positions too, while doShowLogic
                        // falls back to Video for them.
                        if (advanceConfig == ADAdvanceConfig.NOT_FOUND) {
                            flag = FilterFlag.缺少高级选项配置;
                            suitableType = PushType.Null;
                        } else {
                            suitableType = advanceConfig.getPushType();
                            suitableChannel = advanceConfig.getSignChannel();
                            if (advanceConfig.maxPlayTimeOneDay > 0 && PushController.getAdPlayedTimesToDayAtPosition(adPosition) >= advanceConfig.maxPlayTimeOneDay) {
                                flag = FilterFlag.达到播放上限;
                            } else {
                                if (suitableChannel != ChannelType.Null  && !PushPoolManager.checkChannelCanPlay(suitableChannel,suitableType)) {
                                    Logger.d("在位置(" + adPosition + ") 希望播放[" + advanceConfig.getSignChannel() + ", " + advanceConfig.getPushType() + "]，但是没有准备好，按正常逻辑执行");
                                    //这个渠道还没有准备好，走正常逻辑
                                    suitableChannel = ChannelType.Null;
                                    suitableType = adPosition >= 0 ?  PushType.AD : PushType.Video;
                                }
                                if (!PushPoolManager.checkIsPushTypeHasReady(suitableType)) {
                                    suitableType = adPosition >= 0 ?  PushType.AD : PushType.Video;
                                    Logger.e("在位置 " + adPosition + " [" + suitableType + "] 类型广告没有准备好，重置为游戏默认广告类型");
                                }
                                if (!PushPoolManager.checkHasData(suitableType)) {
                                    flag = FilterFlag.无广告配置数据;
                                    suitableType = PushType.Null;
                                }
                            }
                        }
                    }
                    // Answers "1" only when every check kept the show-allowed flag.
                    UnityHelper.UnitySendMessage(callObjName, "OnResult", flag == FilterFlag.可以展示广告 ?"1":"0");
                    Utils.tryShowTestToast("(GP) 请求是否有准备好的插屏:"+(flag == FilterFlag.可以展示广告));
                }catch(Exception ex){
                    UnityHelper.UnitySendMessage(callObjName, "OnResult", "0");
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void logMessage(String msg) {
        Logger.e(msg);
    }

    public static int getBannerHeight() {
        Logger.e("getBannerHeight: "+BannerManager.isBannerShown+", "+BannerManager.bannerHeight);
        // Returns 0 while no banner is shown, whatever height BannerManager last stored.
        if (!BannerManager.isBannerShown) return 0;
        return BannerManager.bannerHeight;
    }


    /**
     * Creates the handler on first use on the main looper; its handleMessage dispatches the two
     * message codes and ignores all others.
     */
    private static Handler GetHandler() {
        if (mHander == null) {
            mHander = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case MSG_SEND_CLICK_LOG_DELAY:
                            SendShellClickLogDelay();
                            break;
                        case MSG_LOAD_DATAS:
                            LoadData();
                            break;
                        default:
                            break;
                    }
                    // Calls the base handler after the dispatch.
                    super.handleMessage(message);
                }
            };
        }
        return mHander;
    }
}
