/*
 * Requests a city's ranking with getFlowerRanking, sending the city name and a size; the reply's
 * data list becomes ranks.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import model.FlowerRank;
import protocol.BaseResponse;

/** 城市花榜 */
public class FlowerRanking {
    public static class Request extends UserRequest {
        public String city;
        public int size;

        public Request(String city, int size) {
            // The flag is true because the reply's data is a list.
            super("getFlowerRanking", Response.class, true);
            this.city = city;
            this.size = size;
        }
    }

    public static class Response extends BaseResponse {
        @SerializedName("data")
        public ArrayList<FlowerRank> ranks;
    }
}
