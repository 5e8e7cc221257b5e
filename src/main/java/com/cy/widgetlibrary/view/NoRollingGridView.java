/*
 * Makes the grid measure at the full height of its content, so a scrolling parent does the
 * scrolling.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that shows all its rows and never scrolls itself, for use inside a list or scroll view.
 */
public class NoRollingGridView extends GridView {

    public NoRollingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec holds its size in 30 bits, so MAX_VALUE >> 2 is the largest possible
        // size; with AT_MOST the grid reports the height of all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
