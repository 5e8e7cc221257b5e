/*
 * Draws a fixed region of an asset image at the view's top-left corner, after copying bands of
 * rows over it and scaling it to the view's width. The first onDraw decodes the region, makes a
 * mutable copy, runs applyScanlines on it, scales it and caches the result in scaledBitmap. Later
 * draws reuse that cache, so a width change after the first draw is not picked up.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class ARView extends View {
    /**
     * Each band overwrites stripeRows consecutive rows, and bands start stripeRows + stripeGap
     * rows apart.
     */
    private int stripeRows = 4;
    /**
     * Also sets the copy offset: row r in a band takes its pixels from row r - stripeGap + 1.
     */
    private int stripeGap = 8;
    private Paint paint = new Paint();
    /**
     * Null until the first draw builds it; reused on every draw after that.
     */
    private Bitmap scaledBitmap;
    public ARView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scaledBitmap == null) {
            int width = getWidth();
            InputStream inputStream = null;
            try {
                inputStream = getContext().getAssets().open("a.jpg");
                final BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, true);
                // Decodes only this rectangle, 280 by 281 pixels, not the whole image.
                Bitmap decodeRegion = decoder.decodeRegion(new Rect(221, 618, 501, 899), null);
                // A mutable copy is needed because applyScanlines writes to it with setPixel; the
                // decoded original and the decoder are recycled once the copy exists.
                final Bitmap decodeBitmap = decodeRegion.copy(Bitmap.Config.ARGB_8888, true);
                if (!decodeRegion.isRecycled()) {
                    decodeRegion.recycle();
                }
                if (!decoder.isRecycled()) {
                    decoder.recycle();
                }
                applyScanlines(decodeBitmap);
                final Matrix matrix = new Matrix();
                // Keeps the aspect ratio while filling the view width: for a 1080-pixel-wide view,
                // scale = 1080 / 280 ≈ 3.86, so the 281 rows become about 1084.
                float scale = width / (float) decodeBitmap.getWidth();
                matrix.setScale(scale, scale);
                // With filter false there is no bilinear smoothing, so the copied stripes keep
                // hard edges when enlarged.
                scaledBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, false);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
    }

    // Copies bands of rows from above into the gaps, giving a striped scanline look.
    private void applyScanlines(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Float, so i += gapStep compiles through implicit narrowing; the values are whole, so
        // with the defaults i steps by exactly 12.
        float gapStep = stripeRows + stripeGap;
        // With the defaults the first band starts at row 11: rows 11 to 14 take rows 4 to 7, and
        // the next band starts at row 23.
        for (int i = 3 + stripeGap; i < height; i += gapStep) {
            for (int j = 0; j < stripeRows; j++) {
                // Ends the whole pass once a full step would reach the bottom, which keeps i + j
                // inside the bitmap and leaves the last stretch of rows unchanged.
                if (i + gapStep >= height) {
                    return;
                }
                for (int k = 0; k < width; k++) {
                    bitmap.setPixel(k, i + j, bitmap.getPixel(k, i - stripeGap + j + 1));
                }
            }
        }
    }
}
