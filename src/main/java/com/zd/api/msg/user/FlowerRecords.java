/*
 * One request type serves every listed record-list method: the caller names the method, and the
 * reply's data list always becomes flowers.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import model.FlowerInfo;
import protocol.BaseResponse;

/**
 * 记录列表: getRecentFlowerDetails, searchFlowersGeo, getRecentFlowers, getMyIdentifications,
 * getUserFlowHistory;没用到的参数不写
 */
public class FlowerRecords {
    public static class Request extends UserRequest {
        public String userId;
        public String name;
        public String city;
        public double latitude;
        public double longitude;
        public int page;
        public int size;

        /**
         * Only page and size are set here, so assign userId, name, city or the coordinates
         * afterwards as the chosen method needs; unset doubles stay 0.0.
         */
        public Request(String method, int page, int size) {
            super(method, Response.class, true);
            this.page = page;
            this.size = size;
        }
    }

    public static class Response extends BaseResponse {
        @SerializedName("data")
        public ArrayList<FlowerInfo> flowers;
    }
}
