/*
 * Keeps the user's login flag, verified flag, token, name, user id and password in one cached
 * object. The object is stored as a single Gson JSON string in the private SharedPreferences file
 * "nd_user_cfg". getInstance parses that string once and caches the result. Each setter changes a
 * field and rewrites the whole JSON. logout empties the stored string and drops the cache, so the
 * next getInstance builds a default object.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zd.httpcloud.utils.ContextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 使用SharedPreferences保存的用户信息
 */
public class UserAccount {

    private static final String USER_INFO_KEY = "key_user_info";
    private static UserAccount instance = null;
    @SerializedName("has_login")
    private boolean hasLogin = false;          // 登录状态
    @SerializedName("verified")
    private boolean verified = false;          //客户端鉴权状态
    @SerializedName("token")
    private String token;                      //鉴权Token
    @SerializedName("name")
    private String name;                       //名称
    @SerializedName("userid")
    private String userId = "0";

    @SerializedName("passwd")
    private String password;                     // 密码


    private static SharedPreferences getPrefs() {
        return ContextUtils.getContext().getSharedPreferences("nd_user_cfg", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class, so two first callers cannot both parse the stored string and
     * replace each other's instance.
     */
    public synchronized static UserAccount getInstance() {
        if (instance == null) {
            String userJson = getPrefs().getString(USER_INFO_KEY, "");
            // An empty stored value, the default or what logout writes, means there is no saved
            // user, so a default object is built instead.
            if ("".equals(userJson)) {
                instance = new UserAccount();
            } else {
                instance = new Gson().fromJson(userJson, UserAccount.class);
            }
        }
        return instance;
    }

    /**
     * Only forgets the cached object, and the stored JSON stays, so the next getInstance reloads
     * the same data.
     */
    public static void clearInstance() {//清除用户信息
        instance = null;
    }

    public boolean isLoggedIn() {
        return hasLogin;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.hasLogin = loggedIn;
        save();
    }

    public void setVerified(boolean verified) {
        // Unlike the other setters, this writes to storage only when the value actually changes.
        if (this.verified != verified) {
            this.verified = verified;
            save();
        }
    }

    public void setToken(String token) {
        this.token = token;
        save();
    }

    public String getToken() {
        return token;
    }

    public boolean isVerified() {
        return verified;
    }


    public void setName(String name) {
        this.name = name;
        save();
    }

    public String getName() {
        return name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        save();
    }

    public String getUserId() {
        return userId;
    }


    private void save() {
        String userJson = new Gson().toJson(this);
        // commit writes synchronously on the calling thread; static fields are skipped by Gson, so
        // only the account fields are stored.
        getPrefs().edit().putString(USER_INFO_KEY, userJson).commit();
    }

    public void logout() {

        // Storage is emptied before the cache is dropped, so the reload finds nothing; a reference
        // taken earlier still points at the old object, and its setters write its data back.
        getPrefs().edit().putString(USER_INFO_KEY, "").commit();
        clearInstance();
    }

}
