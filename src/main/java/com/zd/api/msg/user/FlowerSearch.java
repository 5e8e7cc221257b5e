/*
 * Sends one search term under the method the caller names, and either way the reply's data list
 * becomes items.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import model.FlowerSearchItem;
import protocol.BaseResponse;

/** 搜索花名(searchTags)或花名和景点(searchTagsAndPoi) */
public class FlowerSearch {
    public static class Request extends UserRequest {
        public String term;

        public Request(String method, String term) {
            // method should be searchTags or searchTagsAndPoi, and it is passed through unchecked.
            super(method, Response.class, true);
            this.term = term;
        }
    }

    public static class Response extends BaseResponse {
        @SerializedName("data")
        public ArrayList<FlowerSearchItem> items;
    }
}
