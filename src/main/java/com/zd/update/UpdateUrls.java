/*
 * Holds the update endpoints as mutable statics. configUrl is built from baseUrl's initial value
 * when the class loads, and afterwards changes only through setConfigUrl; the HTTP version check
 * reads it through getConfigUrl.
 */
package com.zd.update;

/**
 * 更新配置文件url地址
 */
public class UpdateUrls {

    /**
     * 更新相关接口访问地址
     */
    public static String baseUrl = "http://update.example";

    /**
     * 配置文件url
     */
    public static String configUrl = baseUrl + "/v1/fs/appVersion/39/android/appVersion.conf";

    public static String getConfigUrl() {
        return configUrl;
    }
    public static void setConfigUrl(String configUrl) {
        UpdateUrls.configUrl = configUrl;
    }

    /**
     * 设置更新相关接口访问地址，不会改变配置文件url
     * @param baseUrl 更新相关接口访问地址
     */
    public static void setBaseUrl(String baseUrl) {
        UpdateUrls.baseUrl = baseUrl;
    }

    /**
     * 获取更新相关接口访问地址
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

}
