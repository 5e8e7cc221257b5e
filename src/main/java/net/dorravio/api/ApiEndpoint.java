/*
 * Defines named API endpoints, each pairing a call name with the URL path it is sent to. All
 * endpoints are built once as static constants through create, and their name and path never
 * change after construction. Every endpoint uses ACCOUNT_PATH except GET_BIND_RESULT, which uses
 * HOMER_PATH, and INVALID, which carries the literal path "empty".
 */
package net.dorravio.api;

public class ApiEndpoint {

    public static final String ACCOUNT_PATH = "/v1/account";
    public static final String HOMER_PATH = "/v2/homer";
    /**
     * Holds the same string as HOMER_PATH, so a path comparison against either constant gives the
     * same result.
     */
    public static final String HOMER_PATH_ALT = "/v2/homer";

    private String name;
    private String path;

    /**
     * Stores both values as given, with no null or format check; an endpoint's path is any string,
     * as INVALID shows.
     */
    public ApiEndpoint(String name, String p) {
        this.name = name;
        this.path = p;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    // 以下是所有的apiEndpoint
    public static final ApiEndpoint AUTH_CODE
            = create("authCode", ACCOUNT_PATH);//获取auth_code
    /**
     * These endpoints share one path and differ only by name, so the name alone tells the account
     * calls apart.
     */
    public static final ApiEndpoint BIND_USER
            = create("bindUser", ACCOUNT_PATH);//绑定用户
    public static final ApiEndpoint UPDATE_PASSWORD_2
            = create("updatePassword2", ACCOUNT_PATH);//修改用户密码
    public static final ApiEndpoint WS_LOGIN
            = create("wsLogin", ACCOUNT_PATH);//用户 websocket 登入
    public static final ApiEndpoint CONNECT
            = create("connect", ACCOUNT_PATH);//连接服务器

    //无效api
    public static final ApiEndpoint INVALID
            = create("invalid", "empty");

    public static final ApiEndpoint REGISTER
            = create("register", ACCOUNT_PATH);//注册
    public static final ApiEndpoint LOGIN
            = create("login", ACCOUNT_PATH);//登陆
    public static final ApiEndpoint VERIFY
            = create("verify", ACCOUNT_PATH);//验证码
    public static final ApiEndpoint LOGOUT
            = create("logout", ACCOUNT_PATH);//退出登录
    public static final ApiEndpoint UPDATE_PASSWORD
            = create("updatePassword", ACCOUNT_PATH);//修改密码
    public static final ApiEndpoint UPDATE_USER_INFO
            = create("updateUserInfo", ACCOUNT_PATH);//修改用户信息
    public static final ApiEndpoint GET_USER_INFO
            = create("getUserInfo", ACCOUNT_PATH);//获取用户信息
    public static final ApiEndpoint GET_BIND_RESULT
            = create("getBindResult", HOMER_PATH);//获取绑定设备的结果

    /**
     * Only wraps the constructor; each call yields a new instance, so endpoints must be compared
     * as references to these constants, since equals is not overridden.
     */
    private static ApiEndpoint create(String name, String p) {
        return new ApiEndpoint(name, p);
    }
}
