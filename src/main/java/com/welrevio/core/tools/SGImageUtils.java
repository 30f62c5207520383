/*
 * Converts between Android Bitmaps and base64 text or raw image bytes, returning null instead of
 * throwing when input is empty, cannot be decoded or the conversion fails. Byte decoding first
 * reads only the image bounds, then picks a power-of-two sample size, so a large image decodes
 * smaller while both of its edges stay at or above the requested minimum.
 */
package com.welrevio.core.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class SGImageUtils {
    private static final String TAG = "SGImageUtils";

    public static Bitmap base64ToBitmap(String base64Str) {
        if (base64Str == null || base64Str.isEmpty()) {
            return null;
        }
        try {
            // A data URI such as "data:image/png;base64,AAAA" keeps only the text after its first
            // comma; plain base64 is used as it is.
            String content = base64Str.contains(",")
                    ? base64Str.split(",", -1)[1]
                    : base64Str;
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below; BitmapFactory returns null for bytes it cannot decode.
            byte[] data = Base64.decode(content, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "base64ToBitmap fail:", exception);
        }
        return null;
    }

    public static String bitmapToBase64(Bitmap image, boolean prefix) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] bytes = outputStream.toByteArray();
            String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            return prefix ? "data:image/png;base64," + base64 : base64;
        } catch (Exception exception) {
            Log.e(TAG, "bitmapToBase64 fail:", exception);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        return bytesToBitmap(bytes, 0);
    }

    /**
     * Decode an image from bytes, optionally down-sampling by powers of two
     * while keeping both edges at least {@code maxSize} pixels (0 = no down-sampling).
     */
    public static Bitmap bytesToBitmap(byte[] bytes, int maxSize) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This bounds-only pass fills outWidth and outHeight without allocating pixels; both
            // stay non-positive when the bytes are not an image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                Log.e(TAG, "bytesToBitmap fail: not a valid image");
                return null;
            }
            options.inSampleSize = calcSampleSize(options.outWidth, options.outHeight, maxSize);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Throwable throwable) {
            Log.e(TAG, "bytesToBitmap fail:", throwable);
            return null;
        }
    }

    private static int calcSampleSize(int width, int height, int maxSize) {
        if (maxSize <= 0) {
            return 1;
        }
        int sampleSize = 1;
        // Doubles the step only while one more halving still leaves both edges at least maxSize.
        // For 4000x3000 with maxSize 1000, the size goes from 1 to 2 (2000x1500) and then stops,
        // because 3000/4 is 750, so the decoded image is about 2000x1500.
        while ((width / (sampleSize * 2)) >= maxSize
                && (height / (sampleSize * 2)) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
