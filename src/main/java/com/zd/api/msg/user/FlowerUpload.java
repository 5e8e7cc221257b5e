/*
 * Declares the upload call: the request adds no fields beyond id, method and token, and the
 * reply's data list becomes urls.
 */
package com.zd.api.msg.user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import protocol.BaseResponse;

/** 上传图片(multipart), 回答是图片URL的数组 */
public class FlowerUpload {
    public static class Request extends UserRequest {
        public Request() {
            super("upload", Response.class, true);
        }
    }

    public static class Response extends BaseResponse {
        @SerializedName("data")
        public ArrayList<String> urls;
    }
}
