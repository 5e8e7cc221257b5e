/*
 * Image view that centre-crops a bitmap to its own measured aspect ratio before handing it to
 * ImageView. onMeasure records the measured size, and setImageBitmap uses it to cut equal amounts
 * from either the two sides or the top and bottom. Before the first measure the bitmap goes
 * through uncropped.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FullScreenImageView extends ImageView {

    /**
     * Both stay 0 until the first onMeasure, and the crop is skipped while the height is 0.
     */
    int measuredHeight = 0;
    int measuredWidth = 0;

    public FullScreenImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FullScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = this.getMeasuredHeight();
        measuredWidth = this.getMeasuredWidth();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // 按控件的宽高比居中裁剪图片

        if (bm != null && measuredHeight != 0) {
            // Compares the two scale factors. Example: a 2000x1000 bitmap in a 500x500 view gives
            // 4.0 ≥ 2.0, so bmWidth = 1000*500/500 = 1000 and x = (2000-1000)/2 = 500, which keeps
            // the middle 1000x1000.
            if (bm.getWidth() / (double) measuredWidth >= bm.getHeight()
                    / (double) measuredHeight) {
                // 图片比控件更宽：裁掉左右两侧
                int bmWidth = bm.getHeight() * measuredWidth / measuredHeight;
                bm = Bitmap.createBitmap(bm, (bm.getWidth() - bmWidth) / 2, 0,
                        bmWidth, bm.getHeight());
            } else {
                // 图片比控件更高：裁掉上下两侧
                int bmHeight = bm.getWidth() * measuredHeight / measuredWidth;
                // Example: a 1000x2000 bitmap in a 500x500 view gives bmHeight = 1000*500/500 =
                // 1000 and a y offset of (2000-1000)/2 = 500.
                bm = Bitmap.createBitmap(bm, 0, (bm.getHeight() - bmHeight) / 2,
                        bm.getWidth(), bmHeight);
            }
        }
        // A null bitmap, or one set before measurement, arrives here unchanged.
        super.setImageBitmap(bm);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
