/*
 * Sends getUserDetail with a user id as text, and UserInfo returns the profile, where userId comes
 * back as a long.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 用户详情 */
public class UserDetail {
    public static class Request extends UserRequest {
        public String userId;

        public Request(String userId) {
            super("getUserDetail", UserInfo.class);
            this.userId = userId;
        }
    }

    public static class UserInfo extends BaseResponse {
        public long userId;
        public String nickname;
        public String avatarUrl;
        public String phone;
        public int photoCount;     // 上传数
        public int identifyCount;  // 鉴定数
    }
}
