/*
 * Keeps one process-wide base URL in a static field that any caller can read or replace at
 * runtime.
 */
package net.dorravio.api;

/**
 * 服务器配置
 */
public class ServerConfig {
    public static final int NONE = 0;
    private static String baseUrl = "http://203.0.113.10";

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Accepts any value, including null, without checks; later getBaseUrl calls return the new
     * value.
     */
    public static void setBaseUrl(String baseUrl) {
        ServerConfig.baseUrl = baseUrl;
    }

}
