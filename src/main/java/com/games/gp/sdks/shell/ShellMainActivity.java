/*
 * A launch activity that either shows the shell screen or hands off straight to the game. onCreate
 * exits early if AdSDKApi already has a context, blocks with a dialog that ends the process when
 * DataCenter asks for Google Play and it is missing, initializes Facebook, stores the advertising
 * id in the background, then shows ShellAdapter's view only while the show limit isn't reached,
 * checkShellData passes and "isShow" is 1. One Handler message, MSG_ENTER_GAME, calls
 * ShellManager.entryGame; it is queued at once when skipping and after the auto-close delay on
 * each resume, and onPause cancels it.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class ShellMainActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy; mHandler, exit and onKeyDown read it, so a message
     * that arrives after destroy does nothing.
     */
    public static ShellMainActivity instance;

    private static final int MSG_ENTER_GAME = 1;

    /**
     * Stays null unless the shell view was built, which onResume checks before calling OnInstall.
     */
    public ShellAdapter adapter;

    /**
     * Set in onDestroy and only written to the log by mHandler.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.e("ShellMainActivity onCreate");

        // The return keeps the rest of onCreate from running on an activity that is already
        // finishing.
        if (AdSDKApi.GetContext()!=null){
            finish();
            return;
        }

        // The dialog can't be dismissed by touch or back, and both buttons end the process, so the
        // shell never shows in this case.
        if(!Utils.isInstallGooglePlay( this ) && DataCenter.requestGooglePlayApp(this)){
        	  AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
              builder.setTitle("Tips");
              builder.setMessage("Require GooglePlay Store!!!");
              builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                      System.exit(0);
                  }
              });
              builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                      System.exit(0);
                  }
              });
              Dialog dialog = builder.create();
              dialog.setCanceledOnTouchOutside(false);
              dialog.setCancelable(false);
              dialog.show();
              return;
        }
        
        try {
            // Initializes only once per process; any exception is swallowed so a failure there
            // doesn't stop the shell.
            if(!FacebookSdk.isInitialized()){
                FacebookSdk.sdkInitialize(this, 1,
                        new FacebookSdk.InitializeCallback() {
                            @Override
                            public void onInitialized() {
                                Log.e("Unity", "facebook onInitialized");
                            }
                        });
            }
        } catch (Exception ex) {

        }
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Same strictly-wider test that ShellAdapter.initView uses for its layout.
        GPSDK.staIshorizontal = (dm.widthPixels>dm.heightPixels);
        
        // requestWindowFeature has to come before setContentView, which this method calls further
        // down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ShellAdapter.OnClick opens "http" links through this context.
        Global.gameContext = this;
        Logger.initLog(this);
        Logger.i("onCreate");

        instance = this;
        DataCenter.InitSp(this);
        Logger.initLog(this);

        getAdvertisingId();

        // ParseNetData stores all three settings from server data; e.g. with show_times 3 and
        // already_show_times_shell 3 the shell is skipped and the game starts.
        int isAllowShowShell = DataCenter.GetIntFromSp("isShow", 1);
        int times = DataCenter.GetIntFromSp("already_show_times_shell", 0);
        if (times >= DataCenter.GetIntFromSp("show_times", 999)) {
            mHandler.sendEmptyMessage(MSG_ENTER_GAME);
            return;
        }

        Logger.i("isAllowShowShell:" + isAllowShowShell);

        // checkShellData also refills the item list that the adapter reads, so it has to run
        // before initView.
        if (ShellManager.checkShellData(this) && isAllowShowShell == 1) {
            Logger.i("begin shell");
            // The counter goes up only when the shell is actually shown.
            DataCenter.SetIntToSp("already_show_times_shell", times + 1);
            AdSDKApi.needSendShellShowLog = true;
            adapter = new ShellAdapter();
            setContentView(adapter.initView(this));
            AdSDKApi.LoadData();
        } else {
            mHandler.sendEmptyMessage(MSG_ENTER_GAME);
        }
    }

    private void getAdvertisingId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call, so it runs on this worker thread; on any failure the id is
                    // only printed and not stored.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String ad_id = adInfo.getId();
                    DataCenter.SetStringToSp("__AdvertisingId__", ad_id);
                    Logger.d("AAID:" + ad_id);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        Logger.i("onDestroy");
        isDestroy = true;
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled here and queued again in onResume, so the auto-close countdown restarts in
        // full each time the activity comes back.
        mHandler.removeMessages(MSG_ENTER_GAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored value is in seconds, e.g. a "cd" of 10 gives 10000 ms; with nothing stored
        // the default is 99999 seconds.
        long askCloseAt = DataCenter.GetIntFromSp("autoCloseTime", 99999) * 1000;
        mHandler.sendEmptyMessageDelayed(MSG_ENTER_GAME, askCloseAt);
        // Back from the store, a game installed meanwhile leaves the shell.
        if (adapter != null) {
            adapter.OnInstall();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ENTER_GAME) {
                Logger.i("isDestroy?"+isDestroy);
                Logger.i("instance?"+instance);
                // A null instance means the activity was destroyed, so no game launch follows.
                if(instance == null){
                    return ;
                }
                ShellManager.entryGame(instance);
            }
        }
    };

    /**
     * ShellManager.entryGame calls this after starting the game; removing the pending message
     * stops a second launch from the timer.
     */
    public static void exit() {
        if (instance != null) {
            instance.mHandler.removeMessages(MSG_ENTER_GAME);
            instance.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so back starts the game instead of just closing the
            // activity.
            ShellManager.entryGame(instance);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
