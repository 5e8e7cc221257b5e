/*
 * Sends syncHistory with the user id, and the reply carries nothing beyond BaseResponse.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 登录后把之前游客身份的记录归到该用户 */
public class FlowerSyncHistory {
    public static class Request extends UserRequest {
        public String userId;

        public Request(String userId) {
            super("syncHistory", Response.class);
            this.userId = userId;
        }
    }

    public static class Response extends BaseResponse {
    }
}
