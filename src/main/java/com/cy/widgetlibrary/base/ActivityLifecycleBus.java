/*
 * Callers must report create and destroy in pairs, because each created activity stays referenced
 * in the list until onActivityDestroyed removes it. Resume and stop are only logged, and the list
 * is kept in creation order.
 */
package com.cy.widgetlibrary.base;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, in the order they were created, and logs their lifecycle.
 * BaseFragmentActivity reports to it.
 */
public class ActivityLifecycleBus {
    private static final String TAG = "ActivityLifecycleBus";
    private static final ActivityLifecycleBus INSTANCE = new ActivityLifecycleBus();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityLifecycleBus getInstance() {
        return INSTANCE;
    }

    public void onActivityCreated(Activity activity) {
        activities.add(activity);
        Log.d(TAG, activity.getClass().getSimpleName() + " created, " + activities.size() + " alive");
    }

    public void onActivityResumed(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + " resumed");
    }

    public void onActivityStopped(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + " stopped");
    }

    public void onActivityDestroyed(Activity activity) {
        // Removal matches by equals. An activity that was never added leaves the list unchanged,
        // and only the log line appears.
        activities.remove(activity);
        Log.d(TAG, activity.getClass().getSimpleName() + " destroyed, " + activities.size() + " alive");
    }
}
