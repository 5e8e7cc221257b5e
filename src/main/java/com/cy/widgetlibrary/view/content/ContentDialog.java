/*
 * Uses a TextView it creates itself as the whole content, with 16 dp of padding on every side;
 * callers set the text through getMessageView.
 */
package com.cy.widgetlibrary.view.content;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog showing one message, used by BaseFragmentActivity.showContentDialog.
 */
public class ContentDialog extends Dialog {
    private final TextView messageView;

    public ContentDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android refuses feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = new TextView(getContext());
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        setContentView(messageView);
    }

    public TextView getMessageView() {
        return messageView;
    }
}
