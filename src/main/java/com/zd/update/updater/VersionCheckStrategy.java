/*
 * Serializable so that UpdateTask can carry it in an intent extra, and any exception it throws
 * counts as a failed check.
 */
package com.zd.update.updater;

import android.content.Context;

import java.io.Serializable;

/**
 * 版本检查：读取版本配置写入 task，返回是否有要提示的新版本
 */
public interface VersionCheckStrategy extends Serializable {
    boolean check(Context context, UpdateTask task) throws Exception;
}
