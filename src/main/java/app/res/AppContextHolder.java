/*
 * Static holder for one Context; getContext returns null until setContext has run.
 */
package app.res;

import android.content.Context;

public class AppContextHolder {

    private static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }

    public synchronized static Context getContext() {
        return context;
    }
}
