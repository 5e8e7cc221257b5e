/*
 * The setters rely on initViews having found the three child views. The back click is wired there,
 * and the right button is configured through its own setters or through getRightButton.
 */
package com.cy.widgetlibrary.view.content;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cy.widgetlibrary.base.BaseView;
import com.zd.zhaohuaxishi.R;

/**
 * Title bar: a back view that closes the page, the title, and a right button that is hidden until
 * it gets a text or an image.
 */
public class CustomTitleView extends BaseView {
    // No field initializers: BaseView's constructor runs initViews before they would run.
    private View backView;
    private TextView titleView;
    private Button rightButton;

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_custom_title;
    }

    @Override
    protected void initViews() {
        backView = findView(R.id.title_back);
        titleView = findView(R.id.title_text);
        rightButton = findView(R.id.title_right);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context gets finished; with any other context the back click
                // does nothing. A caller can replace the listener through getBackView.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public View getBackView() {
        return backView;
    }

    public Button getRightButton() {
        return rightButton;
    }

    /**
     * Setting a text or an image makes the button visible, and nothing in this class hides it
     * again.
     */
    public void setRightText(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(VISIBLE);
    }

    public void setRightImage(int resId) {
        // The image is set as the background, so it is stretched to the button's size and drawn
        // behind any text.
        rightButton.setBackgroundResource(resId);
        rightButton.setVisibility(VISIBLE);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
