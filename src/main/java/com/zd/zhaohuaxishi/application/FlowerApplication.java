/*
 * Runs once at process start and prepares shared state before any screen appears. It sets the
 * global context, the HTTP client with an auth-error listener, and the server and update-config
 * URLs from string resources. Both kinds of auth failure lead to the same toLogin.
 */
package com.zd.zhaohuaxishi.application;

import android.app.Application;
import android.content.Intent;

import com.zd.update.UpdateUrls;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.LoginActivity;

import app.res.AppContextHolder;
import net.dorravio.api.AuthErrorListener;
import net.dorravio.api.CloudHttpClient;
import net.dorravio.api.ServerConfig;
import toast.ToastUtils;

/**
 * 应用启动：设置全局Context、网络库和服务器地址（地址来自资源设置）；身份失效时转到登录
 */
public class FlowerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because AppSession and IdentifyDao read this context.
        AppContextHolder.setContext(this);
        CloudHttpClient.init();
        CloudHttpClient.getInstance().setListener(new AuthErrorListener() {
            @Override
            public void onAuthInvalid() {
                toLogin();
            }

            @Override
            public void onUserNotLoggedIn() {
                toLogin();
            }
        });
        // Requests need this base URL, so it is set here before any activity can send one.
        ServerConfig.setBaseUrl(getString(R.string.api_base_url));
        UpdateUrls.setConfigUrl(getString(R.string.update_config_url));
    }

    // 几个请求同时失效时只开一个登录界面（SINGLE_TOP）
    private void toLogin() {
        ToastUtils.show("身份失效，请重新登陆...");
        // NEW_TASK is required because this starts an activity from the application context rather
        // than from an activity.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
