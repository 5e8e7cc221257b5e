/*
 * A popup view with a message and two buttons. create builds it, and show hands it to PopupHelper
 * together with the anchor view. Each button first calls the caller's listener and then dismiss.
 * dismiss only forwards to the listener stored through setOnDismissListener, so closing depends on
 * that listener having been set.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.widgetlibrary.view.PopupHelper;
import com.zd.zhaohuaxishi.R;

/**
 * 确认弹出框：一条消息，确定和取消两个按钮，点哪个都会关闭
 */
public class ConfirmDialog extends RelativeLayout implements PopupHelper.PopupContent {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private View anchorView;
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * listener is called without a null check, so it must not be null; the layout is inflated into
     * this view itself.
     */
    private ConfirmDialog(Context context, View anchorView, String message, final ConfirmDialogListener listener) {
        super(context);
        this.anchorView = anchorView;
        View v = LayoutInflater.from(context).inflate(R.layout.pop_confirm, this, true);
        ((TextView) v.findViewById(R.id.pop_confirm_txtMessage)).setText(message);
        v.findViewById(R.id.pop_confirm_btnOk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dismiss();
            }
        });
        v.findViewById(R.id.pop_confirm_btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    public static ConfirmDialog create(Context context, View anchorView, String message, ConfirmDialogListener listener) {
        return new ConfirmDialog(context, anchorView, message, listener);
    }

    public void show() {
        PopupHelper.show(getContext(), anchorView, this);
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private void dismiss() {
        // With no dismiss listener set, nothing happens here.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
