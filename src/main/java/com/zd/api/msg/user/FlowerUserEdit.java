/*
 * Sends editUserFlower with a new avatar URL and nickname, and the reply class Data has no fields
 * of its own.
 */
package com.zd.api.msg.user;

import protocol.BaseResponse;

/** 修改头像和昵称 */
public class FlowerUserEdit {
    public static class Request extends UserRequest {
        public String avatarUrl;
        public String nickname;

        public Request(String avatarUrl, String nickname) {
            super("editUserFlower", Data.class);
            this.avatarUrl = avatarUrl;
            this.nickname = nickname;
        }
    }

    public static class Data extends BaseResponse {
    }
}
