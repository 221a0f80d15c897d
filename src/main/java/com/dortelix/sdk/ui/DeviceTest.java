/*
 * Runs a device test as a chain of dialogs shown on a UIBackend activity. The chain goes from an
 * intro, to a renderer list, to a waiting spinner while a test video starts on the chosen
 * renderer, to a yes/no question about playback, and then to a closing screen that offers
 * registration, a retry or sending a log. Every dialog gets the caller's OnCancelListener, so
 * cancelling any screen ends the flow the same way. Screens move forward by dismissing themselves,
 * not cancelling, and then calling the next screen. The spinner screen advances through a listener
 * registered with AppSideMain that reacts to playback transport updates.
 */
package com.dortelix.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelix.R;
import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.CalviNixListener;
import com.dortelix.sdk.logging.MicrologUtils;
import com.dortelix.sdk.model.RendererShortInfo;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NoFastClick;

import java.util.List;

import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;

public class DeviceTest {
    /**
     * Class key passed to LoggerWrap when the app label lookup fails.
     */
    private static final Class<?> clazz = DeviceTest.class;

    // Advances to the result question once the test playback starts or fails.
    private static class RendererListener extends CalviNixListener {
        private UIBackend parentActivity;
        private DialogInterface.OnCancelListener onCancel;
        private RendererShortInfo renderer;
        /**
         * The spinner dialog; it is null from the constructor until setConnectedDialog supplies
         * it.
         */
        private Dialog dialog3;

        public RendererListener(UIBackend parentActivity,
                DialogInterface.OnCancelListener onCancel,
                RendererShortInfo renderer, Dialog dialog3) {
            this.parentActivity = parentActivity;
            this.onCancel = onCancel;
            this.renderer = renderer;
            this.dialog3 = dialog3;
        }

        public void setConnectedDialog(Dialog d) {
            this.dialog3 = d;
        }

        @Override
        public void onTransportStateUpdate() {
            AppSideMain c = AppSideMain.getInstance();
            TransportState s = c.playback.getTransportState();
            // Only the PLAYING state advances; other states such as buffering leave the spinner
            // showing.
            if (TransportState.PLAYING.equals(s)) {
                advanceToScreen4();
            }
        }

        @Override
        public void onTransportStatusUpdate() {
            AppSideMain c = AppSideMain.getInstance();
            TransportStatus s = c.playback.getTransportStatus();
            // A playback error also advances, so the user reaches the yes/no question and can
            // answer NO to get the retry and log options.
            if (TransportStatus.ERROR_OCCURRED.equals(s)) {
                advanceToScreen4();
            }
        }

        @Override
        public void onAirPlayPasswordRequested() {
            // cancel, unlike dismiss, runs the shared OnCancelListener and ends the whole flow; it
            // also dismisses, which runs the spinner's dismiss listener.
            dialog3.cancel();
        }

        private void advanceToScreen4() {
            // Unregistering first stops later transport updates from calling this again and
            // opening a second showScreen4.
            AppSideMain.getInstance().unregisterListener(this);
            // dismiss rather than cancel keeps the flow alive; it still runs the dismiss listener
            // from showScreen3, which unregisters again and stops playback.
            dialog3.dismiss();
            showScreen4(parentActivity, onCancel, renderer);
        }
    }

    public static void showScreen1(
            final UIBackend parentActivity,
            final DialogInterface.OnCancelListener onCancel,
            final List<RendererShortInfo> renderers) {

        CharSequence label;
        {
            // Fallback text used in the message when the package lookup below throws.
            label = "<unset>";
            try {
                PackageManager pm = parentActivity.getPackageManager();
                PackageInfo applicationPackage = pm.getPackageInfo(parentActivity.getPackageName(), 0);
                label = pm.getApplicationLabel(applicationPackage.applicationInfo);
            } catch (Exception e) {
                // The failure is only logged, with an empty message; the dialog still shows with
                // the fallback label.
                LoggerWrap.getLogger(clazz).error("", e);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setOnCancelListener(onCancel);

        builder.setNegativeButton("Cancel", new NoFastClick.DialogInterfaceOnClickListener() {
            @Override
            public void doOnClick(DialogInterface dialog, int id) {
                // cancel runs the OnCancelListener given to the builder, which ends the flow.
                dialog.cancel();
            }
        });

        builder.setPositiveButton("Test", new NoFastClick.DialogInterfaceOnClickListener() {
            @Override
            public void doOnClick(DialogInterface dialog, int id) {
                // The next screen is built and recorded with setCurrentDialog before this one is
                // dismissed; dismiss does not fire the cancel listener.
                showScreen2(parentActivity, onCancel, renderers);
                dialog.dismiss();
            }
        });

        builder.setTitle("Your life just got better!");
        builder.setMessage("We found one or more Internet connected TV(s) on your home network. You can play videos from "
                + label + " on your Internet connected TV.");

        AlertDialog d = builder.create();
        // Recorded so UIBackend.finish can dismiss whichever dialog is current.
        parentActivity.setCurrentDialog(d);
        d.show();
    }

    /**
     * Maps a tapped row to a renderer by position, which works because DeviceListAdapter shows the
     * same list in the same order.
     */
    private static class DeviceListOnItemClickListener extends NoFastClick.AdapterViewOnItemClickListener {
        private List<RendererShortInfo> renderers;
        private final DialogInterface.OnCancelListener onCancel;
        private UIBackend parentActivity;
        private Dialog parentDialog;

        public DeviceListOnItemClickListener(UIBackend parentActivity,
                DialogInterface.OnCancelListener onCancel, Dialog parentDialog,
                List<RendererShortInfo> renderers) {
            this.renderers = renderers;
            this.onCancel = onCancel;
            this.parentActivity = parentActivity;
            this.parentDialog = parentDialog;
        }

        @Override
        public void doOnItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chooser is dismissed, not cancelled, so the flow goes on to the spinner instead
            // of ending.
            parentDialog.dismiss();
            RendererShortInfo r = renderers.get(position);
            testPlay(parentActivity, onCancel, r);
        }
    }

    private static class DeviceListAdapter extends BaseAdapter {
        private Activity parentActivity;
        private List<RendererShortInfo> renderers;

        public DeviceListAdapter(Activity parentActivity, List<RendererShortInfo> renderers) {
            this.parentActivity = parentActivity;
            this.renderers = renderers;
        }

        @Override
        public int getCount() {
            return renderers.size();
        }

        @Override
        public RendererShortInfo getItem(int position) {
            return renderers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Android passes a recycled row in convertView when it has one; a new row is inflated
            // only when it is null.
            if (v == null) {
                v = View.inflate(parentActivity, R.layout.ztv_devicechooser_listrow, null);
            }

            RendererShortInfo renderer = getItem(position);

            {
                TextView tv = (TextView) v.findViewById(R.id.ztv_name);
                tv.setText(renderer.displayName);
            }

            {
                ImageView iv = (ImageView) v.findViewById(R.id.ztv_image);

                // Registered renderers show the play icon and unregistered ones show the lock
                // icon.
                iv.setImageResource(renderer.isRegistered()
                        ? android.R.drawable.ic_media_play
                        : android.R.drawable.ic_secure);
            }

            return v;
        }
    }

    public static void showScreen2(
            final UIBackend parentActivity,
            final DialogInterface.OnCancelListener onCancel,
            final List<RendererShortInfo> renderers) {

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setOnCancelListener(onCancel);

        builder.setNegativeButton("Cancel", new NoFastClick.DialogInterfaceOnClickListener() {
            @Override
            public void doOnClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setTitle("Choose Device to Test:");

        View mainLayout =
                LayoutInflater.from(parentActivity)
                        .inflate(R.layout.ztv_devicetest, null, false);
        ListView listView = (ListView) mainLayout.findViewById(R.id.ztv_mainList);
        listView.setAdapter(new DeviceListAdapter(parentActivity, renderers));

        builder.setView(mainLayout);

        // The dialog is created before the click listener is attached because the listener needs
        // it in order to dismiss the chooser.
        AlertDialog d = builder.create();
        listView
                .setOnItemClickListener(new DeviceListOnItemClickListener(parentActivity,
                        onCancel, d, renderers));
        parentActivity.setCurrentDialog(d);
        d.show();
    }

    public static void showScreen3(
            final UIBackend parentActivity,
            final DialogInterface.OnCancelListener onCancel,
            final RendererShortInfo renderer) {
        // The listener starts with no dialog; setConnectedDialog below supplies the spinner once
        // it exists.
        final RendererListener rendererListener = new RendererListener(parentActivity, onCancel,
                renderer, null);
        ProgressDialog d = new ProgressDialog(parentActivity);
        d.setOnCancelListener(onCancel);
        d.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new NoFastClick.DialogInterfaceOnClickListener() {
                    @Override
                    public void doOnClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        d.setMessage("Waiting for device...");
        d.setIndeterminate(true);
        d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancel also dismisses, so this runs on every way the spinner closes (the Cancel button,
        // a back press, or advanceToScreen4), and it always unregisters the listener and stops
        // playback.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppSideMain.getInstance().unregisterListener(rendererListener);
                AppSideMain.getInstance().playback.stop();
            }
        });
        // Registered before testPlay starts playback, so transport updates from the start of the
        // test reach the listener.
        AppSideMain.getInstance().registerListener(rendererListener);
        rendererListener.setConnectedDialog(d);
        parentActivity.setCurrentDialog(d);
        d.show();
    }

    public static void showScreen4(
            final UIBackend parentActivity,
            final DialogInterface.OnCancelListener onCancel,
            final RendererShortInfo renderer) {

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setOnCancelListener(onCancel);

        builder.setNegativeButton("Cancel", new NoFastClick.DialogInterfaceOnClickListener() {
            @Override
            public void doOnClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // YES and NO both dismiss rather than cancel, so the flow continues to one of the two
        // showScreen5 variants.
        builder.setPositiveButton("YES", new NoFastClick.DialogInterfaceOnClickListener() {
            @Override
            public void doOnClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                showScreen5Yes(parentActivity, onCancel, renderer);
            }
        });

        builder.setNeutralButton("NO", new NoFastClick.DialogInterfaceOnClickListener() {
            @Override
            public void doOnClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                showScreen5No(parentActivity, onCancel, renderer);
            }
        });

        builder.setMessage(
                "Did this video play correctly on your "
                        + renderer.displayName
                        + "?");

        AlertDialog d = builder.create();
        parentActivity.setCurrentDialog(d);
        d.show();
    }

    public static void showScreen5Yes(
            final UIBackend parentActivity,
            final DialogInterface.OnCancelListener onCancel,
            final RendererShortInfo renderer) {
        // The renderer's registration state picks both the button set and the message of this
        // closing screen.
        boolean isRegistered = renderer.isRegistered();

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setOnCancelListener(onCancel);

        // For a registered renderer the only button reads Done; for an unregistered one it is
        // Cancel, next to Register.
        builder.setNegativeButton(isRegistered
                ? "Done"
                : "Cancel",
                new NoFastClick.DialogInterfaceOnClickListener() {
                    @Override
                    public void doOnClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        if (!isRegistered) {
            builder.setPositiveButton("Register",
                    new NoFastClick.DialogInterfaceOnClickListener() {
                        @Override
                        public void doOnClick(DialogInterface dialog, int id) {
                            // Cancelling first ends the test flow through the OnCancelListener;
                            // the registration screen then starts as a separate UIBackend
                            // activity.
                            dialog.cancel();
                            // The application context works here because createIntent adds
                            // FLAG_ACTIVITY_NEW_TASK.
                            UIBackend.showReg(parentActivity.getApplication(), renderer.udn,
                                    renderer.friendlyName);
                        }
                    });
        }

        if (isRegistered) {
            builder.setMessage("Your "
                    + renderer.displayName
                    + " is properly configured. Enjoy!");

        } else {
            builder.setMessage("To be able to use the "
                    + renderer.displayName
                    + " from now on to play videos from "

                    + IOUtils.getStringFromRes(parentActivity.getApplicationInfo().labelRes)
                    + ", you need to register the "
                    + renderer.displayName
                    + " once. Click here to register your "
                    + renderer.displayName
                    + ".");
        }

        AlertDialog d = builder.create();
        parentActivity.setCurrentDialog(d);
        d.show();
    }

    public static void showScreen5No(
            final UIBackend parentActivity,
            final DialogInterface.OnCancelListener onCancel,
            final RendererShortInfo renderer) {

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setOnCancelListener(onCancel);

        builder.setNegativeButton("Cancel",
                new NoFastClick.DialogInterfaceOnClickListener() {
                    @Override
                    public void doOnClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setNeutralButton("Test again",
                new NoFastClick.DialogInterfaceOnClickListener() {
                    @Override
                    public void doOnClick(DialogInterface dialog, int id) {
                        // dismiss keeps the flow alive, so testPlay reopens the spinner for the
                        // same renderer and plays the test video again.
                        dialog.dismiss();
                        testPlay(parentActivity, onCancel, renderer);
                    }
                });

        builder.setPositiveButton(
                "Send log",
                new NoFastClick.DialogInterfaceOnClickListener() {
                    @Override
                    public void doOnClick(DialogInterface dialog, int id) {
                        // The flow ends through the cancel listener before the log is sent; the
                        // renderer's display name goes into the log subject.
                        dialog.cancel();
                        MicrologUtils.sendLog("SDK: Failed to play test file on: "
                                + renderer.displayName, parentActivity,
                                MicrologUtils.Type.ML);
                    }
                });

        builder.setMessage("Based on our information, your "
                + renderer.displayName
                + " should be able to play the test video. Please send us the diagnostics information so that we can check what might have caused the error.");

        AlertDialog d = builder.create();
        parentActivity.setCurrentDialog(d);
        d.show();
    }

    /**
     * Shows the spinner and registers its listener first, then starts test playback on the
     * renderer identified by udn.
     */
    private static void testPlay(UIBackend parentActivity, DialogInterface.OnCancelListener onCancel, RendererShortInfo renderer) {
        showScreen3(parentActivity, onCancel, renderer);
        AppSideMain.getInstance().playback.testPlay(renderer.udn);
    }

}
