/*
 * Two callbacks with no arguments, one for refreshing and one for loading more.
 */
package com.zd.zhaohuaxishi.activity.view;

/**
 * RefreshListView的刷新和加载更多回调
 */
public interface RefreshListener {
    void onRefresh();

    void onLoadMore();
}
