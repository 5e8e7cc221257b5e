/*
 * Sends getGeoInfo with a coordinate pair, and Response describes the place found with its city,
 * address, detail, photo, visitor and upload counts and coordinates.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 坐标附近的景点 */
public class GeoInfoReq {
    public static class Request extends UserRequest {
        public double latitude;
        public double longitude;

        public Request(double latitude, double longitude) {
            super("getGeoInfo", Response.class);
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static class Response extends BaseResponse {
        public String city;
        public String address;
        public String detail;
        public String photoUrl;
        public int visitorCount;
        public int uploadCount;
        public double latitude;
        public double longitude;
    }
}
