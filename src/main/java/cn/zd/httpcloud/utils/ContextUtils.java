/*
 * Delegates to AppContextHolder, so the network code uses the same context as the rest of the app.
 */
package cn.zd.httpcloud.utils;

import android.content.Context;

import app.res.AppContextHolder;

/**
 * 网络库使用的Context, 即APP启动时设置的那个
 */
public class ContextUtils {

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
