/*
 * Sends an image URL with count, coordinates, city and address as identifyFlower. Gson reads the
 * JSON array under data into results, and identifyFlower hands only that list to its callback.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import model.FlowerResult;
import protocol.BaseResponse;

/** 识别一张已上传的图片, 生成一条记录 */
public class FlowerIdentify {
    public static class Request extends UserRequest {
        public String imageUrl;
        public int count;
        public double latitude;
        public double longitude;
        public String city;
        public String address;

        public Request(String imageUrl, int count, double latitude, double longitude, String city, String address) {
            super("identifyFlower", Response.class, true);
            this.imageUrl = imageUrl;
            this.count = count;
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
            this.address = address;
        }
    }

    public static class Response extends BaseResponse {
        /**
         * Without this annotation Gson would look for a results key and leave the list null.
         */
        @SerializedName("data")
        public ArrayList<FlowerResult> results;
    }
}
