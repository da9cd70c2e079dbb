/*
 * Lets the player pick an image from a content picker. selectGalleryImage starts the picker under
 * GALLERY_REQUEST_CODE. AppActivity forwards the result to onActivityResult, which reads every
 * byte behind the chosen content URI and passes them to the native side as one Base64 string plus
 * the raw byte count.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a profile picture from the gallery and hands its bytes, Base64-encoded, to the native game.
 */
public class CamPicHelper {
    private static final String TAG = "CamPicHelper";
    /**
     * onActivityResult uses this code to pick out its own results from all the results the
     * activity forwards.
     */
    public static final int GALLERY_REQUEST_CODE = 1001;

    private final Activity activity;

    public CamPicHelper(Activity activity) {
        this.activity = activity;
    }

    public void selectGalleryImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * Only a picked image is handed on; a cancelled pick or another request code does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != GALLERY_REQUEST_CODE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        byte[] bytes;
        try {
            bytes = readBytes(data.getData());
        } catch (IOException e) {
            Log.e(TAG, "reading the picked image failed", e);
            return;
        }
        // NO_WRAP keeps the text on one line. The size passed on counts raw bytes, not characters:
        // 3000 bytes become 4000 Base64 characters, but 3000 is sent.
        String encoded = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        PlatformUtilities.nativeOnGalleryPicSelection(encoded, bytes.length);
    }

    private byte[] readBytes(Uri uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // openInputStream can answer null, so that case is turned into an IOException;
            // onActivityResult then logs it and sends nothing.
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies the stream in 8 KB chunks until read answers -1. An empty file gives a
            // zero-length array, and an empty string with size 0 is still sent.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
