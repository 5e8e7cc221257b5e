/*
 * Message dialog built on BaseDialog: a default title, a grey 18sp message view as the content,
 * and two buttons that report to a PromptListener and then dismiss. The button listeners are bound
 * each time the dialog is shown through show, showWithMessage or showWithTitleAndMessage,
 * replacing BaseDialog's default right-button dismiss. The right button is hidden on a show while
 * rightButtonVisible is false.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class PromptDialog extends BaseDialog {

    // ************************************************************************
    // INNER TYPES
    // ************************************************************************
    public interface PromptListener {

        /**
         * Receives the dialog so the callback can read or change it; dismissal follows the
         * callback.
         */
        void onLeftClick(PromptDialog dialog);

        void onRightClick();
    }

    /**
     * Lets callers implement only onLeftClick; the right button then just closes the dialog.
     */
    public static abstract class SimplePromptListener implements PromptListener {

        @Override
        public void onRightClick() {
            // NOP
        }
    }

    // ************************************************************************
    // FIELDS
    // ************************************************************************
    private TextView messageView;
    PromptListener listener;
    /**
     * Checked on each show; while it is true, the button keeps whatever visibility it has.
     */
    boolean rightButtonVisible = true;
    // ************************************************************************
    // CONSTRUCTION
    // ************************************************************************
    public PromptDialog(Context context, PromptListener listener) {
        super(context);
        messageView = new TextView(context);

        // Default title; showWithTitleAndMessage replaces it when given a non-null title.
        getTitleView().setText("提示");
        messageView.setTextColor(Color.parseColor("#ff474747"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Replaces anything in BaseDialog's content area with the message view.
        this.setContent(messageView);
        this.listener = listener;
    }

    // ************************************************************************
    // PUBLIC METHODS
    // ************************************************************************

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * 设置消息内容
     * 
     * @param message
     */
    public void setMessage(String message) {
        getMessageView().setText(message);
    }

    public void setRightButtonVisible(boolean rightButtonVisible){
        this.rightButtonVisible = rightButtonVisible;
    }
    /**
     * 设置按钮文字
     * 
     * @param leftText
     * @param rightText
     */
    public void setButtonTexts(String leftText, String rightText) {
        getLeftButton().setText(leftText);
        getRightButton().setText(rightText);
    }

    @Override
    public void show() {
        // Null arguments keep the current title and message, so text set earlier through
        // setMessage stays.
        showWithTitleAndMessage(null, null);
    }

    public void showWithMessage(String message) {
        showWithTitleAndMessage(null, message);
    }

    public void showWithTitleAndMessage(String title, String message) {
        // Null keeps the existing text, while an empty string clears it; the same holds for the
        // message below.
        if (title != null) {
            getTitleView().setText(title);
        }

        if (message != null) {
            getMessageView().setText(message);
        }

        getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(PromptDialog.this);
                }

                // Dismisses through the builder field inherited from BaseDialog, after the
                // callback has run.
                dialog.dismiss();
            }
        });

        getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }

                dialog.dismiss();
            }
        });
        super.show();

        // Runs on each show while the flag is false; nothing here makes the button visible again.
        if(!rightButtonVisible){
            getRightButton().setVisibility(View.GONE);
        }
    }

}
