/*
 * Lets a FragmentActivity put a fragment into a container with one call.
 */
package com.zd.zhaohuaxishi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * FlowerListAty 的基类：自己设置布局，用 showFragment 把 fragment 放进容器。
 */
public class BaseActivity extends FragmentActivity {

    /**
     * When arguments are given, the fragment must not be added yet; null keeps its current
     * arguments. replace removes whatever the container held, and commitAllowingStateLoss commits
     * even after state is saved, so the change can be lost on restore.
     */
    public void showFragment(int containerId, Fragment fragment, Bundle arguments, String tag) {
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }
}
