/*
 * Holds the logged-in user's profile. The singleton restores the profile from a private
 * preferences file when first created and writes it back on every setUserInfo. Token, user id and
 * the logged-in flag are only read from or passed on to UserAccount. isLoggedIn combines the
 * profile with those values.
 */
package com.zd.zhaohuaxishi.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zd.api.msg.user.UserDetail;

import app.account.UserAccount;
import app.res.AppContextHolder;

/**
 * 登录的用户: 用户信息保存在SharedPreferences里; token和userId放在UserAccount里
 * (游客登录也用那里), 所以请求总是带当前的token
 */
public class AppSession {
    private static final String PREFS = "app_session";
    private static final String KEY_USER_INFO = "user_info";
    private static AppSession instance;

    private UserDetail.UserInfo userInfo;

    /**
     * Needs AppContextHolder's context to be set already, which FlowerApplication.onCreate does;
     * if the key is missing, userInfo stays null.
     */
    private AppSession() {
        String json = prefs().getString(KEY_USER_INFO, null);
        if (json != null) {
            userInfo = new Gson().fromJson(json, UserDetail.UserInfo.class);
        }
    }

    /**
     * Synchronized so two threads cannot create two instances holding separate profiles.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 有用户信息, 且token没有被注销或被服务器判为失效 */
    public boolean isLoggedIn() {
        return userInfo != null && UserAccount.getInstance().isLoggedIn() && !TextUtils.isEmpty(getToken());
    }

    public UserDetail.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserDetail.UserInfo userInfo) {
        this.userInfo = userInfo;
        // null removes the stored profile as well; commit writes synchronously, so the change is
        // on disk when this returns.
        if (userInfo == null) {
            prefs().edit().remove(KEY_USER_INFO).commit();
        } else {
            prefs().edit().putString(KEY_USER_INFO, new Gson().toJson(userInfo)).commit();
        }
    }

    public String getToken() {
        return UserAccount.getInstance().getToken();
    }

    public void setToken(String token) {
        UserAccount.getInstance().setToken(token);
        // An empty or null token also clears the logged-in flag, which makes isLoggedIn false.
        UserAccount.getInstance().setLoggedIn(!TextUtils.isEmpty(token));
    }

    public void saveUserId(String userId) {
        // Unlike the profile, the id is not written to this class's preferences.
        UserAccount.getInstance().setUserId(userId);
    }
}
