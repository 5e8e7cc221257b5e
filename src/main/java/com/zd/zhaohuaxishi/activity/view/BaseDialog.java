/*
 * Wraps a DialogBuilder around an inflated layout with a title, a replaceable content area and two
 * bottom buttons, for subclasses and callers to fill in. The constructor inflates the layout,
 * looks up each part and builds the dialog at once, so every getter is usable when construction
 * returns. By default the right button dismisses the dialog, and callers may replace that
 * listener; show and dismiss pass straight to the builder.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zd.zhaohuaxishi.R;

/**
 * 包含两个底部按钮的对话框基类
 */
public class BaseDialog {

    /**
     * Handed to DialogBuilder, which casts it to Activity, so it has to be an Activity.
     */
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Set in initViews; protected so subclasses can dismiss it directly, as PromptDialog's button
     * handlers do.
     */
    protected DialogBuilder dialog = null;
    private TextView titleView;
    private LinearLayout contentLayout;
    private Button leftButton;
    private Button rightButton;
    private View dividerView;

    private LinearLayout buttonLayout;

    // ************************************************************************
    // CONSTRUCTION
    // ************************************************************************

    public BaseDialog(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews(context);
    }

    // ************************************************************************
    // PROPERTY ACCESS
    // ************************************************************************
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public DialogBuilder getDialog() {
        return dialog;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Clears the area first, so the content area holds only the given view.
     */
    public void setContent(View content) {
        contentLayout.removeAllViews();
        contentLayout.addView(content);
    }

    // ************************************************************************
    // PUBLIC METHODS
    // ************************************************************************
    public LinearLayout getButtonLayout() {
        return buttonLayout;
    }

    /**
     * 初始化各组件
     */
    private void initViews(Context context) {
        // Inflated without a parent; the window size comes from DialogBuilder.setContentView,
        // which with this overload uses full width and wrapped height.
        View contentView = inflater.inflate(R.layout.dlg_base, null);

        titleView = (TextView) contentView.findViewById(R.id.dlg_base_txtTitle);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.dlg_base_linContent);
        dividerView = contentView.findViewById(R.id.vlineFunction);
        buttonLayout = (LinearLayout) contentView.findViewById(R.id.dlg_base_linFunction);
        leftButton = (Button) contentView.findViewById(R.id.dlg_base_btnLeft);
        rightButton = (Button) contentView.findViewById(R.id.dlg_base_btnRight);

        // Default action only; a later setOnClickListener on the right button replaces it.
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Shown centred, and a touch outside the window does not cancel it.
        dialog = new DialogBuilder(context).setContentView(contentView, Gravity.CENTER).setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public View getDividerView() {
        return dividerView;
    }
}
