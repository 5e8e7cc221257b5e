package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.cy.widgetlibrary.base.BaseFragmentActivity;

/**
 * 大多数界面的基类：getLayoutId、initViews、initData（由 BaseFragmentActivity 调用）之后再调用 initListeners。
 */
public abstract class BaseStatActivity extends BaseFragmentActivity {
    /** 界面里 XxxActivity.start(context) 需要 Activity */
    protected Activity context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListeners();
    }

    protected void initListeners() {
    }

    public void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
