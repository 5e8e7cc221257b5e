/*
 * Asks by record id for the record and its name options. getFlowerIdentifyInfo passes the whole
 * IdentifyInfo on, and a list the server leaves out stays null.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import model.FlowerInfo;
import model.NameOption;
import protocol.BaseResponse;

/** 一条记录及其花名选项 */
public class FlowerIdentifyInfo {
    public static class Request extends UserRequest {
        public String flowerId;

        public Request(String flowerId) {
            super("getFlowerIdentifyInfo", IdentifyInfo.class);
            this.flowerId = flowerId;
        }
    }

    public static class IdentifyInfo extends BaseResponse {
        public FlowerInfo flower;
        public ArrayList<NameOption> identifiedList; // 有人认定的花名, 票数从多到少
        public ArrayList<NameOption> candidateList;  // 其余识别候选
    }
}
