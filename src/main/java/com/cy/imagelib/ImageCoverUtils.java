/*
 * Encodes a bitmap as PNG bytes. PNG is lossless, so the quality value of 100 is ignored.
 */
package com.cy.imagelib;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageCoverUtils {
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
