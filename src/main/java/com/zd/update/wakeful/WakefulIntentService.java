/*
 * Keeps the CPU awake from the moment work is sent until doWakefulWork returns, by holding one
 * partial wake lock across the service start and the work.
 */
package com.zd.update.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 持唤醒锁执行后台任务的 IntentService：sendWakefulWork 取锁并启动服务，任务做完后放锁
 */
public abstract class WakefulIntentService extends IntentService {

    /**
     * One lock for the whole process, shared by all subclasses and created lazily under the class
     * lock.
     */
    private static PowerManager.WakeLock lock;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zd:update");
        }
        return lock;
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        // Acquired before startService, so the device cannot sleep before the service runs; wake
        // locks count references by default, so each send adds one hold.
        getLock(context).acquire();
        context.startService(intent);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock l = getLock(this);
            if (l.isHeld())
                l.release();
        }
    }
}
