/*
 * Unity player activity that, on creation, stores itself in a static field, optionally requests
 * permissions itself, starts background work for remote config and network reporting, and after a
 * one-second delay records the launch and sends launch events. It keeps a list of result listeners
 * and hands every onActivityResult to each of them before calling the superclass. The home-key
 * watcher started in DoInit is stopped in onDestroy, and onResume clears the flags set while the
 * app was left.
 */
package com.games.gp.sdks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.HomeWatcher;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.share.OnResultListener;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class SDKMainActivity extends UnityPlayerActivity {
    private Handler mHandler = new Handler();
    /**
     * Set at the start of onCreate and read by the permission callback, the background thread and
     * the delayed runnable, which all run after it is assigned.
     */
    public static  SDKMainActivity mainAct;
    private boolean isBackForHome = false;
    private HomeWatcher mHomeWatcher;

    /**
     * Listeners receive every activity result in insertion order; addActivityResultListener skips
     * duplicates by equals, but the Facebook listener is added in onCreate without that check.
     */
    private ArrayList<OnResultListener> mActivityResultCallbacks=new ArrayList<OnResultListener>();
    /**
     * Read and reset in onResume, so one return to the activity after it is set yields exactly one
     * JoinFBGrop event.
     */
    public static boolean isJumpToFBGroup=false;
    public void addActivityResultListener(OnResultListener listener){
        Logger.e("addActivityResultListener  >>"+listener);
        if (mActivityResultCallbacks.contains(listener))return;
        Logger.e("addActivityResultListener success");
        mActivityResultCallbacks.add(listener);
    }
    public void removeActivityResultListener(OnResultListener listener){
        Logger.e("removeActivityResultListener  >>"+listener);
        mActivityResultCallbacks.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainAct=this;
        // The flag defaults to false when the meta-data is absent, which leaves permission checks
        // to Unity.
        if(Utils.getMetaDataBool(this, "unityplayer.SkipPermissionsDialog",false)){
            Log.e("Unity", "check permission by sdk");
            PermissionUtils.requestMultiPermissions(this, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    // Runs after the request completes, whatever requestCode is; Unity is told
                    // only when storage permission is still missing.
                    if(!PermissionUtils.hasStoragePermission(mainAct)) //refuse
                        UnityHelper.UnitySendMessage("SDKLinkUI", "RefuseStoragePermission", "");
                }
            });
        }
        else{
            Log.e("Unity", "check permission by unity");
        }
        // Catching Error as well keeps onCreate going if the check or the thread start throws one;
        // failures inside the started thread are not caught here.
        try {
            if(DataCenter.isFcm(this)){
                Logger.e("isFcm");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseRemoteConfigManager.initModule();
                    }
                }).start();

            }else{
                Logger.e("not Fcm");

            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        DoInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the network class is only reported as an analytics
                // event.
                Sysgetter.getNetworkClass(mainAct);
            }
        }).start();
        OnResultListener listener= FacebookShareManager.Init(this);
        if (listener!=null)mActivityResultCallbacks.add(listener);
        // Posted to the main thread with a 1000 ms delay; the game counter and first-entry state
        // are updated before isFirstGame is queried.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DataCenter.addGameTimes();
                DataCenter.setFirstEnter();
                if(DataCenter.isFirstGame()){
                    FirebaseAnalystics.Send("FirstLogin","");
                    FacebookShareManager.sendEvent("FirstLogin","");
                    if(Tools.isInstall(AdSDKApi.GetContext(),"com.facebook.katana")){
                        FirebaseAnalystics.Send("fb_IsInstall","");
                    }
                }
                // ReLogin is sent on every launch, including the first, after any FirstLogin
                // events.
                FirebaseAnalystics.Send("ReLogin","");
                FacebookShareManager.sendEvent("ReLogin","");
                ExitPushManager.getInstance().Initialize(mainAct);
                }
        },1000);
        PlatManager.getPlat().initialize(this);
    }

    private void DoInit() {
        Global.gameContext = this;

        Log.e("Unity", "DoInit");

        //app home
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                isBackForHome = true;
                LogCache.flush();
            }

            @Override
            public void onHomeLongPressed() {
                LogCache.flush();
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isJumpToFBGroup){
            FirebaseAnalystics.Send("JoinFBGrop","Back");
        }
        isJumpToFBGroup=false;
        isBackForHome = false;
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate threw before DoInit ran.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // One shared ActivityResultData is built only when listeners exist and is passed with true
        // to each non-null listener, so a listener that changes it affects later ones; super runs
        // afterwards.
        if (mActivityResultCallbacks != null && mActivityResultCallbacks.size() > 0) {
            ActivityResultData  resultData=new ActivityResultData();
            resultData.requestCode=requestCode;
            resultData.resultCode=resultCode;
            resultData.intent=data;
            for(int i=0;i<mActivityResultCallbacks.size();++i){
                OnResultListener callback=mActivityResultCallbacks.get(i);
                if (callback!=null)callback.OnResult(true,resultData);
            }
        }
        super.onActivityResult(requestCode, resultCode,data);
    }
}
