/*
 * Shows a full-screen dialog holding an LTWebView that loads a page URL from the launching Intent,
 * with query parameters added that describe the app, locale, channel, screen size and signing
 * certificate. Each constructor calls loadResource to read the page URL, then setupWidgets to
 * build the layout and web view, then init, which reads the default-page extras and loads either
 * the page itself or a local award page carrying the formatted page URL as its query. That order
 * matters: init uses both strPageUrl and mWebView, which the two earlier calls set. The static
 * instance field points at the newest dialog until dismiss clears it. The back key walks web
 * history and skips entries whose URL is a local file.
 */
package com.games.gp.sdks.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.games.gp.sdks.Logger;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;

public class NewBrowserDialog extends BaseDialog
{
    /**
     * Bundle keys for two parallel string lists; formatUrl pairs them by index and appends each
     * pair as a query parameter, dropping extras beyond the shorter list.
     */
    public static final String PARAM_KEYS = "param_key";
    public static final String PARAM_VALUES = "param_values";
    public static final String SCREEN = "screen";
    public static final int RESULT_CODE = 1001;

    /**
     * Intent extra holding the page URL, which loadResource reads; init and formatUrl expect it to
     * be present.
     */
    public static final String HOME_PAGE_URL = "home_page_url";

    public static final String HOME_PAGE_TITLE = "home_page_title";
    public static final int SCORE_PAGE = 1;
    public static final int PRIZE_PAGE = 2;
    // 本地游戏记录页
    public static final int HISTORY_SCORE_PAGE = 3;

    // 是否加载默认页面
    public static final String PARAM_IS_SHOW_DEFAULT_PAGE = "is_show_default";
    // 默认页面url
    public static final String PARAM_DEFAULT_PAGE_URL = "default_page_url";
    private LTWebView mWebView = null;
    /**
     * Set by each constructor to the dialog being built and cleared in dismiss, so it refers only
     * to the latest dialog.
     */
    public static Dialog instance;
    private Intent intent;
    private Context mContext;
    private SDKDrawableUtil util = null;
    private String strPageUrl = null;
    private CookieManager manager = null;
    private boolean isLoadDefaultPage = false;
    private String defaultPage = null;
    private boolean isNeedExitButton;

    /**
     * Static, so it is shared by every dialog; init sets it to false when a default page is
     * requested, and this class never sets it back to true.
     */
    public static boolean isShowErrorPage = true;

    @SuppressLint("NewApi")
    public NewBrowserDialog(Context context, Intent intent)
    {
        // Fullscreen translucent theme; the other constructor uses the panel theme.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.mContext = context;
        this.intent = intent;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // loadResource fills strPageUrl and setupWidgets creates mWebView; init reads both, so it
        // must come last.
        loadResource();
        setupWidgets();
        NewBrowserDialog.instance = this;
        init();
    }

    @SuppressLint("NewApi")
    public NewBrowserDialog(Context context, Intent intent, boolean isNeedExitButton)
    {
        // Same setup as the first constructor, but with the panel theme and a stored
        // isNeedExitButton flag.
        super(context, android.R.style.Theme_Panel);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.mContext = context;
        this.intent = intent;
        this.isNeedExitButton = isNeedExitButton;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        loadResource();
        setupWidgets();
        NewBrowserDialog.instance = this;
        init();
    }

    @SuppressLint("NewApi")
    protected void init()
    {
        util = SDKDrawableUtil.getInstance(mContext);

        // The CookieSyncManager instance is created before the cookie manager is used, and cookies
        // are then accepted for the pages loaded here.
        CookieSyncManager.createInstance(mContext);
        manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // Both extras must be present. A null default URL turns the default page off even when
            // the flag is true.
            if (bundle.containsKey(PARAM_IS_SHOW_DEFAULT_PAGE) && bundle.containsKey(PARAM_DEFAULT_PAGE_URL))
            {
                isLoadDefaultPage = bundle.getBoolean(PARAM_IS_SHOW_DEFAULT_PAGE);
                defaultPage = bundle.getString(PARAM_DEFAULT_PAGE_URL);
                if (defaultPage == null)
                {
                    isLoadDefaultPage = false;
                }
                else if (isLoadDefaultPage)
                {
                    isShowErrorPage = false;
                    isLoadDefaultPage = true;
                }
            }
        }

        if (isLoadDefaultPage)
        {
            // The local page comes from Utils.getLocalUrl, given the award archive and the page
            // path inside it.
            String localUrl = Utils.getLocalUrl(mContext, "award.zip", "award/shiwu.html", true);
            // flag=1 is added to the page URL before formatting, so "page" becomes "page?flag=1"
            // and "page?a=2" becomes "page?a=2&flag=1".
            if (!strPageUrl.contains("?"))
            {
                strPageUrl += "?flag=1";
            }
            else
            {
                strPageUrl += "&flag=1";
            }
            // The whole formatted page URL, including its own '?' and parameters, is appended
            // after a '?' as the local page's query string.
            localUrl += "?" + formatUrl(strPageUrl, bundle);
            mWebView.getWebView().loadUrl(localUrl);
        }
        else
		{
            mWebView.getWebView().loadUrl(formatUrl(strPageUrl, bundle));
        }
        setFunction();
    }
    /**
     * Builds three layers: a root layout, a margined container holding the web view, and a frame
     * overlay added after the container so it is drawn above it.
     */
    @SuppressWarnings("deprecation")
    public void setupWidgets()
    {
        // 弹窗的父布局
        RelativeLayout draw_main_content = new RelativeLayout(this.mContext);
        draw_main_content.setPadding(0, 0, 0, 0);
        draw_main_content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 植入内容
        RelativeLayout mWbLayout = new RelativeLayout(this.mContext);
        LayoutParams mWbParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Margins are getWidth(40) per side with a frame and getWidth(60) without; formatUrl
        // subtracts getWidth(80) or getWidth(120), twice the margin, so the page is told the size
        // of the inner area.
        if(Constants.isNeedFrame){
            mWbParams.setMargins(getWidth(40), getWidth(40), getWidth(40), getWidth(40));
        }else{
            mWbParams.setMargins(getWidth(60), getWidth(60), getWidth(60), getWidth(60));
        }
        mWbLayout.setLayoutParams(mWbParams);
        // 边框装饰层
        RelativeLayout mTopLayout = new RelativeLayout(this.mContext);
        mTopLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if(Constants.isNeedFrame)
        {
            // The frame image is drawn only when Constants.isNeedFrame is set; otherwise the
            // overlay stays transparent.
            mTopLayout.setBackgroundDrawable(util.getDrawable("assets/adImg/draw_browser_bg.png", scale));
        }
        // A web view exists here only if setupWidgets runs again; the old one stops loading before
        // it is replaced.
        if (mWebView != null)
        {
            mWebView.getWebView().stopLoading();
            mWebView = null;
        }
        // The web view's close callback dismisses the whole dialog.
        mWebView = new LTWebView(mContext, new LTWebView.onPageClose()
        {
            @Override
            public void onClose()
            {
                dismiss();
            }
        });

        LayoutParams wvLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mWebView.setLayoutParams(wvLayoutParams);
        mWbLayout.addView(mWebView);

        draw_main_content.addView(mWbLayout);
        draw_main_content.addView(mTopLayout);
        setContentView(draw_main_content);
        Window dialogWindow = getWindow();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕、宽、高
        // The dialog's window attributes are given the full display size in pixels.
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框的布局
        p.width = d.widthPixels;
        p.height = d.heightPixels;


    }
    public void loadResource()
    {
        this.util = SDKDrawableUtil.getInstance(mContext);
        this.strPageUrl = this.intent.getStringExtra(HOME_PAGE_URL);
    }
    /**
     * Makes sure the URL has a '?', then appends the caller's key/value extras followed by fixed
     * app, locale, channel, version, screen, registration-time and certificate parameters, in that
     * order.
     */
    private String formatUrl(String url, Bundle bundle)
    {

        // Adding the '?' lets addParam append the first parameter without a leading '&'.
        if (! url.contains("?"))
        {
            url += "?";
        }
        if (bundle != null)
        {
            if (bundle.containsKey(PARAM_KEYS) && bundle.containsKey(PARAM_VALUES))
            {
                ArrayList<String> keys = bundle.getStringArrayList(PARAM_KEYS);
                ArrayList<String> values = bundle.getStringArrayList(PARAM_VALUES);

                // add param;
                int length = (keys.size() > values.size() ? values.size() : keys.size());
                for (int i = 0; i < length; i++)
                {
                    url = addParam(url, keys.get(i), values.get(i));
                }
            }
        }


        // The same app id is sent under two names, appid and app_id.
        url = addParam(url, "appid", String.valueOf(GPSDK.getAppId()));
        url = addParam(url, "app_id", String.valueOf(GPSDK.getAppId()));
        url = addParam(url, "api", String.valueOf(Constants.api));
        url = addParam(url, "language", java.util.Locale.getDefault().getLanguage());
        url = addParam(url, "country", java.util.Locale.getDefault().getCountry());
        url = addParam(url, "channel_id", Utils.getChannelId(mContext));
        url = addParam(url, "version", Utils.getVersion(mContext));
        url = addParam(url, "versionCode", String.valueOf(Utils.getVersionCode(mContext)));

        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics cur = new DisplayMetrics();
        display.getMetrics(cur);
        // The reported width and height are display pixels minus both margins, matching the inset
        // area set up in setupWidgets.
        if(Constants.isNeedFrame)
        {
            url = addParam(url, "width", String.valueOf(cur.widthPixels - getWidth(80)));
            url = addParam(url, "height", String.valueOf(cur.heightPixels - getWidth(80)));
        }
        else
        {
            url = addParam(url, "width", String.valueOf(cur.widthPixels - getWidth(120)));
            url = addParam(url, "height", String.valueOf(cur.heightPixels - getWidth(120)));
        }
        url = addParam(url, "densityDpi", String.valueOf(cur.densityDpi));
        url = addParam(url, "density", String.valueOf(cur.density));
        url = addParam(url, "regTime", "" + Global.regTime);
        // The value is the signing certificate's serial number in decimal, or an empty string if
        // it cannot be read.
        url = addParam(url, "singing", getSinging());

        // An empty value still adds the key, so the URL ends with "token=".
        url = addParam(url, "token","");




        return url;

    }
    private String getSinging()
    {
        return getSingInfo(mContext);
    }
    /**
     * Reads only the first signature of this package; any exception is printed and leaves the
     * result as an empty string.
     */
    public String getSingInfo(Context context)
    {
        String sin = "";
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            sin = parseSignature(pi.signatures[0].toByteArray());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return sin;
    }
    /**
     * Parses the bytes as an X.509 certificate and returns its serial number as a decimal string,
     * or an empty string when parsing throws CertificateException.
     */
    public String parseSignature(byte[] signature)
    {

        String signNumber = "";
        try
        {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            BigInteger b = cert.getSerialNumber();
            signNumber = b.toString();
            System.out.println("signNumber:"+signNumber);
        } catch (CertificateException e)
        {
            e.printStackTrace();
        }return signNumber;

    }

    /**
     * Adds '&' unless the URL already ends with '&' or '?': "p?" plus a=1 gives "p?a=1", then b=2
     * gives "p?a=1&b=2". Keys and values are added as given, without encoding.
     */
    private String addParam(String url, String key, String value)
    {
        if (!(url.endsWith("&") || url.endsWith("?")))
        {
            url = url + "&";
        }

        url += key + "=" + value;
        return url;
    }
    private void setFunction()
    {

    }


    /**
     * On a back key-down, works out how far back to go in the web history and jumps there. It
     * returns true when the web view handled the key; otherwise the dialog's default back handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // -1 means a single step back unless a case below changes it.
            int goStepCount = -1;
            WebBackForwardList list = mWebView.getWebView().copyBackForwardList();
            int pos = list.getCurrentIndex();

            if (list == null || list.getSize() == 0 || list.getCurrentItem() == null
                    || list.getCurrentItem().getUrl() == null)
            {
                return super.onKeyDown(keyCode, event);
            }

            try
            {
                // On a local page, a history of at most two entries leaves back to the dialog; a
                // longer one uses the count from findStepShouldBack.
                if (list.getCurrentItem().getUrl().contains("file:///"))
                {
                    if (list.getSize() <= 2)
                    {
                        return super.onKeyDown(keyCode, event);
                    }
                    else
                    {
                        goStepCount = findStepShouldBack();
                    }

                }
                else if (pos >= 1)
                {
                    if (list.getItemAtIndex(pos - 1).getUrl().contains("file:///"))
                    {
                        goStepCount = -2;
                    }
                }


                if (goStepCount < 0)
                {
                    // The jump happens only when the web view can move that many steps back;
                    // otherwise default handling runs.
                    if (mWebView.getWebView().canGoBack() && mWebView.getWebView().canGoBackOrForward(goStepCount))
                    {
                        mWebView.getWebView().goBackOrForward(goStepCount);

                        return true;
                    }
                    else
                    {
                        return super.onKeyDown(keyCode, event);
                    }

                }
                else
                {
                    if (mWebView.getWebView().canGoBack())
                    {
                        mWebView.getWebView().goBack();

                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);
            } catch (Exception e)
            {
                Logger.printStackTrace(e);
                return super.onKeyDown(keyCode, event);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starting at the current entry, adds -2 and moves two entries back each time the entry is a
     * local file, and stops at the first other entry or past the start. Example: entries 5 and 3
     * local and entry 1 remote give -4.
     */
    private int findStepShouldBack()
    {
        int goStepCount = 0;

        WebBackForwardList list = mWebView.getWebView().copyBackForwardList();
        int pos = list.getCurrentIndex();

        while (pos >= 0)
        {

            WebHistoryItem item = list.getItemAtIndex(pos);
            if (item.getUrl().contains("file:///"))
            {
                goStepCount -= 2;

                pos -= 2;
            }
            else
            {
                break;
            }

        }
        return goStepCount;
    }

    /**
     * Stops any page load, clears instance and resets Constants.isNeedFrame to true, so the next
     * dialog shows the frame unless a caller turns it off first.
     */
    @Override
    public void dismiss()
    {
        if (mWebView.getWebView() != null)
        {
            mWebView.getWebView().stopLoading();
        }
        instance = null;
        Constants.isNeedFrame = true;
        super.dismiss();
    }
}
