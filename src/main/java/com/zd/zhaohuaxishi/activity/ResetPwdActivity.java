package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;

import api.ApiRequests;
import api.ResultCallback;

/**
 * 重置密码：手机号和新密码发给服务器
 */
public class ResetPwdActivity extends BaseStatActivity {
    private EditText phoneInput;
    private EditText pwdInput;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ResetPwdActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void initViews() {
        ((CustomTitleView) findViewById(R.id.customTitleView)).setTitleText("重置密码");
        phoneInput = (EditText) findViewById(R.id.etPhone);
        pwdInput = (EditText) findViewById(R.id.etPwd);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    toast("用户名不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    toast("密码不能为空！");
                    return;
                }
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
        });
    }
}
