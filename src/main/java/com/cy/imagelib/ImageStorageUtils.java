/*
 * Converts a Bitmap to bytes with ImageCoverUtils.bitmap2Bytes and writes them to the file at the
 * given path, creating or overwriting that file.
 */
package com.cy.imagelib;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorageUtils {

    public static void saveBitmapToSdCard(Bitmap bitmap, String path) {
        // A null bitmap or an empty path makes the call a silent no-op. Failures while opening or
        // writing are only printed, so the caller gets no signal about whether the file was
        // written.
        if (bitmap != null && !TextUtils.isEmpty(path)) {
            byte[] bytes = ImageCoverUtils.bitmap2Bytes(bitmap);
            FileOutputStream fileOutputStream = null;

            try {
                fileOutputStream = new FileOutputStream(new File(path));
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so it is released after a failed write as well
                // as after a successful one.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }
}
