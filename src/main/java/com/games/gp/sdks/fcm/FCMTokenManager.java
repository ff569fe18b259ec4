/*
 * Uploads the Firebase messaging token to the game's account server, and skips the upload once the
 * stored flag says the current token is already there. sendRegistrationToServer marks the token as
 * not yet uploaded in the app's shared preferences and calls doUploadToken when it has a context
 * and a non-empty uid. doUploadToken fetches a token when none is given, checks the stored flag
 * and DataCenter.isFcm, then posts the token on a background thread and stores whether the server
 * accepted it.
 */
package com.games.gp.sdks.fcm;

import android.content.Context;
import android.util.Log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.UserBiz;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.firebase.iid.FirebaseInstanceId;

public class FCMTokenManager {
    public static void sendRegistrationToServer(Context context, String token) {
        Logger.e("sendRegistrationToServer token = " + token);
        // Clears the flag before any early return, so a later doUploadToken call sends the token
        // when no context or uid is available now; otherwise it is uploaded at once.
        setTokenHasUploaded(context != null ? context : AdSDKApi.GetContext(), false);
        if(context == null) {
            if (AdSDKApi.GetContext() == null) {
                return;
            }
            context = AdSDKApi.GetContext();
        }
        if(context == null) return;
        if("".equals(GPSDK.getUid())) return;
        doUploadToken(context, token);
    }

    /**
     * Static guard shared by all callers; a call made while an upload is in flight returns at once
     * instead of waiting or queueing.
     */
    private static boolean isUploading = false;
    /**
     * Only one upload runs at a time; isUploading is set just before the worker starts and reset in
     * its finally block.
     */
    public static void doUploadToken(final Context context, String _token) {
        if(isUploading) return;
        try {
            if(_token == null || "".equals(_token)) {
                _token = FirebaseInstanceId.getInstance().getToken();
            }
            if(_token == null) return;
            if("".equals(_token)) return;
        } catch (Exception e) {
            return;
        }catch (Error ex) {
            return;
        }

        // A stored 1 means the current token is already on the server. The flag stays 1 until
        // sendRegistrationToServer clears it, and it also reads as 1 when it was never written.
        if(getIsTokenHasUploaded(context)) {
            return;
        }
        if(!DataCenter.isFcm(context)) {
            return;
        }

        final String token = _token;
        isUploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean ok = UserBiz.getInstance(context).onFCMTokenRefresh(token);
                    Log.e("Unity", "FCM Token uplaod :" + ok);
                    // A false result leaves the flag at 0, so the next doUploadToken call tries
                    // again; an exception leaves the flag as it was.
                    setTokenHasUploaded(context, ok);
                } catch (Exception ex) {
                    Log.e("Unity", "Uplaod FCM Token Exception:" + ex.getMessage());
                } finally {
                    isUploading = false;
                }
            }
        }).start();
    }

    private static void setTokenHasUploaded(Context context, boolean updated) {
        if(context == null) return;
        context.getSharedPreferences(context.getPackageName(), 0).edit().putInt("FCM_TOKEN_UPDATED__", updated ? 1 : 0).commit();
    }

    private static boolean getIsTokenHasUploaded(Context context) {
        if(context == null) return false;
        return context.getSharedPreferences(context.getPackageName(), 0).getInt("FCM_TOKEN_UPDATED__" , 1) == 1;
    }
}
