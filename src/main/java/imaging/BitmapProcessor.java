/*
 * Paints a bitmap that has alpha onto an opaque white canvas of the same size and returns the
 * copy. The input bitmap is left unchanged.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class BitmapProcessor {
    /**
     * JPEG没有透明通道：带透明的图先铺到白底上，否则透明处会变黑；不透明的图原样返回
     */
    public static Bitmap process(Bitmap bitmap) {
        if (!bitmap.hasAlpha()) {
            return bitmap;
        }
        // The output is always ARGB_8888, whatever the input's config is.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return out;
    }
}
