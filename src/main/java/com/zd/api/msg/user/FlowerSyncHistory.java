package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 登录后把之前游客身份的记录归到该用户 */
public class FlowerSyncHistory {
    public static class Request extends UserRequest {
        public String userId;

        public Request(String userId) {
            super("syncHistory");
            this.userId = userId;
        }

        @Override
        public Class<? extends BaseResponse> getResponseClass() {
            return Response.class;
        }
    }

    public static class Response extends BaseResponse {
        public int count;
    }
}
