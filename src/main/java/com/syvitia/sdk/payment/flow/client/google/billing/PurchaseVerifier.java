package com.syvitia.sdk.payment.flow.client.google.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a store receipt against its signature with the app's Base64 X.509 RSA public key
 * (SHA1withRSA, as the store signs).
 */
class PurchaseVerifier {

    private static final String TAG = "PurchaseVerifier";

    /**
     * False when a value is missing or the signature does not match; IOException when the key or
     * the signature cannot be read.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            LogUtils.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            throw new IOException("Base64 decoding failed.", e);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Invalid key or signature.", e);
        }
    }
}
