/*
 * Wraps the Facebook SDK for the game: app-event logging, link and photo sharing, Messenger image
 * sharing, friend lists, login with a cached profile, opening a page in the Facebook app, and game
 * requests. `Init` stores the host activity and returns a listener that must be fed the host's
 * activity results. That listener forwards each result to the callback managers that dialogs and
 * login register on, then drops them. `share` and login read `mActivity`, so `Init` has to run
 * first. Results go back through `OnShareResult`, `_Callback` or Unity messages, and the user's
 * profile is fetched once and kept in `selfInfo`.
 */
package com.games.gp.sdks.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.games.gp.sdks.ActivityResultData;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShareManager {

    /**
     * Host activity recorded by `Init`; the share dialog, SDK initialisation and login all use it,
     * and it stays null until `Init` runs.
     */
    private static Activity mActivity;
    /**
     * Request code passed to the Messenger share call.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 8911;
    /**
     * Request code under which the share dialog registers its callback, so a forwarded result with
     * this code reaches `facebookCallback`.
     */
    private static final int SHARE_REQUEST_CODE = 8901;

    /**
     * Built on first use by `getFBLogger` and then reused by every event method.
     */
    private static AppEventsLogger mFBLogger;
    /**
     * Shared by the share dialog and login: created by `getFbCallback` and set to null by `Init`'s
     * listener after it forwards one activity result, so the next flow gets a new manager.
     */
    private static CallbackManager mFbCB;
    /**
     * Non-null only while a game request dialog waits for its result; cleared by `Init`'s listener
     * or by any of the dialog's three result callbacks.
     */
    private static CallbackManager mGameRequest;
    /**
     * Set to true when a login grants "publish_actions"; nothing in this class sets it back to
     * false.
     */
    private static boolean isGrantedFacebookPublishActions;
    /**
     * Replaced on every `share` call, so the callback registered with the dialog always answers
     * the latest caller.
     */
    private static FacebookCallback<Sharer.Result> facebookCallback;
    /**
     * The `Class.forName` probe finds out whether the Facebook SDK is on the classpath; when it is
     * missing the caller gets null and no result forwarding ever happens.
     */
    public static OnResultListener Init(final Activity ac)
    {
        mActivity = ac;
        try {
            Class.forName("com.facebook.FacebookSdk");
        } catch (Exception e) {
            Logger.d("当前sdk不支持facebook分享");
            return null;
        }
        OnResultListener listener= new OnResultListener()
        {
            @Override
            public void OnResult(boolean success, Object data)
            {

                // Only an `ActivityResultData` payload carries the request code, result code and
                // intent the managers need; any other payload is ignored.
                if (data == null || !(data instanceof ActivityResultData))
                {
                    return;
                }
                ActivityResultData res = (ActivityResultData) data;
                if(res==null)
                {
                    return;
                }
                // Both managers may be handed the same result; each SDK callback manager acts only
                // on the request codes its dialogs registered.
                if(mGameRequest!=null)
                {
                    mGameRequest.onActivityResult(res.requestCode,res.resultCode,res.intent);
                    // Dropping the manager after one delivery keeps a later result from reaching a
                    // finished dialog; the next game request creates a new one.
                    mGameRequest=null;
                }
                if(mFbCB!=null)
                {
                    mFbCB.onActivityResult(res.requestCode,res.resultCode,res.intent);
                    mFbCB=null;
                }
            }
        };


        return listener;
    }

    /**
     * The logger is built from the context `AdSDKApi` returns, not from `mActivity`.
     */
    private static AppEventsLogger getFBLogger()
    {
        if (mFBLogger == null)
            mFBLogger = AppEventsLogger.newLogger(AdSDKApi.GetContext());
        return mFBLogger;
    }

    /**
     * Amounts of zero or below are dropped; otherwise the float is widened to double and logged as
     * a purchase in USD, with logging errors printed rather than thrown.
     */
    public static void logPurchaseEvent(float val) {
        if (val <= 0)
            return;
        try {
            getFBLogger().logPurchase(BigDecimal.valueOf(val), Currency.getInstance("USD"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The price becomes the event's value to sum, and the order id and currency go in as
     * parameters. There is no try block, so an exception from the logger reaches the caller.
     */
    public static void logSubscribeEvent(String orderID, double price) {
        Bundle bund = new Bundle();
        bund.putString("fb_order_id", orderID);
        bund.putString("fb_currency", "USD");

        getFBLogger().logEvent("Subscribe", price, bund);
    }


    static public void sendFBValueEvent(String eventName, double valueToSum) {
        try {
            Logger.i("sendFBValueEvent:"+eventName+" ==> " + valueToSum);
            getFBLogger().logEvent(eventName,valueToSum);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * With null or empty `data` the bare event is logged. Otherwise every top-level JSON key
     * becomes a string parameter, e.g. {"level":3,"mode":"hard"} gives level="3" and mode="hard".
     * Invalid JSON is printed, and the event is still logged with an empty bundle.
     */
    static public void sendEvent(String eventName, String data) {
        Logger.i("sendEvent:"+eventName+" ==> " + data);
        if (TextUtils.isEmpty(data))
        {
            try {
                getFBLogger().logEvent(eventName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        Bundle b = new Bundle();
        try {
            JSONObject obj= new JSONObject(data);
            Iterator<String> keys= obj.keys();
            for(;keys.hasNext();)
            {
                String k=keys.next();
                String v=obj.optString(k);
                b.putString(k,v);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            getFBLogger().logEvent(eventName, b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * `config` picks the content: empty gives a store link with a fixed quote, "dynmic" gives a
     * link built from the app id and current time, and anything else is taken as a local image
     * path. Every outcome, including a missing SDK, ends in exactly one callback.
     */
    public static void share(String config,final OnShareResult callback)
    {
        try {
            Class.forName("com.facebook.FacebookSdk");
        } catch (Exception e) {
            Logger.d("当前sdk不支持facebook分享");
            if(callback!=null)
                callback.OnFailed("fail");
            return;
        }
        Logger.i("imagePath:"+config);
        try {
            // The SDK is initialised on demand with `mActivity`; errors here are swallowed and the
            // share still goes ahead.
            if (!FacebookSdk.isInitialized())
                FacebookSdk.sdkInitialize(mActivity, 1, new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        Logger.e("onInitialized");
                    }
                });

        }catch(Exception e)
        {
            // initialization failures are ignored
        }

        // A new share callback on each call, so each caller's OnShareResult gets its own answer.
        {
            facebookCallback= new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                    Log.e("Unity", "onCancel");
                    if(callback!=null)
                        callback.OnFailed("cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("Unity", "onError "+error.getMessage());
                    if(callback!=null)
                        callback.OnFailed("fail");
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.e("Unity", "onSuccess");
                    if(callback!=null)
                        callback.OnSuccess("");
                }
            };
        }

        ShareDialog shareDialog;
        ShareContent shareContent=null;
        // If the dialog cannot show link content, `shareContent` stays null and the caller gets
        // "fail" below.
        if( TextUtils.isEmpty(config) ||"dynmic".equals(config))
        {

            if(ShareDialog.canShow(ShareLinkContent.class)) {
                if(TextUtils.isEmpty(config)) {
                    // Store page for this app's package, with a referrer parameter appended.
                    String tmpAppstoreUrl = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                    tmpAppstoreUrl += "&referrer=utm_source%3DFB";
                    shareContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(tmpAppstoreUrl))
                            .setQuote("Top 10 New Games,Free Download today!")
                            .build();
                } else{
                    // The millisecond timestamp makes each generated link differ from the one
                    // before.
                    String tmpAppstoreUrl = "http://api.share-host.example/Fbshare?app_id="+ GPSDK.getAppId()+"&time="+System.currentTimeMillis();
                    ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri
                            .parse(tmpAppstoreUrl)).build();
                    shareContent=content;
                }
            }

        }else{
            if(ShareDialog.canShow(SharePhotoContent.class)) {
                if(!config.startsWith("file"))
                    config="file://"+config;

                SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(Uri.parse(config))
                .build();

                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                shareContent=photoContent;
                Logger.d(config);
            }
        }
        // `shareContent` is null only when `canShow` refused the chosen content type.
        if(shareContent!=null)
        {
            shareDialog=new ShareDialog(mActivity);
            // The share callback is registered on the shared `mFbCB`, so the answer arrives only
            // once `Init`'s listener forwards the activity result.
            shareDialog.registerCallback(getFbCallback(), facebookCallback, SHARE_REQUEST_CODE);

            shareDialog.show(shareContent);
        }
        else if(callback!=null)
            callback.OnFailed("fail");
    }

    /**
     * Creates the shared manager lazily; after `Init`'s listener clears it, the next call creates
     * a new one.
     */
    private static CallbackManager getFbCallback()
    {
        if(mFbCB==null)
            mFbCB=CallbackManager.Factory.create();
        return  mFbCB;
    }

    /**
     * Logs each permission granted and sets the publish flag when "publish_actions" is among them;
     * a null or empty set changes nothing.
     */
    private static void checkPublishPermissionGranted(Set<String> permissions)
    {
        if(permissions==null)
            return;
        if(permissions.size()==0)
        {

            return;
        }
        Iterator<String> it = permissions.iterator();
        while(it.hasNext())
        {
            String permission=it.next();
            Logger.d(permission);
        }
        if(permissions.contains("publish_actions"))
        {
            isGrantedFacebookPublishActions= true;
        }
    }
    /**
     * A current token alone is not enough; it must also be unexpired to count as logged in.
     */
    private static boolean getIsLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public static void SendMessage(String config)
    {

        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(Uri.parse("file://" + config), "image/*")
                        .setMetaData("{ \"image\" : \"tree\" }")
                        .build();

        MessengerUtils.shareToMessenger(
                AdSDKApi.GetContext(),
                REQUEST_CODE_SHARE_TO_MESSENGER,
                shareToMessengerParams);
    }
    /**
     * Sends Unity object `callbackName` an "OnResult" message holding a JSON array of the friends'
     * raw Graph objects. A failed request sends an empty string, while a user with no friends
     * sends "[]".
     */
    public static void GetFirends(final String callbackName)
    {
        TryGetFirends(new _Callback() {
            @Override
            public void OnResult(Object data) {
                ArrayList<FBUser> users = (ArrayList<FBUser>) data;
                if(users==null)
                {
                    UnityHelper.UnitySendMessage(callbackName, "OnResult", "");
                }else{
                    JSONArray array = new JSONArray();
                    for(int i=0;i<users.size();i++)
                    {
                        array.put(users.get(i).rawData);
                    }
                    UnityHelper.UnitySendMessage(callbackName, "OnResult", array.toString());
                }

            }
        });

    }
    private static FBUser selfInfo;
    // Lists the signed-in user's friends with a Graph request; an error answer gives null.
    private static void TryGetFirends(final _Callback callback)
    {
        // Only id, name and picture are requested, so `FBUser` fields such as gender and locale
        // stay empty.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A null response, a missing body or a body without a "data" array all give null,
                // which `GetFirends` reports as an empty string.
                JSONArray data = response == null || response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
                ArrayList<FBUser> users = data == null ? null : new ArrayList<FBUser>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    FBUser user = new FBUser();
                    user.Init(data.optJSONObject(i));
                    users.add(user);
                }
                callback.OnResult(users);
            }
        }).executeAsync();
    }

    /**
     * The callback gets an empty string when there is no response, null when the body is missing
     * or has no "id" (as in an error body), and the JSON object otherwise.
     */
    private static void getUserInfoLogic(String userid, final _Callback callback)
    {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        GraphRequest.Callback graphCallback=new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if(callback==null)
                    return;
                if(response==null)
                {
                    callback .OnResult("");
                    return;
                }
                JSONObject obj=response.getJSONObject();
                Logger.e("getRawResponse="+response.getRawResponse());
                if(obj!=null&&!obj.has("id"))
                {
                    obj=null;
                }
                callback.OnResult(obj);
            }
        };

        GraphRequest gr=new GraphRequest(AccessToken.getCurrentAccessToken(), userid, parameters, HttpMethod.GET, graphCallback);
        gr.executeAsync();
    }
    /**
     * Friend or profile record parsed from a Graph user object, with the object itself kept in
     * `rawData`.
     */
    public static class FBUser
    {
        public String avatar;
        public String  id;
        public  String name;
        public  String locale;
        public String gender;
        public JSONObject rawData;
        /**
         * Absent text fields default to "". `avatar` comes from picture.data.url and stays null if
         * that path is missing or malformed, with the error printed.
         */
        public void Init(JSONObject data)
        {
            rawData=data;
            id=data.optString("id","");
            name=data.optString("name","");
            gender=data.optString("gender","");
            locale=data.optString("locale","");
            if(data.has("picture"))
            {
                try{
                    JSONObject pic = data.getJSONObject("picture");
                    avatar= pic.getJSONObject("data").getString("url");
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

        }

        /**
         * `avatar` is written under "icon"; when it is null, org.json's `put` removes the key, so
         * "icon" is left out.
         */
        public String toString()
        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id",id);
                obj.put("name",name);
                obj.put("gender",gender);
                obj.put("locale",locale);
                obj.put("icon",avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
    }
    public static void Login(_Callback callback)
    {
        TryLogin(callback);
    }
    /**
     * Uses the native Facebook app with fallback when it is installed, and a web view otherwise.
     * Without a valid token it logs in first; either way the profile is fetched only while
     * `selfInfo` is null, and later calls get the cached `FBUser` without a request. Cancel, error
     * or a failed fetch give null.
     */
    private static void TryLogin(final _Callback callback)
    {
        //currentAccessToken不为空，但该令牌不能使用，可能已过期或其他原因，isLoggedIn()返回false
        if (Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana"))
        {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        }else
        {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }

        if(getIsLoggedIn()==false)
        {
            // The login callback goes on the shared `mFbCB`, so it fires only when `Init`'s
            // listener forwards the login activity's result.
            LoginManager.getInstance().registerCallback(getFbCallback(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.e("Unity", "login onSuccess");
                    checkPublishPermissionGranted(loginResult.getRecentlyGrantedPermissions());
                    // If the profile fetch returns null, `selfInfo` stays null and the caller gets
                    // null; the next login tries the fetch again.
                    if (selfInfo == null) {
                        getUserInfoLogic(AccessToken.getCurrentAccessToken().getUserId(), new _Callback() {
                            @Override
                            public void OnResult(Object data) {
                                if(data!=null) {
                                    selfInfo = new FBUser();
                                    selfInfo.Init((JSONObject) data);
                                }
                                if(callback!=null)
                                    callback.OnResult(selfInfo);
                            }
                        });
                    }else{
                        if(callback!=null)
                            callback.OnResult(selfInfo);
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("Unity", "login Cancel");
                    if(callback!=null)
                        callback.OnResult(null);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("Unity", "login "+ error.getMessage());
                    if(callback!=null)
                        callback.OnResult(null);
                }
            });
            List<String> per= new ArrayList<String>();
            per.add("public_profile");
            // Only the public_profile read permission is asked for.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, per);
        }else
        {

            // The token is already valid, so only the profile is needed, and it is fetched at most
            // once while it succeeds.
            if (selfInfo == null) {
                getUserInfoLogic(AccessToken.getCurrentAccessToken().getUserId(), new _Callback() {
                    @Override
                    public void OnResult(Object data) {
                        if(data!=null) {
                            selfInfo = new FBUser();
                            selfInfo.Init((JSONObject) data);
                        }
                        if(callback!=null)
                            callback.OnResult(selfInfo);
                    }
                });
            }else{
                if(callback!=null)
                    callback.OnResult(selfInfo);
            }
        }
    }

    /**
     * Does nothing unless the Facebook app is installed. `id` is parsed as a URI and handed to
     * that app, so it must be a full URI; failures to start the activity are printed.
     */
    public static void jumpToFBPage(String id)
    {
        try {
            Activity context = AdSDKApi.GetContext();
            if (!Tools.isInstall(context, "com.facebook.katana"))
                return;
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            facebookIntent.setPackage("com.facebook.katana");
            facebookIntent.setData(Uri.parse(id));
            context.startActivity(facebookIntent);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Logs in first and gives up with "fail" if there is still no valid token afterwards. It then
     * shows a game request whose message is `config`; success reports the recipient count, e.g.
     * three recipients give `OnSuccess(3)` and a null list gives 0.
     */
    public static void  sendGameRequest(final String config, final OnShareResult callback)
    {
        TryLogin(new _Callback() {
            @Override
            public void OnResult(Object data) {
                // If the login fails or is cancelled, the caller is told of the failure.
                if(getIsLoggedIn()==false) {
                    if(callback!=null)
                        callback.OnFailed("fail");
                    return;
                }
                // Each request gets its own manager, which `Init`'s listener uses to deliver this
                // dialog's activity result; every outcome below clears it again.
                mGameRequest=CallbackManager.Factory.create();
                GameRequestDialog dialog = new GameRequestDialog(AdSDKApi.GetContext());
                dialog.registerCallback(mGameRequest,
                        new FacebookCallback<GameRequestDialog.Result>() {
                            public void onSuccess(GameRequestDialog.Result result) {
                                mGameRequest=null;
                                Logger.e("sendGameRequest onSuccess");
                                String requestId = result.getRequestId();
                                Logger.e("sendGameRequest onSuccess requestId="+requestId);

                                List<String> recipients = result.getRequestRecipients();
                                if(recipients!=null)
                                {
                                    for(int i=0;i<recipients.size();i++)
                                    {
                                        Logger.e("sendGameRequest onSuccess recipients>>"+recipients.get(i));
                                    }
                                }
                                if(callback!=null)
                                {
                                    callback.OnSuccess(recipients == null ? 0 : recipients.size());
                                }
                            }

                            public void onCancel() {
                                mGameRequest=null;
                                Logger.e("sendGameRequest onCancel");
                                if(callback!=null)
                                {
                                    callback.OnFailed("cancel");
                                }
                            }

                            public void onError(FacebookException error) {
                                mGameRequest=null;
                                Logger.e("sendGameRequest onError:"+error.getMessage());
                                if(callback!=null)
                                {
                                    callback.OnFailed("error");
                                }
                            }

                        });
                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage(config)
                        .build();
                dialog.show(content);
            }
        });

    }
}
