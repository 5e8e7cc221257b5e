/*
 * Implementations get the task and the intent to run next, and being Serializable lets them travel
 * inside UpdateTask's intent extra.
 */
package com.zd.update.updater;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * 下载或安装前征求用户同意；用户同意后 updateIntent 交给 UpdateService 执行
 */
public interface ConfirmationStrategy extends Serializable {
    void confirm(Context context, UpdateTask task, Intent updateIntent);
}
