/*
 * Encodes a bitmap as PNG bytes and can recycle it afterwards.
 */
package com.daltavia.aasdx;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycled only after compress has written the bytes; the bitmap is unusable after this.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
