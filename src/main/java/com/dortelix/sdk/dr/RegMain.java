/*
 * Drives registration of a renderer device through a web service, running the network work in an
 * AsyncTask while the UI thread reacts to each state change. The task opens a session, asks the
 * static registration method whether to register free, refuse, or go through in-app billing, and
 * then keeps the session alive while billing or opening is still under way. Each state goes
 * through the private publishProgress, which stores it at once on the calling thread;
 * onProgressUpdate then stores it again on the UI thread, calls the subclass uiUpdate, starts
 * billing steps and reports any final outcome to regMethod.onFinish. Billing callbacks move the
 * state only while the task is in a billing state, and launchRegistrationWSC submits the purchase
 * data with retries and maps the reply to a final state.
 */
package com.dortelix.sdk.dr;

import android.app.Activity;
import android.os.SystemClock;

import com.dortelix.compatibility.AsyncTask;
import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.RendererRegistrationMethod;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.Pair;
import com.dortelix.sdk.webservice.WebServiceCall;

public class RegMain {

    /**
     * Shared by every task: doInBackground calls decide() on it to pick the path and
     * onProgressUpdate calls onFinish() on it, so setRegMethod also affects tasks that are already
     * running.
     */
    private static RendererRegistrationMethod regMethod = RendererRegistrationMethod.GOOGLE_PLAY;

    /**
     * doRegWebServiceCall makes at most MAX_RETRIES + 1 = 5 calls to registerDevice.
     */
    private static final int MAX_RETRIES = 4;

    /**
     * Sets generated information of this app
     */
    public static void setAppKey(String key) {
        BillingSecurity.setAppKey(key);
    }

    /**
     * Sets the registration method used by subsequent registrations.
     *
     * @param m
     */
    public static void setRegMethod(RendererRegistrationMethod m) {
        regMethod = m;
    }

    /**
     * The keep-alive loop in doInBackground runs only while the state is OPENING or one of the
     * four billing states, so publishing any other state ends it.
     */
    public enum RegistrationState {
        OPENING, ALREADY_REGISTERED, REG_IN_PROGRESS, OPENING_ERROR, INAPP_BILLING_SETUP, INAPP_BILLING_READY, INAPP_BILLING_IN_PROGRESS, INAPP_PURCHASE_IMPOSSIBLE, INAPP_PURCHASE_NO_PRODUCTS, INAPP_PURCHASE_FAILED, INAPP_PURCHASE_NO_SERVICE, INAPP_PURCHASE_DEVELOPER_ERROR, INAPP_PURCHASE_CANCELED, INAPP_PURCHASE_VERIFYING, REG_CANCELED, REG_FAILED, RECEIPT_ALREADY_USED, REG_BAD_SESSION_ID, BAD_RECEIPT, SUCCESS;
    }

    public static abstract class RegistrationTask extends
            AsyncTask<Void, RegistrationState, Void> {

        /**
         * Volatile because it is written by publishProgress on the worker thread and by
         * onProgressUpdate on the UI thread, and it is read by the worker's polling loop.
         */
        protected volatile RegistrationState state;
        protected Progress regProgress;
        /**
         * Stays 0 until openRegistration returns a usable id; the sessionID > 0 checks keep
         * cancelRegistration from being called for a session that never opened.
         */
        protected int sessionID;
        protected String udn;
        protected String modelName;

        public RegistrationTask(Progress parentActivity, String udn, String modelName) {
            this.regProgress = parentActivity;
            this.udn = udn;
            this.modelName = modelName;
        }

        // subclass hooks

        protected abstract void uiUpdate(RegistrationState newState);

        // internal logic

        private boolean isBilling() {
            // Serves both as the guard in the billing setters and as part of the loop condition in
            // doInBackground.
            return ((state == RegistrationState.INAPP_BILLING_SETUP)
                    || (state == RegistrationState.INAPP_BILLING_READY)
                    || (state == RegistrationState.INAPP_BILLING_IN_PROGRESS) || (state == RegistrationState.INAPP_PURCHASE_VERIFYING));
        }

        /**
         * The state is set to INAPP_BILLING_IN_PROGRESS before the purchase is requested so that
         * setBillingVerifying, which accepts only that state, succeeds when the purchase returns.
         */
        private void attemptBilling(Activity parentActivity) {
            if (BillingHelper.isBillingSupported()) {
                setBillingInProgress();
                BillingHelper.requestPurchase(parentActivity, "renderer", udn);
            } else {
                setBillingNotSupported();
            }
        }

        /* setter methods */

        public void setBillingReady() {
            LoggerWrap.getLogger(clazz).info("setBillingReady");
            // Callbacks that arrive after the task has left billing are ignored, so a late
            // callback cannot overwrite a final state.
            if (isBilling()) {
                publishProgress(RegistrationState.INAPP_BILLING_READY);
            }
        }

        public void setBillingInProgress() {
            LoggerWrap.getLogger(clazz).info("setBillingInProgress");
            if (isBilling()) {
                publishProgress(RegistrationState.INAPP_BILLING_IN_PROGRESS);
            }
        }

        public void setBillingVerifying() {
            LoggerWrap.getLogger(clazz).info("setBillingVerifying");
            // Unlike the other setters, this one moves forward only from IN_PROGRESS, not from
            // SETUP or READY.
            if (state == RegistrationState.INAPP_BILLING_IN_PROGRESS) {
                publishProgress(RegistrationState.INAPP_PURCHASE_VERIFYING);
            }
        }

        public void setBillingFailed() {
            LoggerWrap.getLogger(clazz).info("setBillingFailed");
            if (isBilling()) {
                publishProgress(RegistrationState.INAPP_PURCHASE_FAILED);
            }
        }

        public void setBillingServiceUnavailable() {
            LoggerWrap.getLogger(clazz).info("setBillingNoNetwork");
            if (isBilling()) {
                publishProgress(RegistrationState.INAPP_PURCHASE_NO_SERVICE);
            }
        }

        public void setBillingDeveloperError() {
            LoggerWrap.getLogger(clazz).info("setBillingDeveloperError");
            if (isBilling()) {
                publishProgress(RegistrationState.INAPP_PURCHASE_DEVELOPER_ERROR);
            }
        }

        public void setBillingCanceled() {
            LoggerWrap.getLogger(clazz).info("setBillingCanceled");
            if (isBilling()) {
                publishProgress(RegistrationState.INAPP_PURCHASE_CANCELED);
            }
        }

        public void setBillingNotSupported() {
            LoggerWrap.getLogger(clazz).info("setBillingNotSupported");
            if (isBilling()) {
                publishProgress(RegistrationState.INAPP_PURCHASE_IMPOSSIBLE);
            }
        }

        public void setBillingNoProducts() {
            LoggerWrap.getLogger(clazz).info("setBillingNoProducts");
            if (isBilling()) {
                publishProgress(RegistrationState.INAPP_PURCHASE_NO_PRODUCTS);
            }
        }

        public void setVerificationResult(RegistrationState rs) {
            LoggerWrap.getLogger(clazz).info("setVerificationResult:" + rs);
            // In any other state the result is dropped; for example, a result that arrives after
            // REG_CANCELED does not change it.
            if ((state == RegistrationState.INAPP_PURCHASE_VERIFYING)
                    || (state == RegistrationState.OPENING)) { // this to be
                // able to
                // launch
                // free
                // registration here
                publishProgress(rs);
            }
        }

        public void cancelRegistration() {
            // If this interrupts the worker thread, Thread.sleep in the keep-alive loop throws
            // InterruptedException, and doInBackground turns that into REG_CANCELED.
            cancel(true);
        }

        /**
         * Performs WebService registration call, and sets progress in case that
         * the call fails.
         * 
         * @param developerPublicKey
         * @param signature
         * @param signedData
         * @return
         */
        public int launchRegistrationWSC(String developerPublicKey,
                String signature, String signedData) {

            // The first attempt starts with retry count 0.
            Pair<Integer, WebServiceCall.CallStatus> response = doRegWebServiceCall(
                    developerPublicKey, signature, signedData, 0);

            // A call that got no reply ends as REG_FAILED; there is no reply code to read.
            if (response.second != WebServiceCall.CallStatus.OK) {
                setVerificationResult(RegistrationState.REG_FAILED);
                return 0;
            }

            // Reply codes: -3, -2, -1 and 0 are failures, and any other value counts as success;
            // for example, a reply of 17 publishes SUCCESS and returns 17.
            switch (response.first) {
            case -3:
                setVerificationResult(RegistrationState.BAD_RECEIPT);
                break;
            case -2:
                setVerificationResult(RegistrationState.RECEIPT_ALREADY_USED);
                break;
            case -1:
                setVerificationResult(RegistrationState.REG_BAD_SESSION_ID);
                break;
            case 0:
                setVerificationResult(RegistrationState.REG_FAILED);
                break;
            default:
                setVerificationResult(RegistrationState.SUCCESS);
                // Marks the renderer as registered right away rather than waiting for a later
                // status check.
                AppSideMain.getInstance().updateRendererRegistrationStatus(udn); // updating
                // status
                // immediately
            }
            // A reply of 0 and a call that got no reply both return 0, so callers cannot tell them
            // apart by the return value.
            return response.first;
        }

        /**
         * Calls registerDevice. If the call fails, retries it MAX_RETRIES times
         * every 500ms*retryNo.
         * 
         * @param developerPublicKey
         * @param signature
         * @param signedData
         * @param retry
         * @return Pair<return code from the web service, call status>
         */
        private Pair<Integer, WebServiceCall.CallStatus> doRegWebServiceCall(
                String developerPublicKey, String signature,
                String signedData, int retry) {
            // Recursive retry with a growing delay: failures sleep 500, 1000, 1500 and 2000 ms
            // before calls 2 to 5. That is up to 5 s of blocking on the calling thread, plus the
            // time of the calls, before the last response is returned whatever its status.
            Pair<Integer, WebServiceCall.CallStatus> response = WebServiceCall
                    .registerDevice(sessionID, developerPublicKey, signature,
                            signedData);
            if ((response.second != WebServiceCall.CallStatus.OK)
                    && (retry < MAX_RETRIES)) {
                SystemClock.sleep(500 * (retry + 1));
                response = doRegWebServiceCall(developerPublicKey, signature,
                        signedData, retry + 1);
            }
            return response;
        }

        /* AsyncTask methods */

        @Override
        protected void onPreExecute() {
            // do nothing (yet)
        }

        @Override
        protected Void doInBackground(Void... v) {
            try {
                // first: open web registration

                publishProgress(RegistrationState.OPENING);

                // Opens the session with the app key set through AppSideMain, the device udn and
                // its model name.
                Pair<Integer, WebServiceCall.CallStatus> response = WebServiceCall
                        .openRegistration(AppSideMain.getInstance().getAppKey(),
                                udn, modelName);

                if (response.second != WebServiceCall.CallStatus.OK) {
                    publishProgress(RegistrationState.OPENING_ERROR);
                } else {

                    // The reply is either an error code or the new session id.
                    int received_SessionID = response.first;

                    switch (received_SessionID) {
                    case -2:
                        publishProgress(RegistrationState.ALREADY_REGISTERED);
                        break;
                    case -1:
                        publishProgress(RegistrationState.REG_IN_PROGRESS);
                        break;
                    case 0:
                        publishProgress(RegistrationState.OPENING_ERROR);
                        break;
                    default: // SUCCESS
                        // Any reply other than -2, -1 or 0 is taken as the session id.
                        sessionID = received_SessionID;

                        // second: launch registration dialog and billing if
                        // necessary
                        switch (regMethod.decide()) {
                        case ALLOW:
                            BillingSecurity.launchFreeRegistration(this);
                            break;
                        case DENY:
                            publishProgress(RegistrationState.REG_FAILED);
                            break;
                        case USE_GOOGLE_PLAY:
                            publishProgress(RegistrationState.INAPP_BILLING_SETUP);
                            break;
                        }

                        // The session is refreshed on the server every 30 s while the user is
                        // still deciding or paying.
                        long time1 = System.currentTimeMillis()
                                + 30000L; // time
                        // of
                        // next
                        // web
                        // registration
                        // update
                        // request
                        long time2;
                        // Ends as soon as a callback or setter publishes a state that is neither
                        // OPENING nor a billing state.
                        while (isBilling()
                                || (state == RegistrationState.OPENING)) {
                            // keep updating web registration
                            time2 = System.currentTimeMillis();
                            if (time2 > time1) {
                                WebServiceCall.updateRegistration(sessionID);
                                time1 = time2
                                        + 30000L;
                            } else {
                                // Polls every 200 ms; this sleep is where an interrupt from
                                // cancellation lands.
                                Thread.sleep(200);
                            }
                        }

                        switch (state) {
                        case REG_CANCELED:
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // The server-side session is cancelled only if opening had produced a session id.
                publishProgress(RegistrationState.REG_CANCELED);
                LoggerWrap.getLogger(clazz)
                        .info("sessionID=" + this.sessionID);
                if (this.sessionID > 0) {
                    WebServiceCall.cancelRegistration(this.sessionID);
                }
            }

            return null;
        }

        /**
         * Stores the state before posting it, so that the loop and the setter guards see the
         * change at once instead of after the UI thread handles it.
         */
        private void publishProgress(RegistrationState s) {
            this.state = s;
            super.publishProgress(s);
        }

        @Override
        protected final void onProgressUpdate(RegistrationState... progress) {
            // Runs on the UI thread, so everything below is for UI work and for starting further
            // work.
            this.state = progress[0];

            // update interface according to the values
            this.uiUpdate(this.state);

            // further background work
            switch (state) {

            // cancel the registration in each of these cases
            case INAPP_PURCHASE_FAILED:
            case INAPP_PURCHASE_IMPOSSIBLE:
            case INAPP_PURCHASE_NO_PRODUCTS:
            case INAPP_PURCHASE_CANCELED:
                // The cancel call runs on a new thread because this method runs on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        if (sessionID > 0) {
                            WebServiceCall.cancelRegistration(sessionID);
                        }
                    }
                }.start();
                break;

            case INAPP_BILLING_SETUP:
                // Hands billing setup to the Progress that owns this task.
                regProgress.setUpBilling();
                break;
            case INAPP_BILLING_READY:
                // The purchase flow needs the Activity that Progress supplies.
                attemptBilling(regProgress.getUIBackend());
                break;
            }

            // callbacks
            switch (state) {
            case REG_FAILED:
            case RECEIPT_ALREADY_USED:
            case REG_BAD_SESSION_ID:
            case BAD_RECEIPT:

                // failure due to internal errors
            case INAPP_PURCHASE_FAILED:
            case INAPP_PURCHASE_NO_SERVICE:

                // failure due to previous registration or concurrent
                // registrations
            case ALREADY_REGISTERED:
            case REG_IN_PROGRESS:
            case OPENING_ERROR:
                // Failures caused by the server, the receipt, the purchase or the opening step are
                // all reported as FAILED.
                regMethod
                        .onFinish(RendererRegistrationMethod.RegVerification.FAILED);
                break;

            case REG_CANCELED: // gracefully canceled (e.g., by user)
            case INAPP_PURCHASE_CANCELED:
                regMethod
                        .onFinish(RendererRegistrationMethod.RegVerification.CANCELED);
                break;

            // due to billing being disabled on the device or the APK being set
            // with no products
            case INAPP_PURCHASE_IMPOSSIBLE:
            case INAPP_PURCHASE_NO_PRODUCTS:
            // due to developer error
            case INAPP_PURCHASE_DEVELOPER_ERROR:
                regMethod
                        .onFinish(RendererRegistrationMethod.RegVerification.IMPOSSIBLE);
                break;

            case SUCCESS:
                regMethod
                        .onFinish(RendererRegistrationMethod.RegVerification.SUCCESS);
                break;

            // intermediate states

            case INAPP_PURCHASE_VERIFYING:
            // These states are still under way and produce no callback.
            case INAPP_BILLING_SETUP:
            case INAPP_BILLING_READY:
            case INAPP_BILLING_IN_PROGRESS:
            case OPENING:
                break;
            }
        }
    }

}
