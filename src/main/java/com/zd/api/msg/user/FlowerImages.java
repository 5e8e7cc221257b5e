/*
 * Pairs the getFlowerImages request, which sends one flower name, with its reply, whose data list
 * becomes items.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import model.FlowerItem;
import protocol.BaseResponse;

/** 某种花的图片 */
public class FlowerImages {
    public static class Request extends UserRequest {
        public String name;

        public Request(String name) {
            // True marks a reply whose data field is a list, as items is here.
            super("getFlowerImages", Response.class, true);
            this.name = name;
        }
    }

    public static class Response extends BaseResponse {
        @SerializedName("data")
        public ArrayList<FlowerItem> items;
    }
}
