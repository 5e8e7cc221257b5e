/*
 * Wraps a DialogBuilder around the dlg_loading layout, centered and sized to its content.
 * getMessageView lets callers change the text; show and dismiss go straight to the builder.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.zd.zhaohuaxishi.R;

/**
 * 加载中对话框：转圈和一行文字，点外面不关闭
 */
public class LoadingDialog {
    /**
     * Protected so LoadingDialog2, in the same package, can change its cancelable flag.
     */
    protected DialogBuilder dialog;
    private TextView messageView;

    public LoadingDialog(Context context) {
        // Inflated without a parent, so the size comes from the explicit WRAP_CONTENT values
        // passed below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dlg_loading, null);
        messageView = (TextView) contentView.findViewById(R.id.dlg_loading_txtMessage);
        dialog = new DialogBuilder(context)
                .setContentView(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
                .setCanceledOnTouchOutside(false);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
