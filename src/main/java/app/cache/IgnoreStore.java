/*
 * Stores the time in the default shared preferences. commit writes synchronously, and a read
 * before any write gives 0.
 */
package app.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zd.base.AppUtils;

/**
 * 用户在更新对话框点“以后再说”的时间
 */
public class IgnoreStore {

    private static final String KEY_IGNORE_TIME = "update_ignore_time";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext());
    }

    public static void setIgnoreTime(long time) {
        prefs().edit().putLong(KEY_IGNORE_TIME, time).commit();
    }

    public static long getIgnoreTime() {
        return prefs().getLong(KEY_IGNORE_TIME, 0L);
    }
}
