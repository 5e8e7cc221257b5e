/*
 * List view that turns vertical drags into refresh and load-more requests. onScroll keeps the
 * first visible position, and dispatchTouchEvent compares the finger's up position with its down
 * position. A pull down of more than 80 pixels, with the first row flush at the top, calls
 * onRefresh; a push up of more than 80 pixels, with the last item visible, calls onLoadMore. Every
 * event still goes on to the normal list handling.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * @Description:带刷新的ListView
 */

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "RefreshListView";
    /**
     * 手指按下时的y坐标，用于计算滑动距离
     */
    private int touchDownY;
    /**
     * 第一个可见item的位置
     */
    private int firstVisibleItem;
    /**
     * 刷新相关监听器
     */
    private RefreshListener refreshListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as the scroll listener; setting a different one would stop
        // firstVisibleItem from being updated.
        this.setOnScrollListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指按下时，获取按手指位置
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at y=200 and up at y=300 gives deltaY=100, a pull down past the
                // threshold; up at y=100 gives -100, a push up. The threshold is in raw pixels,
                // not dp.
                int deltaY = (int) event.getY() - touchDownY;
                //手指抬起时，若列表位于顶部且下拉超过80像素，触发刷新
                if (firstVisibleItem == 0 && deltaY > 80) {
                    // If the first row is offset or no listener is set, nothing fires, and the
                    // load-more branch is not tried.
                    if (getChildAt(0) != null) {
                        // Comparing against the top padding makes refresh fire only when the first
                        // row is fully in view.
                        if (getChildAt(0).getTop() == getPaddingTop()) {
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                                // The up event still passes on to the list, which ends its touch.
                                break;
                            }
                        }
                    }
                } else {
                    //已滚动到最后一项且滑动超过80像素时，触发加载更多
                    int lastVisiblePosition = getLastVisiblePosition();
                    // Load more fires on a long enough upward drag while the last item is visible.
                    // The event still passes on to the list.
                    if (lastVisiblePosition == this.getCount() - 1 && deltaY < -80) {
                        if (refreshListener != null) {
                            refreshListener.onLoadMore();
                        }
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Read by the refresh check in dispatchTouchEvent.
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * Null turns off both refresh and load more.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
