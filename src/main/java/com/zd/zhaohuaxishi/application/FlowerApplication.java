package com.zd.zhaohuaxishi.application;

import android.app.Application;

import com.zd.update.UpdateUrls;
import com.zd.zhaohuaxishi.R;

import app.res.AppContextHolder;
import net.dorravio.api.CloudHttpClient;
import net.dorravio.api.ServerConfig;

/**
 * 应用启动：设置全局Context、网络库和服务器地址（地址来自资源设置）
 */
public class FlowerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
        CloudHttpClient.init();
        ServerConfig.setBaseUrl(getString(R.string.api_base_url));
        UpdateUrls.setConfigUrl(getString(R.string.update_config_url));
    }
}
