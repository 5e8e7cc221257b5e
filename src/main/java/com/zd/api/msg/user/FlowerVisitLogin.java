/*
 * Sends visitLogin with no parameters, and Result returns the guest's userId and token.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 游客登录 */
public class FlowerVisitLogin {
    public static class Request extends UserRequest {
        public Request() {
            super("visitLogin", Result.class);
        }
    }

    public static class Result extends BaseResponse {
        public String userId;
        public String token;
    }
}
