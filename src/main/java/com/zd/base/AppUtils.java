/*
 * Static helpers: the app Context comes from AppContextHolder, and runOnUI queues the task on the
 * main Looper, so it runs later even when called there.
 */
package com.zd.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.res.AppContextHolder;

public class AppUtils {
    public static Context getAppContext() {
        return AppContextHolder.getContext();
    }

    /** Posts the task to the main thread's queue. */
    public static void runOnUI(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
