/*
 * A BaseDialog whose content is a single EditText. The left button passes the typed text to the
 * submit listener and then dismisses, even when the text is empty. show(hint, title) sets the hint
 * and title before showing. No click handler is set on the right button here.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/**
 * 意见反馈对话框：左键提交输入的文字，右键取消
 */
public class FeedbackDialog extends BaseDialog {

    public interface SubmitListener {
        void onSubmit(String content);
    }

    private EditText editText;

    public FeedbackDialog(Activity activity, final SubmitListener listener) {
        super(activity);
        editText = new EditText(activity);
        setContent(editText);
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit(editText.getText().toString());
                dismiss();
            }
        });
    }

    /**
     * Changes only the labels; the click handlers stay as they were.
     */
    public void setButtonText(String okText, String cancelText) {
        getLeftButton().setText(okText);
        getRightButton().setText(cancelText);
    }

    public void show(String hint, String title) {
        editText.setHint(hint);
        getTitleView().setText(title);
        show();
    }
}
