/*
 * Keeps app settings in one lazily created instance: a token and user id held only in memory, two
 * fixed protocol strings, and login accessors. The login accessors read the saved UserAccount
 * rather than the token and user id stored here. They turn a null or logged-out value into an
 * empty string.
 */
package app.account;

/**
 * 当前APP的配置
 */
public class AppConfig {

    /**
     * Set and read only through this class; getLoginToken and getLoginUserId never look at these
     * fields.
     */
    private String token;
    private String userId;
    private static AppConfig instance;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // building another instance.
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getProtocolV1() {
        return "1.0";
    }//协议

    public String getProtocolV2() {
        return "2.0";
    }

    /**
     * 返回登录Token
     */
    public String getLoginToken() {
        String result = UserAccount.getInstance().getToken();
        // Empty whenever hasLogin is false, even if a token is still stored; for example, logged
        // in with a null token also gives an empty string.
        return !UserAccount.getInstance().isLoggedIn() || null == result ? "" : result;
    }


    /**
     * 返回登录userId
     */
    public String getLoginUserId() {
        String result = UserAccount.getInstance().getUserId();
        return !UserAccount.getInstance().isLoggedIn() || null == result ? "" : result;
    }


    /**
     * 返回登录name
     */
    public String getLoginName() {
        // Unlike the two methods above, there is no login check, so a stored name is returned
        // after setLoggedIn(false).
        String result = UserAccount.getInstance().getName();
        return null == result ? "" : result;
    }
}
