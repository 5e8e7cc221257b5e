/*
 * Asks for encyclopedia details by flower name. getFlowerDetail passes the whole Data on, and any
 * field the server leaves out, relatedFlowers included, stays null.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import model.FlowerInfo;
import protocol.BaseResponse;

/** 花卉百科 */
public class FlowerDetail {
    public static class Request extends UserRequest {
        public String name;

        public Request(String name) {
            super("getFlowerDetail", Data.class);
            this.name = name;
        }
    }

    public static class Data extends BaseResponse {
        public String name;
        public String summary;
        public String description;
        public String imageUrl;
        public String scientificName;
        public String family;
        public String genus;
        public String sunlight;
        public String lifespan;
        public String water;
        public String soil;
        public ArrayList<FlowerInfo> relatedFlowers;
    }
}
