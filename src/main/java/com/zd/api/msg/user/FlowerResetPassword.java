/*
 * Sends updatePassword with a phone and the new password, and Response has no fields beyond
 * BaseResponse.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 修改密码 */
public class FlowerResetPassword {
    public static class Request extends UserRequest {
        public String phone;
        public String password;

        public Request(String phone, String password) {
            // Both values go into the body exactly as given.
            super("updatePassword", Response.class);
            this.phone = phone;
            this.password = password;
        }
    }

    public static class Response extends BaseResponse {
    }
}
