package com.dortelix.sdk.dr;

/**
 * STAND-IN for the app store's in-app billing service, which can't be reached here. Billing is
 * available, but nothing is paid: every purchase request is answered RESULT_USER_CANCELED. Only a
 * test's own call to setPaid makes the next request answer RESULT_OK with the receipt the test
 * signed itself.
 */
public class AppStore {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;

    /**
     * A store's answer to a purchase request; the receipt fields are set only for RESULT_OK.
     */
    public static class Purchase {
        public final int result;
        public final String signedData;
        public final String signature;

        Purchase(int result, String signedData, String signature) {
            this.result = result;
            this.signedData = signedData;
            this.signature = signature;
        }
    }

    private static String paidSignedData = null;
    private static String paidSignature = null;

    /**
     * For tests only: the next purchase request is paid with this receipt.
     */
    public static synchronized void setPaid(String signedData, String signature) {
        paidSignedData = signedData;
        paidSignature = signature;
    }

    public static int checkBillingSupported(String packageName) {
        return RESULT_OK;
    }

    public static synchronized Purchase requestPurchase(String packageName, String productId, String developerPayload) {
        if (paidSignedData == null)
            return new Purchase(RESULT_USER_CANCELED, null, null);
        Purchase p = new Purchase(RESULT_OK, paidSignedData, paidSignature);
        paidSignedData = null;
        paidSignature = null;
        return p;
    }
}
