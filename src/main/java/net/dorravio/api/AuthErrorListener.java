/*
 * Callback interface with one method for each kind of auth failure, so an implementer can react to
 * each one differently.
 */
package net.dorravio.api;

/**
 * 鉴权失败的通知: token失效或者用户未登入
 */
public interface AuthErrorListener {

    void onAuthInvalid();

    void onUserNotLoggedIn();
}
