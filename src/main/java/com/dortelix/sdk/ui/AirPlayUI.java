/*
 * Shows a password prompt on the UI thread of the given UIBackend, passes the typed text to
 * AppSideMain.sendAirPlayPassword, and then shows a short notice asking the user to try again. The
 * static passwordPromptShown flag gates the whole flow and is set before any dialog is built, so
 * later calls return at once until something sets it back to false. The caller's cancel listener
 * is attached to both dialogs, so cancelling either one reaches the caller.
 */
package com.dortelix.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dortelix.R;
import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NoFastClick;

public class AirPlayUI {

	/**
	 * Public and static, so other code can read or reset it; while true,
	 * showAirplayPasspromptFromAnywhere does nothing.
	 */
	public static boolean passwordPromptShown = false;
	
	public static void showAirplayPasspromptFromAnywhere(final UIBackend uiBackend, final DialogInterface.OnCancelListener cancelListener) {
		// The flag is set before the sleep, so a second caller arriving during the sleep already
		// sees true.
		if (!passwordPromptShown) {
			passwordPromptShown = true;
			try {
				// If this sleep is interrupted, the empty catch below is reached, no dialog is
				// shown, and the flag stays true.
				Thread.sleep(5);

				uiBackend.runOnUiThread(new Runnable() {
					public void run() {
						try {

							final AlertDialog.Builder builder = new AlertDialog.Builder(uiBackend);
							builder.setTitle(IOUtils.getStringFromRes(R.string.ztv_TypeApplePass));

							final EditText input = new EditText(uiBackend);
							input.setLines(1);
							builder.setView(input);

							builder.setPositiveButton(IOUtils.getStringFromRes(R.string.ztv_ok), new NoFastClick.DialogInterfaceOnClickListener() {
								public void doOnClick(final DialogInterface dialog, int id) {

									// The text is sent exactly as typed, and it may be empty.
									AppSideMain.getInstance().sendAirPlayPassword(input.getText().toString());

									dialog.dismiss();

									// Click handlers run on the UI thread, so the notice can be
									// built and shown directly.
									showPleaseRetryAfterPassword(uiBackend, cancelListener);

								}
							});
							builder.setNegativeButton(IOUtils.getStringFromRes(R.string.ztv_cancel), new NoFastClick.DialogInterfaceOnClickListener() {
								public void doOnClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

							// Back presses and the Cancel button both end in cancel(), so the
							// caller's listener runs in either case.
							builder.setOnCancelListener(cancelListener);

							// Creating and showing the dialog is posted once more, so it runs
							// after this Runnable returns; setCurrentDialog registers the dialog
							// before it appears.
							uiBackend.runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog d = builder.create();
									uiBackend.setCurrentDialog(d);
									d.show();
								}
							});

						} catch (Exception e) {
							LoggerWrap.getLogger(AirPlayUI.class).error("Error: " + e.getMessage(), e);
						}
					}
				});
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Must run on the UI thread because it creates and shows its dialog directly; pressing its
	 * only button cancels the dialog, which reaches the caller's listener.
	 */
	private static void showPleaseRetryAfterPassword(Activity uiBackend, DialogInterface.OnCancelListener cancelListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(uiBackend);
		builder.setOnCancelListener(cancelListener);
		builder.setNegativeButton("OK", new NoFastClick.DialogInterfaceOnClickListener() {
			public void doOnClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		builder.setMessage("Please try again now");
		
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	

}
