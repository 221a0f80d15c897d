/*
 * Runs a device-registration progress screen hosted by a UIBackend. onActivityCreate reads the
 * device identifiers and binds the views, and the first onActivityResume launches a
 * RegistrationUITask built with this object. setProgress updates the views, and setUpBilling
 * starts RService with the task registered in BillingHelper. onActivityDestroy cancels the task
 * and stops billing.
 */
package com.dortelix.sdk.dr;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortelix.R;
import com.dortelix.sdk.ui.DeviceRegistrationUI;
import com.dortelix.sdk.ui.UIBackend;

public class Progress {

    private static final String TAG = "BillingService";

    private UIBackend backend;
    private boolean firstTimeResuming = true;

    private String udn = null;
    private String modelName = null;
    private ProgressBar pb;
    private TextView text;
    private Button closeButton;

    private DeviceRegistrationUI.RegistrationUITask task = null;

    public void onActivityCreate(UIBackend backend) {
        this.backend = backend;
        Intent i = backend.getIntent();
        // getExtras returns null when the intent has no extras, which would throw here, so the
        // launching intent must carry udn and modelName.
        this.udn = i.getExtras().getString("udn");
        this.modelName = i.getExtras().getString("modelName");

        backend.setContentView(R.layout.ztv_sdk_purchaseprogress);
        pb = (ProgressBar) backend.findViewById(R.id.ztv_progress);
        text = (TextView) backend.findViewById(R.id.ztv_text);
        closeButton = (Button) backend.findViewById(R.id.ztv_closebutton);

        // With a max of 100, setProgress values act as percentages; for example, 40 fills the bar
        // 40%.
        pb.setMax(100);
        pb.setProgress(0);
    }

    public void onActivityResume() {
        // The flag keeps later resumes from starting a second task.
        if (firstTimeResuming) {
            firstTimeResuming = false;
            task = new DeviceRegistrationUI.RegistrationUITask(this, udn, modelName);
            task.execute();
        }
    }

    public void onActivityDestroy() {
        finishBillingStuff();
    }

    // We start billing service in setUpBilling:
    public void setUpBilling() {
        // The task is registered before the service starts. If this runs before the first resume,
        // the registered task is null.
        BillingHelper.setLaunchingTask(task);
        Intent intent = new Intent(backend, RService.class);
        backend.startService(intent);
    }

    public void setProgress(int progress, String msg, boolean closeButtonOn) {
        pb.setProgress(progress);
        text.setText(msg);
        // GONE removes the button from the layout instead of only hiding it.
        closeButton.setVisibility(closeButtonOn ? View.VISIBLE : View.GONE);
    }

    // Closing billing stuff
    private void finishBillingStuff() {
        // The task is cancelled first, then the service is stopped and BillingHelper's reference
        // is cleared. The task is then flagged as billing-canceled before being dropped.
        if (task != null)
            task.cancel(true);

        BillingHelper.stopService();
        BillingHelper.setLaunchingTask(null);
        if (task != null)
            task.setBillingCanceled();
        task = null;
    }

    public UIBackend getUIBackend() {
        return backend;
    }

}
