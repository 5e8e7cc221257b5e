/*
 * Sends deleteIdentify with a record id. Response adds no fields, so callers get only what
 * BaseResponse provides.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 上传者删除自己的记录 */
public class FlowerDelete {
    public static class Request extends UserRequest {
        public String flowerId;

        public Request(String flowerId) {
            super("deleteIdentify", Response.class);
            this.flowerId = flowerId;
        }
    }

    public static class Response extends BaseResponse {
    }
}
