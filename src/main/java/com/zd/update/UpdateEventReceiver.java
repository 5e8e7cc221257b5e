/*
 * Handles the same update-check results as UpdateEventListener, but delivered as broadcasts with
 * action com.zd.update.act. The constructor registers the receiver on the given context with the
 * filter from createIntentFilter, and unregister uses that same context. onReceive reads the
 * result code, version code, release note and PendingIntent from the extras, then shows either the
 * update prompt or a notice. The prompt shown here is never forced.
 */
package com.zd.update;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.Log;

import com.zd.base.AppUtils;
import com.zd.update.updater.UpdateService;

// 更新检查结果广播接收器
public class UpdateEventReceiver extends BroadcastReceiver implements UpdateManager.UpdateListener {


    public UpdateEventReceiver(Context context) {
        this.context = context;
        context.registerReceiver(this, createIntentFilter());
    }

    @Override
    public void unregister() {
        this.context.unregisterReceiver(this);
    }

    public static IntentFilter createIntentFilter() {
        return new IntentFilter("com.zd.update.act");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.zd.update.act")) {
            // A missing result extra gives -1, which falls through to the unknown-error message. A
            // missing version code gives 0, which isApkDownloaded never treats as downloaded.
            int resultCode = intent.getIntExtra("check_update_result", -1);
            boolean isUpdateAvailable = resultCode == 1;
            boolean isUpdateDownloaded = resultCode == 2;
            int versionCode  = intent.getIntExtra("update_version_code", 0);
            String releaseNote = intent.getStringExtra("release_note");
            PendingIntent updateIntent = intent.getParcelableExtra("update_intent");
            if(isUpdateAvailable ||  isUpdateDownloaded) {
                // 有新版本， 或者新版本已下载
                int buttonRes = isUpdateAvailable ? UpdateUtils.installButtonRes:UpdateUtils.downloadButtonRes;
                showUpdateConfirm(versionCode, isUpdateAvailable, buttonRes, releaseNote,updateIntent);
            }
            else
            {
                // 无新版本或检查失败
                String version = this.context.getString(UpdateUtils.versionPrefixRes);
                try {
                    PackageInfo pinfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                    version += pinfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if(resultCode == 3)
                {
                    showMessage(this.context.getString(UpdateUtils.checkFailedRes) + "\n" + version);
                }
                else if(resultCode == 0)
                {
                    showMessage(this.context.getString(UpdateUtils.latestRes) + "\n" + version);
                }
                else
                {
                    showMessage("未知错误:\n" + version);
                }

            }
        }
    }

    Context context;
    private void showMessage(String s) {
        UpdateDialogActivity.showAlreadyLatest(s, AppUtils.getAppContext().getString(UpdateUtils.checkTitleRes));
    }

    private void showUpdateConfirm(int versionCode, boolean isUpdateAvailable, int buttonRes, String releaseNote, PendingIntent updateIntent) {
        String title = AppUtils.getAppContext().getString(UpdateUtils.updateTitleRes);
        String content = (String)context.getText(buttonRes);
        if(releaseNote != null)
            content = content + "\n" + releaseNote;
        boolean isAlreadyDownload = UpdateUtils.isApkDownloaded(versionCode);
        // forceUpdate is always false here, so later, close and back stay available. The isInstall
        // rule matches the event path: true for code 2, and for code 1 only when the apk for
        // versionCode is already stored.
        UpdateDialogActivity.showDialog(isUpdateAvailable ? isAlreadyDownload : true , content, title,false,  updateIntent, new PendingIntentCallback());
        Log.e("showUpdateConfirm", "showUpdateConfirm");
    }

    private static class PendingIntentCallback extends UpdateDialogActivity.UpdateCallback {
        // 点击确定，发送更新意图
        @Override
        public void onConfirm(Parcelable parcelable) {
            // send fires the PendingIntent supplied by the broadcaster. If the cast fails or send
            // throws, for example because the PendingIntent was cancelled, the update is ended
            // through finishUpdate.
            try {
                PendingIntent pintent = (PendingIntent)parcelable;
                pintent.send();
            }
            catch(Exception e) {
                e.printStackTrace();
                UpdateService.finishUpdate();
            }
        }

        @Override
        public void onCancel(Parcelable parcelable) {
            // Cancelling by button or by back only ends the update here. The dialog records the
            // ignore time itself.
            UpdateService.finishUpdate();
        }
    }
}
