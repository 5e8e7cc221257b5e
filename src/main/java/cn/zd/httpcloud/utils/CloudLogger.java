/*
 * Logs any object at info level; null is logged as the text null.
 */
package cn.zd.httpcloud.utils;

import android.util.Log;

/**
 * 网络库的日志
 */
public class CloudLogger {

    public static void print(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
