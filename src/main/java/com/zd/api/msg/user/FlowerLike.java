/*
 * Sends likeFlower with a record id and a value, and the reply has no fields beyond BaseResponse.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 点赞(1)或取消(-1) */
public class FlowerLike {
    public static class Request extends UserRequest {
        public String flowerId;
        public int value;

        public Request(String flowerId, int value) {
            // Callers must pass 1 or -1, because the value goes out unchanged.
            super("likeFlower", Response.class);
            this.flowerId = flowerId;
            this.value = value;
        }
    }

    public static class Response extends BaseResponse {
    }
}
