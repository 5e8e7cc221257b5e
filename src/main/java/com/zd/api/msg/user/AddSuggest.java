/*
 * Sends feedback text as addSuggestion; the id is the only field read from the response.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 反馈 */
public class AddSuggest {
    public static class Request extends UserRequest {
        public String content;

        public Request(String content) {
            super("addSuggestion", Data.class);
            this.content = content;
        }
    }

    public static class Data extends BaseResponse {
        public long id;
    }
}
