/*
 * Adds a hook after BaseFragmentActivity's onCreate: subclasses override initListeners, which runs
 * once per onCreate, and toast forwards to showShortToast.
 */
package com.zd.zhaohuaxishi.activity;

import android.os.Bundle;

import com.cy.widgetlibrary.base.BaseFragmentActivity;

/**
 * 大多数界面的基类：getLayoutId、initViews、initData（由 BaseFragmentActivity 调用）之后再调用 initListeners。
 */
public abstract class BaseStatActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListeners();
    }

    protected void initListeners() {
    }

    public void toast(String msg) {
        showShortToast(msg);
    }
}
