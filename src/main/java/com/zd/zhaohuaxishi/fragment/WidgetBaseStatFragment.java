/*
 * Base fragment that keeps its host as an Activity and adds small toast, dialog and key helpers.
 */
package com.zd.zhaohuaxishi.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.cy.widgetlibrary.base.BaseFragment;

/**
 * FragmentRecongnize 的基类：context、提示，以及宿主按键分发到 onKeyDown。
 */
public abstract class WidgetBaseStatFragment extends BaseFragment {
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other context throws
        // ClassCastException here.
        this.context = (Activity) context;
    }

    @Override
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        // Key events from the host go to onKeyDown, which returns false (not handled) unless a
        // subclass overrides it.
        return onKeyDown(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected void showToast(String msg) {
        showShortToast(msg);
    }

    protected void showMessage(String msg) {
        showContentDialog(msg);
    }

    /** 退出程序前：关闭宿主界面。 */
    protected void onExitApp() {
        // getActivity is null once the fragment is detached, so finish is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
