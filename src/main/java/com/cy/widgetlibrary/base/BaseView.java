/*
 * RelativeLayout base in which every constructor inflates getLayoutId straight into this view and
 * then calls initViews, so a subclass's content is ready once it is constructed.
 */
package com.cy.widgetlibrary.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseView extends RelativeLayout {

	// ---------------------------------------------------
	// ! Constructor Start
	// ---------------------------------------------------

	public BaseView(Context context) {
		super(context);
		inflateLayout();
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout();
	}

	// ---------------------------------------------------
	// ! Constructor End
	// ---------------------------------------------------

	/**
	 * 加载父类布局
	 */
	private void inflateLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing this as the root attaches the layout's views as children of this RelativeLayout.
		inflater.inflate(getLayoutId(), this);
		// Called during BaseView's constructor, before subclass field initializers run, so
		// getLayoutId and initViews must not rely on subclass fields.
		initViews();
	}

	// ---------------------------------------------------
	// ! Implement Access Modifier Start
	// ---------------------------------------------------

	protected abstract int getLayoutId();

	protected abstract void initViews();

	// ---------------------------------------------------
	// ! Implement Access Modifier End
	// ---------------------------------------------------

	public <T extends View> T findView(int id) {
		// Unchecked cast to the caller's type; a mismatch shows up as a ClassCastException at the
		// call site.
		return (T) findViewById(id);
	}

}
