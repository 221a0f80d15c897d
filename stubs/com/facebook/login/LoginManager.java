/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service that is not rebuilt): there is
 * no login dialog. A login attempt succeeds only when a test has already signed a test user in
 * (AccessToken.setCurrentAccessToken) with the permissions asked for; otherwise it ends in
 * onError. The outcome reaches the registered callback on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private volatile LoginBehavior loginBehavior = LoginBehavior.WEB_ONLY;
    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Collection<String> permissions) {
        // Posted, so that a callback registered right after the call still hears the outcome.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> cb = callback;
                if (cb == null) {
                    return;
                }
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null && token.getPermissions().containsAll(permissions)) {
                    cb.onSuccess(new LoginResult(token));
                } else {
                    cb.onError(new FacebookException("Facebook sign-in is not available"));
                }
            }
        });
    }
}
