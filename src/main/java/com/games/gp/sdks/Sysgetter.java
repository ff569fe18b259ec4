/*
 * Static helpers that read display, connectivity, cellular and storage information through the
 * activity returned by AdSDKApi.GetContext(). Most catch exceptions and fall back to a default
 * such as empty metrics, -1, false or "Unknown" instead of throwing. getNetworkClass does not
 * return its result but reports it as a Firebase event named after the connection class.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.analysis.FirebaseAnalystics;

public class Sysgetter {
    /**
     * Every service lookup in this class goes through this activity; when it is null the two
     * manager getters catch the resulting exception and return null.
     */
    private static Activity getAct(){
        return AdSDKApi.GetContext();
    }
    private static WindowManager getWindowMgr(){
        try {
            return (WindowManager) getAct().getSystemService(Context.WINDOW_SERVICE);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    private static ConnectivityManager getConnectivityMgr(){
        try {
            return (ConnectivityManager) getAct().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Returns a fresh DisplayMetrics with zero fields, never null, when the window manager is
     * unavailable or the query fails.
     */
    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            WindowManager wm = getWindowMgr();
            if(wm == null)
                return displayMetrics;
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return displayMetrics;
    }


    /**
     * Returns 1 for Wi-Fi, 2 for any other available connection type, and -1 when there is no
     * manager, no available network or an error.
     */
    public static int getNetType(){
        try{
            ConnectivityManager manager = getConnectivityMgr();
            if(manager == null)
                return -1;
            NetworkInfo info = manager.getActiveNetworkInfo();
            if((info != null) && (info.isAvailable())) {
                int type = info.getType();
                if(type == ConnectivityManager.TYPE_WIFI) //wifi
                    return 1;
                return 2;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * The context is used only for TelephonyManager; a null connectivity manager throws inside the
     * try and yields false. Any cellular type outside the five listed, such as 3G or LTE, also
     * gives false.
     */
    public static boolean is2GNet(Context context){
        try{
            ConnectivityManager manager = getConnectivityMgr();
            NetworkInfo info = manager.getActiveNetworkInfo();
            if ((info != null) && (info.isAvailable())){
                if (info.getType() == manager.TYPE_WIFI) {
                    return false;
                }
                TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = mTelephonyManager.getNetworkType();
                switch (networkType)
                {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return true; //2G
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * netNum is -2 with no manager, -3 with no available network, otherwise the telephony network
     * type, even on Wi-Fi. Example: an LTE connection sends NetTypes_4G with value 13; an unlisted
     * cellular type keeps ret "Unknown" with its type number.
     */
    public static void getNetworkClass(Context context){
        int netNum = -1;
        String ret = "Unknown";
        try {
            ConnectivityManager manager = getConnectivityMgr();
            if (manager == null) {
                ret = "Unknown";
                netNum = -2;
            } else {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if ((info != null) && (info.isAvailable())) {
                    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = mTelephonyManager.getNetworkType();
                    netNum = networkType;
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        ret = "WIFI";
                    }
                    else{
                        switch (networkType) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN: {
                                ret = "2G";
                                break;
                            }
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSPAP: {
                                ret = "3G";
                                break;
                            }
                            case TelephonyManager.NETWORK_TYPE_LTE: {
                                ret = "4G";
                                break;
                            }
                        }
                    }
                } else {
                    ret = "Unknown";
                    netNum = -3;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ret = "Unknown";
        }

        FirebaseAnalystics.Send("NetTypes_"+ret,""+netNum);
    }

    /**
     * True only when an active network exists and reports itself available.
     */
    public static boolean  isNetWorking(){
        try {
            ConnectivityManager manager = getConnectivityMgr();
            if(manager==null)
                return false;
            NetworkInfo info = manager.getActiveNetworkInfo();
            if((info!=null)&&(info.isAvailable()))
                return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Checks only that external storage is in the mounted state.
     */
    public static final boolean hasSdCard(Activity context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With storage mounted and permission granted the path is the external storage root plus "/"
     * plus str; mounted without permission it is the app's external files directory plus str;
     * unmounted gives "". Example: str "a.txt" without permission gives the external files
     * directory followed by /a.txt.
     */
    public static String getSDCardPathOnly(String str){
        return hasSdCard(getAct()) ? ((PermissionUtils.hasStoragePermission(getAct())?Environment.getExternalStorageDirectory().getPath():getAct().getExternalFilesDir("").getPath())+ "/" + str) : "";
    }

    public static String getPath(String str){
        String dataPath = getSDCardPathOnly(str);
        if("".equals(dataPath)){
            // Fallback when external storage is not mounted: the app's internal data directory
            // built from the package name.
            dataPath = "/data/data/"   +getAct().getPackageName() + "/" + str;
        }
        return dataPath;
    }

}
