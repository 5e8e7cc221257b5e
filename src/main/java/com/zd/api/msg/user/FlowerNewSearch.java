/*
 * Asks searchNewFlowers for size records starting from the cursor flushId; Result returns the
 * records and the next cursor.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import model.FlowerInfo;
import protocol.BaseResponse;

/** 发现: 最新的记录, flushId是翻页游标 */
public class FlowerNewSearch {
    public static class Request extends UserRequest {
        public int flushId;
        public int size;

        public Request(int flushId, int size) {
            // Pass Result.flushId into the next Request to get the following page.
            super("searchNewFlowers", Result.class);
            this.flushId = flushId;
            this.size = size;
        }
    }

    public static class Result extends BaseResponse {
        public ArrayList<FlowerInfo> flowers;
        public int flushId;
    }
}
