/*
 * Gson-mapped type extending BaseResponse whose snake_case keys, such as user_id and user_name,
 * fill public string fields.
 */
package app.model;

import protocol.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends BaseResponse {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("sex")
    public String sex;
}
