package com.games.gp.sdks.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.games.gp.sdks.Logger;

/**
 * The SDK's page view: a WebView with JavaScript on and the SDK's JavaScriptInterface exposed to
 * the page as window.Android. A page that fails to load is replaced by the local error page
 * (error.zip) while NewBrowserDialog.isShowErrorPage is set, and reloadFailedUrl tries it again.
 */
public class LTWebView extends FrameLayout {

	/** Name under which the page's scripts reach JavaScriptInterface. */
	private static final String JS_INTERFACE_NAME = "Android";

	/**
	 * Told when the page asks to close.
	 */
	public interface onPageClose {
		void onClose();
	}

	private Context mContext = null;
	private WebView mWebView = null;
	private onPageClose mListener = null;
	/** Last page that failed to load; null while none has failed. */
	private String failedUrl = null;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public LTWebView(Context context, onPageClose listener) {
		super(context);
		mContext = context;
		mListener = listener;

		mWebView = new WebView(context);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Local pages unpacked from the asset zips are opened as file:// URLs.
		settings.setAllowFileAccess(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			// Only this older four-argument overload is overridden; the request-based
			// onReceivedError is left to the default client.
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.e("LTWebView load failed " + errorCode + " " + description + " : " + failingUrl);
				// Stored before the error page is loaded, so reloadFailedUrl retries the page that
				// failed and not error.html.
				failedUrl = failingUrl;
				if (NewBrowserDialog.isShowErrorPage) {
					Tools.openWebPage(mContext, mWebView, "error.zip", "error/error.html", false);
				}
			}
		});
		// JavaScriptInterface reads getWebView in its constructor, so the WebView exists first.
		mWebView.addJavascriptInterface(new JavaScriptInterface(context, this), JS_INTERFACE_NAME);
		addView(mWebView);
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Called when the page asks to close (JS close or closePage).
	 */
	public void onPageClose() {
		// Without a listener, a close request from the page does nothing.
		if (mListener != null) {
			mListener.onClose();
		}
	}

	/**
	 * Loads the page that failed last time again (JS reload, e.g. from the error page). Without a
	 * failed page it reloads the current one.
	 */
	public void reloadFailedUrl() {
		if (failedUrl != null) {
			String url = failedUrl;
			// Cleared before the retry; if the retry fails too, onReceivedError stores the URL
			// again.
			failedUrl = null;
			mWebView.loadUrl(url);
		} else {
			mWebView.reload();
		}
	}
}
