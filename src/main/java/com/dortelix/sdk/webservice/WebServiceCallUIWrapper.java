/*
 * Runs a SOAP call on a separate thread and blocks the caller until it ends, retrying after
 * timeouts under user control. callWebMethod repeats WebServiceCall.callWebMethodStep2. After a
 * TIMEOUT it polls the volatile action field every 100 ms until another thread calls retry() or
 * finish(). The nested Handler takes a wrapper through sendEmptyMessage and, on HANDLER_RETRY,
 * shows a Yes/No dialog whose buttons make those calls.
 */
package com.dortelix.sdk.webservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.os.SystemClock;

import com.google.code.microlog4android.Level;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NetworkUtils;
import com.dortelix.sdk.utils.NoFastClick;
import com.dortelix.sdk.utils.Pair;

import java.util.concurrent.atomic.AtomicBoolean;

import org.ksoap2.serialization.SoapObject;

/**
 * A UI wrapper for the WebServiceCall class.
 */
public class WebServiceCallUIWrapper {
	public static final int HANDLER_RETRY = 0x80000000;
	public static final int HANDLER_CLEAR = 0x80000001;
	private static final int WAIT = 0;
	private static final int RETRY = 1;
	private static final int FINISH = 2;
	@SuppressWarnings("boxing")
	protected static final Class<?> clazz = WebServiceCallUIWrapper.class;
	Pair<SoapObject, WebServiceCall.CallStatus> response = null;

	public int timeout = 10000; // ms
	/**
	 * Written by retry() and finish() from other threads and read by the worker's polling loop;
	 * volatile so the worker sees the change.
	 */
	private volatile int action;
	public WebServiceCallUIWrapper instance = this;

	public WebServiceCallUIWrapper(int timeout) {
		this.timeout = timeout;
	}

	public Pair<SoapObject, WebServiceCall.CallStatus> callWebMethod(final SoapObject request,
			final String directory, final AtomicBoolean keepWorking) {
		Thread t = new Thread("WebServiceCallUIWrapper | Thread") {
			@Override
			@SuppressWarnings("boxing")
			public void run() {
				while (true) {
					// Reads the timeout field on each pass, so a doubling made by
					// showWSTimeoutDialog applies to the next attempt.
					response = WebServiceCall.callWebMethodStep2(request,
							directory, timeout, keepWorking);
					// if no TIMEOUT, break loop
					if (response.second != WebServiceCall.CallStatus.TIMEOUT) {
						break;
					}
					LoggerWrap.getLogger(clazz).log(Level.INFO, "Timeout in " +
							"callWebMethod: "+request.toString());
					// Reset before waiting so a RETRY left from an earlier round does not skip
					// this wait.
					action = WAIT;
					// if keepworking to false, break loop
					if (!keepWorking.get()) {
						break;
					}
					LoggerWrap.getLogger(clazz).info(
							"Sending Retry request (keepWorking.get()="
									+ keepWorking.get() + ")");
					// Waits until retry() or finish() is called; if neither is, the worker and the
					// joining caller stay here.
					while (action == WAIT) {
						SystemClock.sleep(100);
					}
					if (action == FINISH) {
						break;
					}
				}
			}
		};
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e1) {
			// Ends the worker's wait so it can exit, then restores the interrupt flag; the
			// returned response may still be null or a TIMEOUT.
			finish();
			Thread.currentThread().interrupt();
		}
		return response;
	}

	public void retry() {
		action = RETRY;
	}

	public void finish() {
		action = FINISH;
	}

	// Shows the timeout dialog on retry requests
	public static class Handler extends android.os.Handler {
		Context context;
		private WebServiceCallUIWrapper wscWrapper = null;

		public Handler(Context context) {
			this.context = context;
		}

		/**
		 * Stores the wrapper first so handleMessage acts on it when the message is handled on the
		 * handler's thread.
		 */
		public void sendEmptyMessage(WebServiceCallUIWrapper wscWrapper, int what) {
			this.wscWrapper = wscWrapper;
			sendEmptyMessage(what);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_RETRY:
				LoggerWrap.getLogger(clazz).info("Received Retry request");
				showWSTimeoutDialog(context, wscWrapper);
				break;
			case HANDLER_CLEAR:
				wscWrapper = null;
				break;
			default:
				break;
			}
		}
	}

	public static void showWSTimeoutDialog(final Context context,
			final WebServiceCallUIWrapper wscWrapper) {
		// With no network no dialog is shown, and the pending call returns its TIMEOUT status.
		if (!NetworkUtils.isConnectedToNetwork(context)) {
			wscWrapper.finish();
			return;
		}
		String title = "The CalviNix server is taking too long to respond.";
		// Example: 10000 ms becomes 20000, then 40000; at 40000 the test fails and the timeout
		// stays there.
		if (wscWrapper.timeout <= 20 * 1000) {
			wscWrapper.timeout *= 2;
		}
		String body = "Try again?";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(body).setCancelable(false)
				.setNegativeButton("No", new NoFastClick.DialogInterfaceOnClickListener() {
					@Override
					public void doOnClick(DialogInterface dialog, int id) {
						dialog.cancel();
						wscWrapper.finish();
					}
				}).setPositiveButton("Yes", new NoFastClick.DialogInterfaceOnClickListener() {
					@Override
					public void doOnClick(DialogInterface dialog, int id) {
						dialog.cancel();
						wscWrapper.retry();
					}
				});
		try {
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
			LoggerWrap.getLogger(clazz).info("Could not show timeout dialog: " + e);
			// Ends the wait, since no dialog is left to call retry() or finish().
			wscWrapper.finish();
		}

	}

}
