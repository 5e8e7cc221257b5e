/*
 * A BaseDialog reduced to a message and one button: the title, left button and divider are hidden,
 * and the right button serves as the confirm button.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 显示结果的对话框：一条消息和一个确认按钮（默认点击关闭）
 */
public class ResultDialog extends BaseDialog {
    private TextView messageView;

    public ResultDialog(Context context) {
        super(context);
        messageView = new TextView(context);
        setContent(messageView);
        getTitleView().setVisibility(View.GONE);
        getLeftButton().setVisibility(View.GONE);
        getDividerView().setVisibility(View.GONE);
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Returns the right button so callers can relabel it or set its click handler.
     */
    public Button getConfirmButton() {
        return getRightButton();
    }
}
