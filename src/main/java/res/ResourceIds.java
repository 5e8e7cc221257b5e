/*
 * Collects the R ids the update code uses into named constants, grouped by resource kind. That
 * code refers to these names, so a renamed resource needs changing only here.
 */
package res;

import com.zd.zhaohuaxishi.R;

/**
 * 更新模块用到的资源 id
 */
public class ResourceIds {

    /**
     * String ids. All of them point at update_ resources except appName, which points at the app's
     * own name string.
     */
    public static class StringIds {
        public static final int notifyTitle = R.string.update_notify_title;
        public static final int updateAvailable = R.string.update_available;
        public static final int downloading = R.string.update_downloading;
        public static final int installButton = R.string.update_install_button;
        public static final int downloadButton = R.string.update_download_button;
        public static final int versionPrefix = R.string.update_version_prefix;
        public static final int checkFailed = R.string.update_check_failed;
        public static final int checkError = R.string.update_check_error;
        public static final int unknownError = R.string.update_unknown_error;
        public static final int latest = R.string.update_latest;
        public static final int dialogTitle = R.string.update_dialog_title;
        public static final int appName = R.string.app_name;
        public static final int cancel = R.string.update_cancel;
    }

    // 对话框布局
    public static class LayoutIds {
        public static final int confirmDialog = R.layout.update_confirm_dialog;
        public static final int latestDialog = R.layout.update_latest_dialog;
    }

    /**
     * View ids, all with the update_ prefix, kept apart from the layout ids because R keeps ids
     * and layouts in separate classes.
     */
    public static class ViewIds {
        public static final int dialogTitle = R.id.update_title;
        public static final int dialogContent = R.id.update_content;
        public static final int dialogConfirm = R.id.update_confirm;
        public static final int dialogLater = R.id.update_later;
        public static final int dialogWifiWarning = R.id.update_wifi_warning;
        public static final int dialogClose = R.id.update_close;
    }

    /**
     * Holds only the drawable used for the version text.
     */
    public static class DrawableIds {
        public static final int versionTextStyle = R.drawable.update_version_text;
    }
}
