/*
 * A fluent wrapper that lazily creates one Dialog tied to an Activity and sets its style, content,
 * window size and gravity, cancel behaviour, animations and listeners. Each setter first creates
 * the dialog with the default style if none exists yet, so setStyle only has an effect when it is
 * called before any other setter. Creating and showing the dialog are both skipped while the
 * activity is finishing, and dismiss is skipped once the activity is destroyed. isShowing reports
 * false when no dialog exists.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.zd.zhaohuaxishi.R;

/**
 * Dialog构造器
 */
public class DialogBuilder {
    // ************************************************************************
    // CONSTANTS
    // ************************************************************************
    private static final String STYLE_NAME = "customdialog";

    // ************************************************************************
    // FIELDS
    // ************************************************************************
    private Activity activity;
    /**
     * Created by the first setter call; stays null if the activity was finishing at that moment.
     */
    private Dialog dialog = null;

    // ************************************************************************
    // CONSTRUCTION
    // ************************************************************************
    public DialogBuilder(Context context) {
        // The cast is unconditional, so a context that is not an Activity throws
        // ClassCastException here.
        this.activity = (Activity) context;
    }

    // ************************************************************************
    // PRIVATE METHODS
    // ************************************************************************
    private DialogBuilder applyDefaultStyle() {
        setStyle(R.style.customdialog);
        return this;
    }
    // ************************************************************************
    // PUBLIC METHODS
    // ************************************************************************

    public DialogBuilder setStyle(int styleId) {
        // Only the first call creates the dialog; once one exists, a later styleId is ignored.
        if (dialog == null) {
            if (!activity.isFinishing()) {
                dialog = new Dialog(activity, styleId);
            }
        }
        return this;
    }

    /**
     * Unlike the setContentView overloads, this leaves the window size and gravity as the style
     * defines them.
     */
    public DialogBuilder setContentLayout(int layoutId) {
        if (dialog == null) {
            applyDefaultStyle();
        }

        dialog.setContentView(layoutId);
        return this;
    }

    public DialogBuilder setContentView(View contentView) {
        // Defaults: full width, wrapped height, centred.
        setContentView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        return this;
    }

    public DialogBuilder setContentView(View contentView, int gravity) {
        setContentView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity);
        return this;
    }

    public DialogBuilder setContentView(View contentView, int width, int height, int gravity) {
        if (dialog == null) {
            applyDefaultStyle();
        }

        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        // The size goes into the window attributes after the content is set; width and height take
        // pixel sizes or MATCH_PARENT and WRAP_CONTENT.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = height;
        dialogWindow.setGravity(gravity);
        dialogWindow.setAttributes(lp);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        if (dialog == null) {
            applyDefaultStyle();
        }

        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogBuilder setCancelable(boolean flag) {
        if (dialog == null) {
            applyDefaultStyle();
        }

        dialog.setCancelable(flag);
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog == null) {
            applyDefaultStyle();
        }

        // A null listener is ignored rather than clearing one set earlier.
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }
        return this;
    }
    
    public DialogBuilder setWindowAnimations(int resId){
        if (dialog == null) {
            applyDefaultStyle();
        }
        // resId is a style resource that holds the window's enter and exit animations.
        dialog.getWindow().setWindowAnimations(resId);
        return this;
    }

    public DialogBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
        if (dialog == null) {
            applyDefaultStyle();
        }

        // As with setOnDismissListener, null leaves any earlier listener in place.
        if (listener != null) {
            dialog.setOnShowListener(listener);
        }

        return this;
    }

    public void show() {
        // Does nothing if the dialog is already showing, so repeated calls do not stack, and
        // nothing while the activity is finishing.
        if (dialog != null && !dialog.isShowing()) {
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // Also while the activity is finishing, so its window does not outlive the activity;
            // skipped once the activity is destroyed, when the window is gone.
            if (!activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }
    
    public boolean isShowing(){
        if(dialog == null){
            return false;
        }else{
            return dialog.isShowing();
        }
    }

}
