/*
 * Request and result of the login call. ApiRequests passes the MD5 hex of the password, not plain
 * text, and stores the token from Result in the session.
 */
package cn.zd.httpcloud.async.bs.account;

import com.zd.api.msg.user.UserRequest;

import protocol.ApiError;
import protocol.BaseResponse;

/**
 * 手机号和密码登录: 请求、回答 {userId, token} 与回调
 */
public class LoginPair {
    public static class Request extends UserRequest {
        public String phone;
        public String password;

        public Request(String phone, String password) {
            super("login", Result.class);
            this.phone = phone;
            this.password = password;
        }
    }

    public static class Result extends BaseResponse {
        public String userId;
        public String token;
    }

    /**
     * onError receives an error whose message ApiRequests has already filled in.
     */
    public interface LoginCallback {
        void onSuccess(Result result);

        void onError(ApiError error);
    }
}
