/*
 * Requests one page of messages with getMessages and maps the reply's data list to messages.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import model.FlowerMessage;
import protocol.BaseResponse;

/** 我的消息, 最新的在前 */
public class FlowerMessages {
    public static class Request extends UserRequest {
        public int page;
        public int size;

        public Request(int page, int size) {
            // page and size go out as given, and the flag is true because the reply's data is a
            // list.
            super("getMessages", Response.class, true);
            this.page = page;
            this.size = size;
        }
    }

    public static class Response extends BaseResponse {
        @SerializedName("data")
        public ArrayList<FlowerMessage> messages;
    }
}
