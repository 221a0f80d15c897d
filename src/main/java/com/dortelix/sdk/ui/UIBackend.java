/*
 * One activity hosts several UI elements, chosen by an enum ordinal stored in the intent under
 * KEY_TYPE. The elements are a registration progress view, a controls overlay, the device chooser
 * dialogs and an AirPlay password prompt. onCreate picks the theme and creates the helper for that
 * type, and each lifecycle callback forwards to that helper. Dialogs shown on the activity are
 * recorded through setCurrentDialog so that finish can dismiss the last one. When the activity is
 * recreated from saved state, it finishes at once instead of restoring.
 */
package com.dortelix.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.dortelix.R;
import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.dr.Progress;

public class UIBackend extends Activity {
    public static final String KEY_TYPE = "UIElementType";

    public enum UIElementType {
        /**
         * Only AIRPLAY_PASSWORD closes on a configuration change; the others stay open.
         */
        CONTROLS_OVERLAY(false), DEVICE_CHOOSER(false), AIRPLAY_PASSWORD(true), DEVICE_REG(false);

        boolean quitOnConfigChange;

        UIElementType(boolean quitOnConfigChange) {
            this.quitOnConfigChange = quitOnConfigChange;
        }

        static UIElementType getFromOrdinal(int ord) {
            for (UIElementType type : values()) {
                if (ord == type.ordinal()) return type;
            }
            // An unknown ordinal falls back to AIRPLAY_PASSWORD, which has no helper object, so
            // the lifecycle switches do nothing for it.
            return AIRPLAY_PASSWORD;
        }
    }

    private UIElementType type;

    private Progress regProgressObject = null;
    private ControlsOverlay controlsObject = null;
    private Dialog currentDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // An intent without the extra yields 0, which is CONTROLS_OVERLAY.
            int what = getIntent().getIntExtra(KEY_TYPE, 0);
            type = UIElementType.getFromOrdinal(what);
            switch (type) {
            case DEVICE_REG:
            case CONTROLS_OVERLAY:
                // The theme is set before super.onCreate so that it applies to the activity's
                // window.
                setTheme(R.style.ztv_ProgressDialog1);
                break;
            default:
                setTheme(R.style.Theme_Transparent);
                break;
            }
            super.onCreate(savedInstanceState);
            switch (type) {
            case DEVICE_REG:
                // attach progress dialog on top of this activity
                regProgressObject = new Progress();
                regProgressObject.onActivityCreate(this);
                break;
            case CONTROLS_OVERLAY:
                controlsObject = new ControlsOverlay();
                controlsObject.onActivityCreate(this);
                break;
            case DEVICE_CHOOSER:
                // The cancel listener finishes this activity whenever the chooser flow is
                // cancelled.
                DeviceChooser.continueLaunching(this, new FinishOnCancelListener(this));
                break;
            case AIRPLAY_PASSWORD:
                showAirPlayPasswordPrompt();
                break;
            default:
            }
        } else {
            // Saved state is ignored by passing null.
            super.onCreate(null);
            // A type with no helper object keeps the lifecycle callbacks from touching one.
            type = UIElementType.AIRPLAY_PASSWORD;
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (type) {
        case DEVICE_REG:
            regProgressObject.onActivityResume();
            break;
        case CONTROLS_OVERLAY:
            controlsObject.onActivityResume();
            break;
        default:
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        switch (type) {
        case CONTROLS_OVERLAY:
            controlsObject.onActivityPause();
            break;
        default:
        }
    }

    @Override
    public void onDestroy() {
        switch (type) {
        case DEVICE_REG:
            regProgressObject.onActivityDestroy();
            break;
        case CONTROLS_OVERLAY:
            controlsObject.onActivityDestroy();
            break;
        default:
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        switch (type) {
        case CONTROLS_OVERLAY:
            controlsObject.onActivityStart();
            break;
        default:
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        switch (type) {
        case CONTROLS_OVERLAY:
            controlsObject.onActivityStop();
            break;
        default:
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The AirPlay prompt closes instead of being rebuilt, for example on rotation.
        if (type.quitOnConfigChange) {
            finish();
        } else {
            switch (type) {
            case CONTROLS_OVERLAY:
                controlsObject.onConfigurationChanged(newConfig);
                break;
            default:
            }
        }
    }

    @Override
    public void finish() {
        // Only the last dialog passed to setCurrentDialog is dismissed before the activity
        // finishes.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        super.finish();
    }

    /**
     * The public method with a single View parameter fits an android:onClick attribute in a
     * layout.
     */
    public void closeButtonAction(@SuppressWarnings("unused") View v) {
        finish();
    }

    private class FinishOnCancelListener implements DialogInterface.OnCancelListener {

        private UIBackend backend;

        FinishOnCancelListener(UIBackend b) {
            backend = b;
        }

        @Override
        public void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
            backend.finish();
        }
    }

    private void showAirPlayPasswordPrompt() {
        AppSideMain.getInstance().hideControlsOverlay();
        // Clears the AirPlay prompt flag before finishing, so a later prompt can be shown again.
        DialogInterface.OnCancelListener ocl = new FinishOnCancelListener(this) {
            @Override
            public void onCancel(DialogInterface dialog) {
                AirPlayUI.passwordPromptShown = false;
                super.onCancel(dialog);
            }
        };
        AirPlayUI.showAirplayPasspromptFromAnywhere(this, ocl);
    }

    public static Intent createIntent(Context context, UIElementType uiElementType) {
        Intent i = new Intent(context, UIBackend.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity, such as the application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ordinal is stored and getFromOrdinal reverses it, so the order of the enum constants
        // must match between sender and receiver.
        i.putExtra(KEY_TYPE, uiElementType.ordinal());
        return i;
    }

    public static void showUIBackend(Context context, UIElementType uiElementType) {
        Intent i = createIntent(context, uiElementType);
        context.startActivity(i);
    }

    public static void showReg(Context context, String udn, String modelName) {
        Intent i = createIntent(context, UIElementType.DEVICE_REG);
        // These extras travel alongside the DEVICE_REG type.
        i.putExtra("udn", udn);
        i.putExtra("modelName", modelName);
        context.startActivity(i);
    }

    public void setCurrentDialog(Dialog d) {
        // Replaces the earlier reference without dismissing the earlier dialog.
        this.currentDialog = d;
    }

}
