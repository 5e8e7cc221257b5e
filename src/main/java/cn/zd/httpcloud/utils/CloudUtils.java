/*
 * Checks connectivity and debuggability through the shared app context, and wraps Android's Log.
 */
package cn.zd.httpcloud.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络状态与调试日志
 */
public class CloudUtils {

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) ContextUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isDebug() {
        // Reads the debuggable flag of the installed app, so the result follows how the build was
        // made and not a constant.
        return (ContextUtils.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
