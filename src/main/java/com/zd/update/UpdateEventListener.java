/*
 * Turns update-check results posted on the EventBus into dialogs. The constructor registers the
 * instance and unregister removes it. onEventMainThread receives each UpdateResultEvent on the
 * main thread and maps its result code to either an update prompt or a notice, both shown through
 * UpdateDialogActivity. The nested callback decides what confirming or cancelling the prompt does
 * with the event's Intent.
 */
package com.zd.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.Log;

import com.zd.base.AppUtils;
import com.zd.update.updater.UpdateService;
import com.zd.update.wakeful.WakefulIntentService;

import de.greenrobot.event.EventBus;

public class UpdateEventListener implements UpdateManager.UpdateListener {

    public UpdateEventListener(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Codes 1 and 2 lead to the prompt. Code 3 shows the check-failed text, 0 the latest text, and
     * any other value an unknown-error line; each is followed by the version string.
     */
    public void onEventMainThread(UpdateResultEvent event) {
        Log.e("UpdateEventListener", "onEventMainThread");
        int resultCode = event.resultCode;
        boolean isUpdateAvailable = resultCode == 1;
        boolean isUpdateDownloaded = resultCode == 2;
        int versionCode  = event.versionCode;
        if(isUpdateAvailable ||  isUpdateDownloaded) {
            // 有新版本， 或者新版本已下载
            int buttonRes = isUpdateAvailable ? UpdateUtils.installButtonRes:UpdateUtils.downloadButtonRes;
            showUpdateConfirm(versionCode, isUpdateAvailable, buttonRes, event.releaseNote,event.updateIntent, event.forceUpdate);
        }
        else
        {
            // 无新版本或检查失败
            String version = this.context.getString(UpdateUtils.versionPrefixRes);
            // If the package lookup fails, the message carries only the prefix, without the
            // version name.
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


    Context context;

    private void showMessage(String s) {
        UpdateDialogActivity.showAlreadyLatest(s, AppUtils.getAppContext().getString(UpdateUtils.checkTitleRes));
    }

    private void showUpdateConfirm(int versionCode, boolean isUpdateAvailable, int buttonRes, String releaseNote, Intent updateIntent, boolean forceUpdate) {
        String title = AppUtils.getAppContext().getString(UpdateUtils.updateTitleRes);
        String content = (String)context.getText(buttonRes);
        if(releaseNote != null)
            content = content + "\n" + releaseNote;
        boolean isAlreadyDownload = UpdateUtils.isApkDownloaded(versionCode);
        // isInstall example: code 2 always passes true. Code 1 passes true only when UpdateUtils
        // finds an apk already stored for versionCode. When true, the dialog relabels confirm as
        // install and hides the Wi-Fi warning.
        UpdateDialogActivity.showDialog(isUpdateAvailable ? isAlreadyDownload : true , content, title,forceUpdate,  updateIntent, new IntentConfirmCallback());
        Log.e("showUpdateConfirm", "showUpdateConfirm");
    }

    private static class IntentConfirmCallback extends UpdateDialogActivity.UpdateCallback {
        // 点击确定，把更新意图交给后台服务执行
        @Override
        public void onConfirm(Parcelable parcelable) {
            // Any failure, including the cast when the parcelable is not an Intent, ends the
            // update through UpdateService.finishUpdate, the same step that cancelling takes.
            try {
                WakefulIntentService.sendWakefulWork(AppUtils.getAppContext(), (Intent)parcelable);
            }
            catch(Exception e) {
                e.printStackTrace();
                UpdateService.finishUpdate();
            }
        }

        @Override
        public void onCancel(Parcelable parcelable) {
            UpdateService.finishUpdate();
        }
    }

    public static final class UpdateResultEvent {
        public int resultCode;// 更新结果
        public int versionCode;// 新的版本号
        public String releaseNote;// 更新提示文字
        public Intent updateIntent;// 安装等操作的意图
        /**
         * The constructor sets only resultCode; the sender assigns the rest, and forceUpdate stays
         * false unless set.
         */
        public boolean forceUpdate = false;// 是否强制更新，不能取消

        public UpdateResultEvent(int resultCode) {
            this.resultCode = resultCode;
        }
    }
}
