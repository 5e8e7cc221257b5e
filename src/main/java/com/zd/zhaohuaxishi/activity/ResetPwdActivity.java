/*
 * Reuses the registration screen with its own layout and title, but sends the phone and new
 * password to a password-reset request. On success it shows a toast and closes; on any failure
 * status it shows a toast and stays open. No session state is touched.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;

import com.zd.zhaohuaxishi.R;

import api.ApiRequests;
import api.ResultCallback;

/**
 * 重置密码：手机号和新密码发给服务器
 */
public class ResetPwdActivity extends RegisterActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ResetPwdActivity.class));
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the view ids the parent looks up: customTitleView, etPhone,
        // etPwd and tvSubmit.
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews, replacing the parent's title.
        titleView.setTitleText("重置密码");
    }

    @Override
    protected void submit(String phone, String pwd) {
        ApiRequests.FlowerApi.resetPassword(phone, pwd, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                toast("密码已重置");
                finish();
            }

            @Override
            public void onStatus(int status) {
                toast("重置密码失败！");
            }
        });
    }
}
