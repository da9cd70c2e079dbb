/*
 * Checks that purchase data was signed with the app's RSA public key and reports the outcome
 * through a VerificationListener. verifyPurchase rejects empty inputs. Otherwise localVerify
 * builds the key with generatePublicKey and checks a SHA1withRSA signature over the signed data.
 * It then calls notifySuccess or notifyFail, which hand the stored Purchase to the subclass.
 */
package org.cocos2dx.cpp;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class PurchaseSecurity {
    private static final String TAG = "PurchaseSecurity";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Subclasses get the Purchase at construction and receive it back in both callbacks, so the
     * verify calls never need to carry it.
     */
    public abstract static class VerificationListener {
        void notifySuccess() {
            onSignatureVerificationSuccess(_purchase);
        }

        void notifyFail(String errMessage) {
            onSignatureVerificationFailed(_purchase, errMessage);
        }

        public abstract void onSignatureVerificationSuccess(Purchase purchase);

        public abstract void onSignatureVerificationFailed(Purchase purchase, String errMsg);

        VerificationListener(Purchase pur) {
            _purchase = pur;
        }

        Purchase _purchase;
    }

    /**
     * TextUtils.isEmpty treats null and empty alike; if any of the three is missing, verification
     * fails at once without touching the key.
     */
    public static void verifyPurchase(String publicKey, String signedData, String signature, VerificationListener cb) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) ||
                TextUtils.isEmpty(signature)) {
            Log.d(TAG,"Purchase verification failed: missing data.");
            cb.notifyFail("Purchase verification failed: missing data.");
            return;
        }
        Log.d(TAG,"IAP local verification.");
        localVerify(publicKey, signedData, signature, cb);
    }

    // Generates a PublicKey instance from a string containing the
    // Base64-encoded public key.
    //
    // @param encodedPublicKey Base64-encoded public key
    // @throws IllegalArgumentException if encodedPublicKey is invalid
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The key string must be Base64 of an X.509-encoded public key, the form
            // X509EncodedKeySpec expects.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "IABUtil/Security:Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "IABUtil/Security:Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }
    protected static void remoteVerify(String publicKey, String signedData, String signature, VerificationListener cb) {
    }
    protected static boolean localVerify(String publicKey, String signedData, String signature, VerificationListener cb) {
        // Sits outside the try, so an IllegalArgumentException from a malformed key leaves this
        // method, and verifyPurchase, with no listener callback.
        PublicKey key = generatePublicKey(publicKey);
        boolean verifySuccess = false;
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // getBytes uses the platform default charset, so these bytes must match the ones that
            // were signed; the signature itself arrives Base64-encoded and is decoded before the
            // check.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(TAG, "IABUtil/Security:Local Signature verification failed.");
                cb.notifyFail("Local Signature verification failed.");
            } else {
                cb.notifySuccess();
                verifySuccess = true;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "IABUtil/Security:NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "IABUtil/Security:Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "IABUtil/Security:Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(TAG, "IABUtil/Security:Base64 decoding failed.");
        }
        // True only when the listener was told of success; verifyPurchase does not read this
        // value.
        return verifySuccess;
    }
}
