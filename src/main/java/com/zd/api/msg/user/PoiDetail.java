/*
 * Requests one page of a place's records by city and address with getPoiDetail, and Response
 * echoes the city and address with the records.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import model.FlowerInfo;
import protocol.BaseResponse;

/** 景点里上传的记录 */
public class PoiDetail {
    public static class Request extends UserRequest {
        public String city;
        public String address;
        public int page;

        /**
         * No size is sent, so only page selects the slice.
         */
        public Request(String city, String address, int page) {
            super("getPoiDetail", Response.class);
            this.city = city;
            this.address = address;
            this.page = page;
        }
    }

    public static class Response extends BaseResponse {
        public String city;
        public String address;
        public ArrayList<FlowerInfo> flowers;
    }
}
