/*
 * Downloads the config text, parses it with org.json, fills the task's version fields, and
 * compares versionCode with the installed one.
 */
package com.zd.update.updater;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 从 url 读取 JSON 版本配置：
 * {"versionCode":2, "releaseNote":"...", "forceUpdate":false, "apkUrl":"app.apk", "md5":"..."}
 * apkUrl 可以是相对配置文件的地址。versionCode 大于已安装版本即为新版本。
 */
public class SimpleHttpVersionCheckStrategy implements VersionCheckStrategy {

    private final String url;

    public SimpleHttpVersionCheckStrategy(String url) {
        this.url = url;
    }

    @Override
    public boolean check(Context context, UpdateTask task) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        InputStream in = SimpleHttpDownloadStrategy.open(url);
        try {
            SimpleHttpDownloadStrategy.copy(in, text);
        } finally {
            in.close();
        }
        // The whole body is buffered first, then decoded as UTF-8.
        JSONObject config = new JSONObject(text.toString("UTF-8"));
        // getInt and getString throw if versionCode, apkUrl or md5 is missing, which fails the
        // check; releaseNote may be absent and becomes null.
        task.versionCode = config.getInt("versionCode");
        task.releaseNote = config.optString("releaseNote", null);
        // forceUpdate is false when absent.
        task.forceUpdate = config.optBoolean("forceUpdate");
        // Resolves apkUrl against the config URL, so a bare file name points to the config file's
        // directory, while an absolute URL stays as it is.
        task.apkUrl = new URL(new URL(url), config.getString("apkUrl")).toString();
        task.md5 = config.getString("md5");
        // Equal codes count as up to date.
        return task.versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
