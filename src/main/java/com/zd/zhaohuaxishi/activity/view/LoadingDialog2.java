/*
 * Keeps at most one LoadingDialog in a static field; every static call acts on that single
 * instance.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;

/**
 * 全局唯一的加载中对话框：再次show时先关闭前一个
 */
public class LoadingDialog2 {
    private static LoadingDialog current;

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String text) {
        // Closes any dialog already showing before a new one replaces it.
        dismiss();
        current = new LoadingDialog(context);
        // A null text keeps the layout's own message.
        if (text != null) {
            current.getMessageView().setText(text);
        }
        current.show();
    }

    public static void dismiss() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    /**
     * Does nothing when no dialog is showing, so it only works after show.
     */
    public static void setCancelable(boolean cancelable) {
        if (current != null) {
            current.dialog.setCancelable(cancelable);
        }
    }
}
