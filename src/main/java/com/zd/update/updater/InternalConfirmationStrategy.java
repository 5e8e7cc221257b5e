/*
 * Confirms nothing itself: it reports result 1 or 2 with the task and the next-step intent, and
 * the UI listeners then ask the user.
 */
package com.zd.update.updater;

import android.content.Context;
import android.content.Intent;

/**
 * 应用内对话框确认：把结果交给 UpdateEventListener / UpdateEventReceiver 弹出 UpdateDialogActivity
 */
public class InternalConfirmationStrategy implements ConfirmationStrategy {
    @Override
    public void confirm(Context context, UpdateTask task, Intent updateIntent) {
        // 1: 有新版本，确认后下载；2: 新版本已下载，确认后安装
        int resultCode = UpdateService.ACTION_INSTALL.equals(updateIntent.getAction()) ? 2 : 1;
        // Passing the task adds the version, the note and the intent to the report.
        UpdateService.report(context, resultCode, task, updateIntent);
    }
}
