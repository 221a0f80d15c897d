/*
 * Runs the authorization-code step of sign-in. request opens a webview dialog on the authorization
 * URL. The dialog's listener forwards a received AccessCode to the RequestResult given at
 * construction, then switches the dialog to its loading view while the caller continues the chain.
 * hasCode and invalidateCode work on the code stored through AccessCode in the Context, and
 * dissmiss closes the dialog opened by the last request.
 */
package com.quadelix.proximus.Client;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import com.quadelix.proximus.auth.AuthWebviewFragment;
import com.quadelix.proximus.config.Constants;
import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.AccessCode;

public class AccessCodeClient extends AuthClent {
    private Context mContext;
    private Activity mActivity;
    private RequestResult result;
    private FragmentManager fragmentManager;
    private AuthWebviewFragment authFragment;
    private boolean doNotDissmiss = false;

    /**
     * The context must be an Activity, because it is cast here and its fragment manager hosts the
     * dialog; any other Context throws ClassCastException.
     */
    public AccessCodeClient(Context context, RequestResult result) {
        this.mContext = context;
        this.mActivity = (Activity) mContext;
        this.result = result;
    }

    /**
     * Must be set before request to take effect, since the flag reaches the dialog only when it is
     * created.
     */
    public void setDoNotDissmiss(boolean doNotDissmiss) {
        this.doNotDissmiss = doNotDissmiss;
    }

    @Override
    public boolean hasCode() {
        // The result of AccessCode.get is dereferenced directly, so a code counts as present only
        // when its accessCode field is non-null.
        AccessCode accessCode = AccessCode.get(mContext);
        if (accessCode.accessCode != null)
            return true;
        return false;

    }

    @Override
    public void invalidateCode() {
        AccessCode.invalidate(mContext);
    }

    @Override
    public void saveCode(String code) {

    }

    @Override
    public void request() {
        fragmentManager = mActivity
                .getFragmentManager();
        authFragment = AuthWebviewFragment.showAuthDialog(fragmentManager,
                Constants.account_url + "/as/authorization.oauth2?IdpAdapterId=belgacom55872idp&client_id=YOUR_CLIENT_ID&lang=en&brand=proximus&redirect_uri=http://redirect.example&response_type=code&scope=profile&state=nothing&operator=55872",
                doNotDissmiss);
        // Objects other than AccessCode that reach onSuccess are dropped without notifying the
        // caller; failures pass straight through.
        authFragment.setAccessCodeListener(new RequestResult() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof AccessCode) {
                    AccessCode accessCode = (AccessCode) object;
                    Log.v("Proximus", "AccessCode onSuccess " + accessCode.accessCode);
                    result.onSuccess(accessCode);
                    authFragment.showLoading();
                }
            }

            @Override
            public void onFailiure(Reason reason) {
                result.onFailiure(reason);
            }

            @Override
            public void onLoading() {
            }
        });
    }

    @Override
    public void dissmiss() {
        // Stays null until the first request, so calling this earlier does nothing.
        if (authFragment != null)
            authFragment.dismiss();
    }
}
