/*
 * Registers a new account from a phone number and password. initListeners checks that both fields
 * are non-empty before calling submit. submit registers, stores the returned user id, then fetches
 * that user's details and stores them in the session before closing. submit is protected so a
 * subclass can reuse the same screen and checks while sending the pair to another request.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.application.AppSession;

import api.ApiRequests;
import api.ResultCallback;
import cn.zd.httpcloud.async.bs.account.LoginPair;
import protocol.ApiError;

/**
 * 注册：手机号和密码发给服务器，成功后即以新用户登录（会话保存用户信息）
 */
public class RegisterActivity extends BaseStatActivity {
    /**
     * Protected so subclasses can retitle the screen after initViews.
     */
    protected CustomTitleView titleView;
    private EditText phoneInput;
    private EditText pwdInput;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);
        titleView.setTitleText("注册");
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
                // The phone field is checked first, so with both fields empty only the first toast
                // appears.
                if (TextUtils.isEmpty(phone)) {
                    toast("用户名不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    toast("密码不能为空！");
                    return;
                }
                submit(phone, pwd);
            }
        });
    }

    protected void submit(String phone, String pwd) {
        ApiRequests.FlowerApi.register(phone, pwd, new LoginPair.LoginCallback() {
            @Override
            public void onSuccess(LoginPair.Result result) {
                // The id is saved before the detail request. If that request fails, the id stays
                // set but the session has no user info, so AppSession.isLoggedIn stays false.
                AppSession.getInstance().saveUserId(result.userId);
                ApiRequests.FlowerApi.getUserDetail(result.userId, new ResultCallback<UserDetail.UserInfo>() {
                    @Override
                    public void onSuccess(UserDetail.UserInfo userInfo) {
                        // setUserInfo also writes the info to preferences, so it survives a
                        // restart; the screen closes only after this.
                        AppSession.getInstance().setUserInfo(userInfo);
                        toast("注册成功");
                        finish();
                    }

                    @Override
                    public void onStatus(int status) {
                        toast("注册失败！");
                    }
                });
            }

            @Override
            public void onError(ApiError error) {
                // Registration errors show the server's message text unchanged.
                toast(error.message);
            }
        });
    }
}
