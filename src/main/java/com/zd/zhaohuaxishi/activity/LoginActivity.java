/*
 * Signs the user in with a phone number and password and can open the register and reset screens.
 * A login starts only when both fields are filled, and it shows the loading dialog first. After
 * the server returns a user id, that id is saved to the session, then the profile load and the
 * history sync are started together. The dialog is dismissed and the screen closed only when the
 * profile arrives; on a login error the dialog is dismissed and the server message is shown.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;
import net.dorravio.api.ServerConfig;

import protocol.ApiError;

import toast.ToastUtils;

import cn.zd.httpcloud.async.bs.account.LoginPair;

import com.zd.api.msg.user.FlowerSyncHistory;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog2;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.application.AppSession;

public class LoginActivity extends BaseStatActivity implements View.OnClickListener {

    private ImageView backImage;
    private LinearLayout backLayout;
    private RoundImageView headImage;
    private TextView registerText;
    private RelativeLayout phoneLayout;
    private EditText phoneInput;
    private RelativeLayout pwdLayout;
    private EditText pwdInput;
    private TextView loginText;
    private TextView forgetText;
    private ImageView weChatImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.ivBack);
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        headImage = (RoundImageView) findViewById(R.id.ivHead);
        registerText = (TextView) findViewById(R.id.tvRegister);
        phoneLayout = (RelativeLayout) findViewById(R.id.rlPhone);
        phoneInput = (EditText) findViewById(R.id.etPhone);
        pwdLayout = (RelativeLayout) findViewById(R.id.rlPwd);
        pwdInput = (EditText) findViewById(R.id.etPwd);
        loginText = (TextView) findViewById(R.id.tvLogin);
        forgetText = (TextView) findViewById(R.id.tvForget);
        weChatImage = (ImageView) findViewById(R.id.ivWeChat);

        backImage.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        weChatImage.setOnClickListener(this);

    }

    /**
     * Fills in the phone of the user already held in the session, if any, so a returning user only
     * types the password.
     */
    @Override
    protected void initData() {
        if (AppSession.getInstance().getUserInfo() != null && !TextUtils.isEmpty(AppSession.getInstance().getUserInfo().phone)) {
            phoneInput.setText(AppSession.getInstance().getUserInfo().phone);
        }

    }


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * One handler serves every clickable view registered in `initViews`. An id that matches no
     * case, such as the WeChat image, does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
            case R.id.llBack:
                finish();
                break;
            case R.id.tvRegister:
                RegisterActivity.start(context);
                break;
            case R.id.tvLogin:

                String phone = phoneInput.getText().toString();
                String pwd = pwdInput.getText().toString();

                // The phone is checked before the password, so with both empty only the phone
                // message is shown.
                if (TextUtils.isEmpty(phone)) {
                    toast("用户名不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    toast("密码不能为空！");
                    return;
                }
                // The dialog is shown here and dismissed in one of the login or profile callbacks.
                LoadingDialog2.show(context);
                login(phone, pwd);
                break;
            case R.id.tvForget:
                ResetPwdActivity.start(context);
                break;
        }
    }


    private void login(String phone, String pwd) {
        ApiRequests.FlowerApi.loginWithPassword(ServerConfig.getBaseUrl(), phone, pwd, new LoginPair.LoginCallback() {
            @Override
            public void onSuccess(final LoginPair.Result pair) {
                AppSession.getInstance().saveUserId(pair.userId);
                loadUserDetail(pair.userId);
                syncHistory(pair.userId);
            }

            @Override
            public void onError(ApiError error) {
                LoadingDialog2.dismiss();
                // A null error only dismisses the dialog, without a message.
                if (error != null) {
                    ToastUtils.show(error.message);
                }
            }
        });
    }

    private void syncHistory(String userId) {
        ApiRequests.FlowerApi.getSyncHistory(userId, new ResultCallback<FlowerSyncHistory.Response>() {
            @Override
            public void onSuccess(FlowerSyncHistory.Response result) {

            }

            @Override
            public void onStatus(int status) {

            }
        });
    }

    /**
     * Stores the fetched profile in the session before closing the screen. If the load fails, only
     * the dialog is dismissed: the screen stays open while the user id is already saved.
     */
    private void loadUserDetail(String userId) {
        ApiRequests.FlowerApi.getUserDetail(userId, new ResultCallback<UserDetail.UserInfo>() {
            @Override
            public void onSuccess(UserDetail.UserInfo userInfo) {
                AppSession.getInstance().setUserInfo(userInfo);
                LoadingDialog2.dismiss();
                finish();
            }

            @Override
            public void onStatus(int status) {
                LoadingDialog2.dismiss();
            }
        });
    }

}
