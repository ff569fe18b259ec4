// Stand-in for the Facebook SDK's LoginManager (com.facebook.login). A login succeeds unless a test
// makes the user cancel it (cancelNextLogin): it signs in the stand-in's account (SignedInAccount),
// makes its token current, grants the asked read permissions and answers the registered callback
// on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.SignedInAccount;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
	/** A token lives 60 days, as a long-lived Facebook token does. */
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static final LoginManager instance = new LoginManager();

	private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
	private FacebookCallback<LoginResult> callback;

	/** Test hook: the user cancels the next login; nobody is signed in and the callback hears onCancel. */
	public static boolean cancelNextLogin;

	public static LoginManager getInstance() {
		return instance;
	}

	public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
		return this;
	}

	/**
	 * The callback manager is ignored; the real SDK answers the callback only through
	 * CallbackManager.onActivityResult.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> target = callback;
		final Set<String> granted = new HashSet<String>(permissions);
		final boolean cancel = cancelNextLogin;
		cancelNextLogin = false;
		Log.i("LoginManager", "login (" + loginBehavior + ") with " + granted);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					if (target != null) {
						target.onCancel();
					}
					return;
				}
				AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), SignedInAccount.ID,
						new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS)));
				if (target != null) {
					target.onSuccess(new LoginResult(granted));
				}
			}
		});
	}
}
