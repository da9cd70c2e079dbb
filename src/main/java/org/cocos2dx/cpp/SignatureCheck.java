/*
 * Hashes each signing certificate of the installed package with SHA-256 and encodes the hash as
 * NO_WRAP Base64. validateAppSignature answers true as soon as one hash equals the stored release
 * hash. getAllSignaturesMerged joins all the hashes with commas. Both read the certificates
 * through getSignatures, so both throw NameNotFoundException when the package lookup fails.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Tamper check: compares the SHA-256 hashes (Base64) of the app's signing certificates with the
 * release certificate's hash.
 */
public class SignatureCheck {
    // Placeholder: replace with the Base64 SHA-256 hash of the release signing certificate.
    private static final String RELEASE_SIGNATURE_HASH = "REPLACE_WITH_RELEASE_CERTIFICATE_SHA256_BASE64";

    public boolean validateAppSignature(Context context) throws PackageManager.NameNotFoundException {
        for (Signature signature : getSignatures(context)) {
            if (RELEASE_SIGNATURE_HASH.equals(hash(signature))) {
                return true;
            }
        }
        return false;
    }

    public String getAllSignaturesMerged(Context context) throws PackageManager.NameNotFoundException {
        StringBuilder merged = new StringBuilder();
        for (Signature signature : getSignatures(context)) {
            // A comma goes before every hash but the first: two certificates give "h1,h2", one
            // gives "h1", and none gives an empty string.
            if (merged.length() > 0) {
                merged.append(",");
            }
            merged.append(hash(signature));
        }
        return merged.toString();
    }

    private Signature[] getSignatures(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // A null signatures array is treated as empty. validateAppSignature then answers false,
        // and the merged string is empty.
        return info.signatures != null ? info.signatures : new Signature[0];
    }

    private String hash(Signature signature) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // NO_WRAP leaves no trailing newline, so the text can be compared with equals against
            // the stored hash.
            return android.util.Base64.encodeToString(md.digest(signature.toByteArray()), android.util.Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is guaranteed to be available.
            throw new RuntimeException(e);
        }
    }
}
