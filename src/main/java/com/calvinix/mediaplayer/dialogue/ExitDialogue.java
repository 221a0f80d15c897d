/*
 * Builds and shows two custom dialogs using Android's Dialog class. The first asks for
 * confirmation to exit, and its exit button calls the activity's onDestroyApp. The second shows a
 * title, a message and a single button that dismisses it. Both dialogs are stored in the
 * dialogExit field, so opening one replaces the reference to the other.
 */
package com.calvinix.mediaplayer.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.utils.CommonFunctions;

/**
 * Shows the Exit Dialogue
 * 
 */
public class ExitDialogue {
	/**
	 * Holds the dialog built most recently by either method. The message dialog's OK listener
	 * dismisses whatever this field refers to when it runs.
	 */
	private Dialog dialogExit;

	/***
	 * Shows the Exit Dialogue
	 */
	public void showExitDialogue(final MediaPlayerActivity mActivity) {

		// A null activity shows no dialog, because the exit listener below needs it to end the
		// app.
		if (mActivity != null) {

			dialogExit = new Dialog(mActivity);
			dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogExit.setContentView(R.layout.dialog_exit_app);
			// 0x00000000 is ARGB with alpha zero, so the window background is invisible and only
			// the inflated layout is drawn.
			dialogExit.getWindow()
					.setBackgroundDrawable(new ColorDrawable(0x00000000));

			View rootView = dialogExit
					.findViewById(R.id.playlist_clear_root_view);

			CommonFunctions.setDialogWidth(mActivity, dialogExit, rootView,
					false);

			Button btnExit = (Button) dialogExit
					.findViewById(R.id.exit_app_button);
			Button btnExitCancel = (Button) dialogExit
					.findViewById(R.id.exit_cancel_button);

			// The cancel listener keeps its own reference to this dialog, so it still dismisses
			// this one even after dialogExit is reassigned.
			final Dialog exitDialog = dialogExit;
			btnExitCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});

			btnExit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					mActivity.onDestroyApp();
				}
			});

			dialogExit.show();
		}
	}
	
	public void showMicrologDialogue(final Context context,String title, String message,String neutralMessage) {

		// No dialog is shown when there is no context or when all three texts are null; any one
		// non-null text is enough to show it.
		if (context == null || (title == null && message == null && neutralMessage == null))
			return;
		
		try {
		
		dialogExit = new Dialog(context);
		dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogExit.setContentView(R.layout.dialog_microlog_response);
		dialogExit.getWindow()
				.setBackgroundDrawable(new ColorDrawable(0x00000000));

		View rootView = dialogExit.findViewById(R.id.lyt_root_view);

		CommonFunctions.setDialogWidth(context, dialogExit, rootView, false);

		final TextView txtTitle = (TextView)dialogExit.findViewById(R.id.dialogTitle);
		final TextView txtMessage = (TextView)dialogExit.findViewById(R.id.dialogMessage);
		// The OK control is read as a TextView so that its label can be set from neutralMessage.
		final TextView txtNeutralMessage = (TextView)dialogExit.findViewById(R.id.btnOk);
		
		txtTitle.setText(title);
		txtMessage.setText(message);
		txtNeutralMessage.setText(neutralMessage);
		
		CommonFunctions.setDialogWidth(context, dialogExit, rootView, false);

		dialogExit.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogExit.dismiss();
			}
		});

		dialogExit.show();
		
		} catch (Exception e) {
			// Any failure while building or showing the dialog is only printed, and the caller
			// gets no signal.
			e.printStackTrace();
		}
	}

}
