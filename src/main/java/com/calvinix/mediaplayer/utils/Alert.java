/*
 * Shows a reusable custom dialog with a title, a message, an OK button and an optional cancel
 * button, configured through chained setters. The setters only store text; show calls build to
 * push it into the views, and reset clears it and hides the cancel button and divider. Clicks on
 * either button go through onClick, which either hands them to the registered CallBack or
 * dismisses the dialog. init shares one static instance per activity.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;

public class Alert implements View.OnClickListener {

    public interface CallBack {
        void onClick(Dialog dialog, View view);
    }

    private Activity mActivity;
    private Dialog alertDialog;
    private TextView txtTitle, txtMessage;
    private Button okButton;
    private Button cancelButton;
    private View divider;
    private static Alert alert;
    /**
     * reset does not clear this, so a reused instance keeps the last callback until callBack is
     * called again.
     */
    private CallBack callBack;

    /**
     * Pending texts, which reach the views only when build runs.
     */
    private String sTitle = null, sMessage = null, sOkButton = null, sCancelButton = null;
    private boolean dissMissOnCancel = false;

    @Override
    public void onClick(View v) {
        if (callBack != null) {
            if (v.getId() == R.id.btnCancel && dissMissOnCancel)
                dissMiss();
            else
                callBack.onClick(alertDialog, v);
        } else {
            dissMiss();
        }
    }

    /**
     * Both buttons route to this class's onClick, and the transparent window background leaves the
     * layout's own background visible.
     */
    public Alert(Activity activity) {
        mActivity = activity;
        alertDialog = new Dialog(mActivity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.base_alert);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View parent = alertDialog.findViewById(R.id.rootView);
        CommonFunctions.setDialogWidth(mActivity, alertDialog, parent, false);
        txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
        txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);
        okButton = (Button) alertDialog.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        cancelButton = (Button) alertDialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        divider = alertDialog.findViewById(R.id.btnDivider);
    }

    /**
     * The first call creates the dialog. Later calls return that same instance unless a different
     * activity is passed in, in which case a new dialog is created for it.
     */
    public static Alert init(Activity activity) {
        if (alert == null || alert.mActivity != activity)
            alert = new Alert(activity);
        return alert;
    }

    public Alert setTitle(String title) {
        this.sTitle = title;
        return this;
    }

    public Alert setMessage(String message) {
        this.sMessage = message;
        return this;
    }

    public Alert setOkButtonText(String button) {
        this.sOkButton = button;
        return this;
    }

    /**
     * Passing true for dissMiss makes a cancel click close the dialog instead of reaching the
     * callback.
     */
    public Alert setCancelButtonText(String button, boolean dissMiss) {
        this.sCancelButton = button;
        this.dissMissOnCancel = dissMiss;
        return this;
    }

    public Alert setTitle(int id) {
        this.sTitle = mActivity.getResources().getString(id);
        return this;
    }

    public Alert setMessage(int id) {
        this.sMessage = mActivity.getResources().getString(id);
        return this;
    }

    public Alert setOkButtonText(int id) {
        this.sOkButton = mActivity.getResources().getString(id);
        return this;
    }

    public Alert setCancelButtonText(int id, boolean dissMiss) {
        this.sCancelButton = mActivity.getResources().getString(id);
        this.dissMissOnCancel = dissMiss;
        return this;
    }

    public Alert callBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Only reveals the cancel button when its text was set; hiding it is left to show and reset.
     */
    private void build() {
        txtTitle.setText(sTitle);
        txtMessage.setText(sMessage);
        okButton.setText(sOkButton);

        if (this.sCancelButton != null) {
            divider.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(this.sCancelButton);
        }
    }

    public void show() {
        // An already-showing dialog has its cancel button and divider hidden and is dismissed
        // before it is built and shown again.
        if (isShowing()) {
            divider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            alertDialog.dismiss();
            build();
            alertDialog.show();
        } else if (alertDialog != null) {
            build();
            alertDialog.show();
        }
    }

    public boolean isShowing() {
        return (alertDialog != null && alertDialog.isShowing());
    }

    /**
     * Does nothing when the dialog is not showing, so stored texts survive until the next show.
     */
    public void dissMiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            reset();
        }
    }


    /**
     * Clears every stored text and the cancel flag, then hides the cancel button and divider and
     * dismisses, so the next use starts from defaults.
     */
    public void reset() {
        this.sTitle = null;
        this.sMessage = null;
        this.sOkButton = null;
        this.sCancelButton = null;
        this.dissMissOnCancel = false;
        divider.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        alertDialog.dismiss();
    }
}
