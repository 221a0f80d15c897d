/*
 * Turns each registration state reported by the base registration task into a progress percentage
 * and message on the task's progress screen. Steps still under way pass false as the third
 * argument, while errors, cancellations, the already-registered case and success pass true.
 */
package com.dortelix.sdk.ui;

import android.content.Context;
import android.widget.Toast;

import com.dortelix.sdk.dr.RegMain;

public class DeviceRegistrationUI
{
	/**
	 * Adds only the state-to-screen mapping; the constructor hands its arguments unchanged to the
	 * base task.
	 */
	static public class RegistrationUITask extends RegMain.RegistrationTask {

		public RegistrationUITask(com.dortelix.sdk.dr.Progress parentActivity, String udn, String modelName) {
			super(parentActivity, udn, modelName);
		}
		
		@Override
		protected void uiUpdate(RegMain.RegistrationState state) {
			// This application context is used only by the success toast further down.
			Context context = regProgress.getUIBackend().getApplicationContext();
			
			switch (state) {
			case OPENING:
				// Percentages follow how far the flow got: 10 when opening, 20 to 30 for checks
				// and billing setup, 50 to 60 for purchase, 80 while verifying, 90 for receipt and
				// session problems, 100 on success.
				regProgress.setProgress(10, "Starting device registration, please wait", false);
				break;
			case ALREADY_REGISTERED:
				regProgress.setProgress(20, "The device is already registered", true);
				break;
			case REG_IN_PROGRESS:
				regProgress.setProgress(20, "Registration session for that device is in progress. Wait until it finish.", true);
				break;
			case OPENING_ERROR:
				regProgress.setProgress(20, "There was a problem in checking your registration. Please try again later.", true);
				break;
			case INAPP_BILLING_SETUP:
				regProgress.setProgress(30, "Preparing for purchase", false);
				break;
			case INAPP_BILLING_READY:
				regProgress.setProgress(50, "", false);
				break;
			case INAPP_BILLING_IN_PROGRESS:
				regProgress.setProgress(50, "Offering purchase", false);
				break;
			case INAPP_PURCHASE_IMPOSSIBLE:
				regProgress.setProgress(60, "Your Google Play / Market / MyApps application is either missing or not configured", true);
				break;
			case INAPP_PURCHASE_NO_PRODUCTS:
				regProgress.setProgress(60, "CalviNixDeviceRegistration product not defined in the publisher's Google Play account.", true);
				break;
			case INAPP_PURCHASE_FAILED:
				regProgress.setProgress(60, "There was an error during purchase. Please try again later.", true);
				break;
			case INAPP_PURCHASE_CANCELED:
				// Purchase cancellation and registration cancellation both stop at 50 with the
				// same text.
				regProgress.setProgress(50, "Canceled", true);
				break;
			case INAPP_PURCHASE_VERIFYING:
				regProgress.setProgress(80, "Verifying registration data...", false);
				break;
			case REG_CANCELED:
				regProgress.setProgress(50, "Canceled", true);
				break;
			case REG_FAILED:
				regProgress.setProgress(50, "There was a problem in registering your device. Please try again later.", true);
				break;
			case INAPP_PURCHASE_NO_SERVICE:
				regProgress.setProgress(50, "There was a problem in registering your device. Please check your network connection.", true);
				break;
			case INAPP_PURCHASE_DEVELOPER_ERROR:
				regProgress.setProgress(50, "There was a problem in registering your device. Possible causes include wrong permissions, incorrect application signature, or incorrect application data on Google Play.", true);
				break;
			case RECEIPT_ALREADY_USED:
				regProgress.setProgress(90, "It seems that receipt was already used for purchase device registration.", true);
				break;
			case REG_BAD_SESSION_ID:
				regProgress.setProgress(90, "There was an error", true);
				break;
			case BAD_RECEIPT:
				regProgress.setProgress(90, "There was a problem with purchase receipt.", true);
				break;
			case SUCCESS:
				regProgress.setProgress(100, "You have successfully registered this player device.", true);
				// Success is the only state that also shows a short toast next to the progress
				// text.
				Toast.makeText(context, "You have successfully registered this player device.", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Any state without its own case ends here at 100 with the flag set to true.
				regProgress.setProgress(100, "WTF!?", true);
				break;
			}
		}
		
		/**
		 * Left empty, so all visible output of this task comes through uiUpdate.
		 */
		@Override
		protected void onPostExecute(Void result) {
		}

	}
}
