/*
 * Reads the screen's width and height in pixels from the system Resources' display metrics, not
 * from an activity's.
 */
package com.zd.base;

import android.content.res.Resources;

public class DimenUtils {
    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
