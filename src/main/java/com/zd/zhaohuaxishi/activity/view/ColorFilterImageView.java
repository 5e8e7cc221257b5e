/*
 * Image view that darkens its image while pressed, over a fixed half-transparent grey background:
 * a grey MULTIPLY filter goes on at touch down and comes off at up or cancel.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ColorFilterImageView extends ImageView implements View.OnTouchListener {

    public ColorFilterImageView(Context context) {
        this(context,null,0);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(this);
        // Alpha 0x80 makes this grey background about half transparent.
        setBackgroundColor(0x80888888);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Multiplying by grey 0x88 scales each colour channel to about 136/255, roughly 53
                // percent.
                setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setColorFilter(0);
                break;
        }
        // Returning false lets the event go on to the view's own handling, so click listeners
        // still fire.
        return false;
    }
}
