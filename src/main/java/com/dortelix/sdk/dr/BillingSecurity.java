package com.dortelix.sdk.dr;

import android.util.Base64;

import com.dortelix.sdk.utils.LoggerWrap;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Holds the developer's public RSA key and checks purchase receipts against it: a receipt counts
 * only when its signature is a SHA1withRSA signature of the signed data made with the matching
 * private key.
 */
public class BillingSecurity {

    private static final Class<?> clazz = BillingSecurity.class;

    private static String appKey = null;

    /**
     * Stores the developer's public key (base64 of its X.509 encoding) used by verifyPurchase.
     */
    public static void setAppKey(String base64PublicKey) {
        appKey = base64PublicKey;
    }

    static String getAppKey() {
        return appKey;
    }

    /**
     * @param base64PublicKey base64 of an X.509-encoded RSA public key
     * @throws InvalidKeyException if the key is missing, not base64 or not an RSA public key
     */
    public static PublicKey generatePublicKey(String base64PublicKey) throws InvalidKeyException {
        if (base64PublicKey == null)
            throw new InvalidKeyException("No public key given");
        try {
            byte[] decoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        } catch (Exception e) {
            throw new InvalidKeyException("Bad public key: " + e.getMessage(), e);
        }
    }

    /**
     * @param signedData the receipt text as the store signed it
     * @param signature base64 of the store's signature over signedData
     * @return true only if the stored key verifies the signature
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        if (signedData == null || signature == null || appKey == null)
            return false;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(generatePublicKey(appKey));
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LoggerWrap.getLogger(clazz).warn("Purchase signature check failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Free registration (RendererRegistrationMethod ALLOW): the web service registers the device
     * with no receipt, and its answer finishes the task. Runs on the task's worker thread.
     */
    public static void launchFreeRegistration(RegMain.RegistrationTask task) {
        task.launchRegistrationWSC(appKey == null ? "" : appKey, "", "");
    }
}
