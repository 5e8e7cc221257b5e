/*
 * Serializable because UpdateTask carries it in intent extras, and any exception it throws ends
 * the update.
 */
package com.zd.update.updater;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * 下载 task.apkUrl 指向的安装包，返回下载到的文件
 */
public interface DownloadStrategy extends Serializable {
    File download(Context context, UpdateTask task) throws Exception;
}
