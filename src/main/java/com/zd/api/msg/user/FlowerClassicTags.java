/*
 * Asks for a user's records under one tag, a page at a time. Note that size comes before page in
 * this constructor.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import model.FlowerGroup;
import protocol.BaseResponse;

/** 用户鉴定过的记录, 按其标签分组 */
public class FlowerClassicTags {
    public static class Request extends UserRequest {
        public String userId;
        public String tag;
        public int size;
        public int page;

        public Request(String userId, String tag, int size, int page) {
            super("getClassicFlowerTags", Response.class, true);
            this.userId = userId;
            this.tag = tag;
            this.size = size;
            this.page = page;
        }
    }

    public static class Response extends BaseResponse {
        /**
         * Gson fills this list from the JSON key data; without the annotation it would look for
         * groups and leave the list null.
         */
        @SerializedName("data")
        public ArrayList<FlowerGroup> groups;
    }
}
