/*
 * Maps numeric server result codes to constants and to Chinese messages for display. The static
 * block fills one shared SparseArray from every constant, and getMessage reads it. CloudHttpClient
 * compares TOKEN_EXPIRED, TOKEN_INVALID, DATA_SIGN_INVALID and USER_NOT_LOGGED_IN against the
 * envelope code to decide when a session is no longer valid. The codes fall into numeric bands,
 * 1000–1002, 2021, 3001–3016, 5000–5026, 5203, 5208 and 6000–6008, and no two constants share a
 * value.
 */
package net.dorravio.api;

import android.util.SparseArray;

public class ErrorMessages {

    public final static int DEVICE_OFFLINE = 6001; //设备不在线
    /**
     * This code and DATA_SIGN_INVALID make CloudHttpClient mark the account as logged out and call
     * onAuthInvalid.
     */
    public final static int TOKEN_EXPIRED = 6002; //token过期
    public final static int SERVER_ERROR = 6003; //服务器处理错误
    public final static int AUTH_CHECK_FAILED = 6004; //auth校验不通过
    public final static int DATA_SIGN_INVALID = 6005; //数据签名不对
    public final static int TIME_INVALID = 6006; //时间不对，请同步服务器时间
    public final static int USER_ID_NOT_FOUND = 5024; //用户id不存在
    public final static int ADMIN_PASSWORD_WRONG = 6007; //管家密码不对
    public final static int ADMIN_NOT_OWNED = 6008; //管家不属于你的
    public final static int LOGIN_TIMEOUT = 5203; //登入超时

    public final static int FILE_UPLOAD_ERROR = 5208; //文件上传有误


    public final static int DATABASE_ERROR = 2021; //数据库错误;
    public final static int SERVICE_NOT_FOUND = 1000; //服务找不到
    public final static int PARAM_ERROR = 1001; //参数错误

    /**
     * The message text matches DEVICE_OFFLINE's, so a user cannot tell 5026 and 6001 apart from
     * the text alone.
     */
    public final static int DEVICE_NOT_ONLINE = 5026; //设备不在线


    public final static int CONTROL_TIMEOUT = 6000;//控制超时

    public final static int DEVICE_NOT_AT_HOME = 3001;//设备不在家中
    public final static int PERMISSION_DENIED = 3002;//权限不足
    public final static int TOO_MANY_SCRIPTS = 3003;//脚本数量太多
    public final static int TOO_MANY_TIMERS = 3004;//定时器数量太多
    public final static int TOO_MANY_ROOMS = 3005;//房间数量太多
    public final static int TOO_MANY_DEVICES = 3006;//设备数量太多
    public final static int TOO_MANY_USERS = 3007;//用户数量太多
    public final static int ROOM_NOT_FOUND = 3008;//房间不存在
    public final static int TIMER_PARAM_ERROR = 3009;//定时器参数有误
    public final static int TIMER_NOT_FOUND = 3010;//定时器不存在
    public final static int SCRIPT_NOT_FOUND = 3011;//脚本不存在

    public final static int SMS_ALREADY_SENT = 5001;//短信已经发送
    public final static int SEND_FAILED = 5000; //发送失败
    public final static int TOO_MANY_HOME_MEMBERS = 3012;//家的个数太多
    public final static int NOT_HOME_OWNER = 3013;//不是家的拥有者
    public final static int HOME_NOT_FOUND = 3014;//家不存在
    public final static int AUTH_ROLE_INVALID = 3015;//授权的角色不对
    /**
     * The message text matches PERMISSION_DENIED's, so 3002 and 3016 look the same to the user.
     */
    public final static int PERMISSION_INSUFFICIENT = 3016;//权限不足

    public final static int PHONE_NUMBER_INVALID = 5002;//手机号码不对
    /**
     * Handled in CloudHttpClient the same way as TOKEN_EXPIRED: the account is marked logged out
     * and the listener's onAuthInvalid is called.
     */
    public final static int TOKEN_INVALID = 5003;//token不对
    public final static int USERNAME_INVALID = 5004;//用户名不对
    public final static int PASSWORD_INVALID = 5005;//密码不对
    public final static int USERNAME_NOT_EXIST = 5006;//用户名不存在

    public final static int PARAM_MISSING = 1002;//参数不足
    /**
     * CloudHttpClient handles this code on its own branch, calling onUserNotLoggedIn instead of
     * onAuthInvalid.
     */
    public final static int USER_NOT_LOGGED_IN = 5007;//用户未登入
    public final static int REQUEST_ERROR = 5008;//请求有误
    public final static int SYSTEM_ERROR = 5009;//系统错误
    public final static int PHONE_NOT_BOUND = 5010;//未绑定手机
    public final static int PASSWORD_NOT_MD5 = 5011;//密码不是MD5
    public final static int PHONE_ACCOUNT_MISMATCH = 5012;//手机与账号不符合
    public final static int PASSWORD_UNCHANGED = 5013;//密码相同，无需修改
    public final static int PHONE_ALREADY_BOUND = 5014;//手机号码已经绑定
    public final static int VERIFY_CODE_EXPIRED = 5015;//验证码未发出或者已经过期
    public final static int VERIFY_CODE_WRONG = 5016;//验证码不对
    public final static int USER_ALREADY_LOGGED_IN = 5017;//用户已经登入
    public final static int USERNAME_FORMAT_INVALID = 5018;//用户名格式不对
    public final static int METHOD_NOT_IMPLEMENTED = 5019;//方法未实现
    public final static int USERNAME_EXISTS = 5020;//用户名已经存在
    public final static int DEVICE_NOT_EXIST = 5021;//设备不存在
    public final static int THIRD_PARTY_NOT_OPEN = 5022;//第三方接口未开放
    public final static int THIRD_PARTY_LOGIN_FAILED = 5023;//三方登入失败

    /**
     * This must be declared, and so initialized, before the static block below; otherwise put
     * would find the array still null.
     */
    private static SparseArray<String> MESSAGES = new SparseArray<String>();
    static {
        // Each declared constant gets exactly one entry, so every code defined above has a
        // message; adding a constant without a put here would make getMessage return null for it.
        put(SEND_FAILED, "发送失败");
        put(SMS_ALREADY_SENT, "短信已经发送");
        put(PHONE_NUMBER_INVALID, "手机号码不对");
        put(TOKEN_INVALID, "token不对");
        put(USERNAME_INVALID, "用户名不对");
        put(PASSWORD_INVALID, "密码不对");
        put(USERNAME_NOT_EXIST, "用户名不存在");
        put(PARAM_MISSING, "参数不足");
        put(USER_NOT_LOGGED_IN, "用户未登入");
        put(REQUEST_ERROR, "请求有误");
        put(SYSTEM_ERROR, "系统错误");
        put(PHONE_NOT_BOUND, "未绑定手机");
        put(PASSWORD_NOT_MD5, "密码不是MD5");
        put(PHONE_ACCOUNT_MISMATCH, "手机与账号不符合");
        put(PASSWORD_UNCHANGED, "密码相同，无需修改");
        put(PHONE_ALREADY_BOUND, "手机号码已经绑定");
        put(VERIFY_CODE_EXPIRED, "验证码未发出或者已经过期");
        put(VERIFY_CODE_WRONG, "验证码不对");
        put(USER_ALREADY_LOGGED_IN, "用户已经登入");
        put(USERNAME_FORMAT_INVALID, "用户名格式不对");
        put(METHOD_NOT_IMPLEMENTED, "方法未实现");
        put(USERNAME_EXISTS, "用户名已经存在");
        put(DEVICE_NOT_EXIST, "设备不存在");
        put(THIRD_PARTY_NOT_OPEN, "第三方接口未开放");
        put(THIRD_PARTY_LOGIN_FAILED, "三方登入失败");
        put(CONTROL_TIMEOUT, "控制超时");
        put(DEVICE_OFFLINE, "设备不在线");
        put(TOKEN_EXPIRED, "token过期");
        put(SERVER_ERROR, "服务器处理错误");
        put(AUTH_CHECK_FAILED, "auth校验不通过");
        put(DATA_SIGN_INVALID, "数据签名不对");
        put(TIME_INVALID, "时间不对，请同步服务器时间");
        put(USER_ID_NOT_FOUND, "用户Id不存在");
        put(ADMIN_PASSWORD_WRONG, "管家密码不对");
        put(ADMIN_NOT_OWNED, "管家不属于你的");
        put(LOGIN_TIMEOUT, "登入超时");

        put(FILE_UPLOAD_ERROR, "文件上传有误");

        put(DATABASE_ERROR, "数据库错误");
        put(SERVICE_NOT_FOUND, "服务找不到");
        put(PARAM_ERROR, "参数有误");
        put(DEVICE_NOT_ONLINE, "设备不在线");

        put(DEVICE_NOT_AT_HOME, "设备不在家中");
        put(PERMISSION_DENIED, "权限不足");
        put(TOO_MANY_SCRIPTS, "脚本数量太多");
        put(TOO_MANY_TIMERS, "定时器数量太多");
        put(TOO_MANY_ROOMS, "房间数量太多");
        put(TOO_MANY_DEVICES, "设备数量太多");
        put(TOO_MANY_USERS, "用户数量太多");
        put(ROOM_NOT_FOUND, "房间不存在");
        put(TIMER_PARAM_ERROR, "定时器参数有误");
        put(TIMER_NOT_FOUND, "定时器不存在");
        put(SCRIPT_NOT_FOUND, "脚本不存在");

        put(TOO_MANY_HOME_MEMBERS, "家的个数太多");
        put(NOT_HOME_OWNER, "不是家的拥有者");
        put(HOME_NOT_FOUND, "家不存在");
        put(AUTH_ROLE_INVALID, "授权角色不不对");
        put(PERMISSION_INSUFFICIENT, "权限不足");
    }

    private static void put(int key, String value) {
        MESSAGES.put(key, value);
    }


    /**
     * Returns null for a code that has no entry, such as 0 or 9999. Although the table is static,
     * this is an instance method, so callers need an ErrorMessages object to use it.
     */
    public String getMessage(int code){
        return MESSAGES.get(code);
    }

}
