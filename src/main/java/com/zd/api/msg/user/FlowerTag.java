/*
 * Votes a name onto a record: the caller picks one of the three tag methods and sends the record
 * id and the flower name, and the reply has no fields of its own.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/**
 * 给记录投一个花名: setFlowerTag(上传者认定), addFlowerTag(认同已有花名), createFlowerTag(新花名)
 */
public class FlowerTag {
    public static class Request extends UserRequest {
        public String flowerId;
        public String name;

        public Request(String method, String flowerId, String name) {
            super(method, Response.class);
            this.flowerId = flowerId;
            this.name = name;
        }
    }

    public static class Response extends BaseResponse {
    }
}
