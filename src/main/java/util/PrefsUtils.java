/*
 * Thin read-only wrapper over the app's default SharedPreferences.
 */
package util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences (e.g. KEY_LOC_CITY, KEY_LOC_LAT written at start).
 */
public class PrefsUtils {
    public static String getString(Context context, String key, String defValue) {
        // Returns defValue when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
