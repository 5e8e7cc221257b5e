/*
 * Runs the update as a chain of intents on one IntentService worker. CHECK asks the version
 * strategy and then a confirmation strategy, which may send DOWNLOAD or INSTALL. DOWNLOAD fetches
 * and verifies the apk, then asks for install confirmation. INSTALL opens the system installer.
 * The task travels in every intent, and the static updating flag spans the whole chain until
 * finishUpdate.
 */
package com.zd.update.updater;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.zd.update.UpdateEventListener;
import com.zd.update.UpdateLauncher;
import com.zd.update.UpdateUtils;
import com.zd.update.wakeful.WakefulIntentService;

import java.io.File;
import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * 更新服务：检查版本、下载安装包并校验 MD5、启动安装。
 * 结果码（EventBus 的 UpdateResultEvent 和 "com.zd.update.act" 广播）：
 * 0 已是最新，1 有新版本待下载，2 新版本已下载待安装，3 检查或下载失败；0 和检查失败只在用户手动检查时报告。
 */
public class UpdateService extends WakefulIntentService {

    static final String ACTION_CHECK = "com.zd.update.CHECK";
    static final String ACTION_DOWNLOAD = "com.zd.update.DOWNLOAD";
    static final String ACTION_INSTALL = "com.zd.update.INSTALL";

    /**
     * Static, so the last setCheckType value applies to every later intent; it is compared with
     * UpdateLauncher.CheckType ordinals.
     */
    private static int checkType;
    // 一次更新进行中（等待用户确认、下载），期间不开始新的检查
    private static boolean updating;

    public UpdateService() {
        super("UpdateService");
    }

    public static void setCheckType(int type) {
        checkType = type;
    }

    /** 本次更新结束：取消、失败或已开始安装 */
    public static void finishUpdate() {
        updating = false;
    }

    /**
     * Each step receives the task as a Serializable extra, which is why the strategy interfaces
     * extend Serializable.
     */
    static Intent intent(Context context, String action, UpdateTask task) {
        return new Intent(context, UpdateService.class).setAction(action).putExtra("task", task);
    }

    /**
     * Any action other than CHECK or DOWNLOAD runs install. On failure, download and install
     * errors always report 3, but check errors report 3 only for a user check; finishUpdate then
     * lets the next check start.
     */
    @Override
    protected void doWakefulWork(Intent intent) {
        UpdateTask task = (UpdateTask) intent.getSerializableExtra("task");
        String action = intent.getAction();
        try {
            if (ACTION_CHECK.equals(action))
                check(task);
            else if (ACTION_DOWNLOAD.equals(action))
                download(task);
            else
                install();
        } catch (Exception e) {
            Log.e("UpdateService", action, e);
            if (!ACTION_CHECK.equals(action) || isUserCheck())
                report(this, 3, null, null);
            finishUpdate();
        }
    }

    private static boolean isUserCheck() {
        return checkType == UpdateLauncher.CheckType.USER_TRIGGER.ordinal();
    }

    /**
     * A check that arrives while updating is dropped without any report. A check that finds
     * nothing clears the flag at once; otherwise the flag stays set until finishUpdate.
     */
    private void check(UpdateTask task) throws Exception {
        if (updating)
            return;
        updating = true;
        // If an apk for this versionCode was already downloaded, the download step is skipped and
        // install confirmation is asked directly.
        if (!task.versionCheck.check(this, task)) {
            if (isUserCheck())
                report(this, 0, null, null);
            finishUpdate();
        } else if (UpdateUtils.isApkDownloaded(task.versionCode))
            task.installConfirmation.confirm(this, task, intent(this, ACTION_INSTALL, task));
        else
            task.downloadConfirmation.confirm(this, task, intent(this, ACTION_DOWNLOAD, task));
    }

    private void download(UpdateTask task) throws Exception {
        File apk = task.download.download(this, task);
        // Compared ignoring case, so upper- or lower-case hex both match; a mismatch deletes the
        // file and throws, and doWakefulWork reports that as 3.
        if (!task.md5.equalsIgnoreCase(UpdateUtils.computeMd5(apk))) {
            apk.delete();
            throw new IOException("MD5 mismatch: " + task.apkUrl);
        }
        // Recorded only after the MD5 check passes.
        UpdateUtils.saveLastDownload(task.versionCode, (int) apk.length());
        task.installConfirmation.confirm(this, task, intent(this, ACTION_INSTALL, task));
    }

    private void install() {
        // The authority, the package name plus .updatefiles, must match a FileProvider declared in
        // the manifest, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".updatefiles", UpdateUtils.getApkFile());
        // NEW_TASK is needed to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // The flag is cleared as soon as the installer is launched, not when installation ends.
        finishUpdate();
    }

    /** 把结果交给界面：EventBus（UpdateEventListener）和广播（UpdateEventReceiver） */
    static void report(Context context, int resultCode, UpdateTask task, Intent updateIntent) {
        UpdateEventListener.UpdateResultEvent event = new UpdateEventListener.UpdateResultEvent(resultCode);
        // setPackage limits the broadcast to this app.
        Intent broadcast = new Intent("com.zd.update.act").setPackage(context.getPackageName())
                .putExtra("check_update_result", resultCode);
        // Without a task, as for results 0 and 3, only the code is sent.
        if (task != null) {
            event.versionCode = task.versionCode;
            event.releaseNote = task.releaseNote;
            event.forceUpdate = task.forceUpdate;
            event.updateIntent = updateIntent;
            // Request code 0 with FLAG_UPDATE_CURRENT makes every report reuse one PendingIntent
            // and replace its extras, and FLAG_IMMUTABLE stops receivers from changing it.
            broadcast.putExtra("update_version_code", task.versionCode).putExtra("release_note", task.releaseNote)
                    .putExtra("update_intent", PendingIntent.getService(context, 0, updateIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        EventBus.getDefault().post(event);
        context.sendBroadcast(broadcast);
    }
}
