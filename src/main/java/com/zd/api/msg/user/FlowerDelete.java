package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 上传者删除自己的记录 */
public class FlowerDelete {
    public static class Request extends UserRequest {
        public String flowerId;

        public Request(String flowerId) {
            super("deleteIdentify");
            this.flowerId = flowerId;
        }

        @Override
        public Class<? extends BaseResponse> getResponseClass() {
            return Response.class;
        }
    }

    public static class Response extends BaseResponse {
        public String flowerId;
    }
}
