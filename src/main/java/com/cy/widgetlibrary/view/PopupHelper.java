/*
 * Wraps the content in a focusable, full-width PopupWindow. The content must itself be a View,
 * because it is cast to one.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a content view at the bottom of the anchor's window. The content closes the popup through
 * the dismiss listener it is given; a touch outside or Back closes it too.
 */
public class PopupHelper {

    public interface PopupContent {
        void setOnDismissListener(PopupWindow.OnDismissListener listener);
    }

    public static void show(Context context, View anchor, PopupContent content) {
        final PopupWindow popup = new PopupWindow((View) content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background must be set for outside touches to dismiss the popup on older Android
        // versions; a transparent one keeps the content's own look.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // The content closes the popup by calling this listener's onDismiss, and the listener is
        // set before the popup is shown.
        content.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.dismiss();
            }
        });
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
