/*
 * Sends register with phone and password, and the reply is read as LoginPair.Result, which comes
 * from the account package, not from a class of this file.
 */
package com.zd.api.msg.user;

import cn.zd.httpcloud.async.bs.account.LoginPair;
import protocol.BaseResponse;

/** 手机号注册, 成功即登录 */
public class FlowerRegister {
    public static class Request extends UserRequest {
        public String phone;
        public String password;

        public Request(String phone, String password) {
            super("register", LoginPair.Result.class);
            this.phone = phone;
            this.password = password;
        }
    }
}
