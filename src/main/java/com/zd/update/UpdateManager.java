/*
 * Entry point for update checks. Both start methods lazily create one shared UpdateEventListener
 * before launching a check. release unregisters it and clears the field, so the next start
 * registers a fresh listener.
 */
package com.zd.update;

import com.zd.base.AppUtils;

public class UpdateManager {


    public final static boolean enabled = true;

    public static UpdateListener listener = null;

    /**
     * 启动自动检查更新
     */
    public static void startAutoCheck()
    {
        // Repeated starts reuse the existing listener, so each event is handled once.
        if(listener == null)
            listener = new UpdateEventListener(AppUtils.getAppContext());
        UpdateLauncher.startCheck(UpdateLauncher.CheckType.AUTO_CHECK);

    }

    /**
     * 启动手动检查更新
     */
    public static void startUserCheck()
    {
        if(listener == null)
            listener = new UpdateEventListener(AppUtils.getAppContext());

        UpdateLauncher.startCheck(UpdateLauncher.CheckType.USER_TRIGGER);
    }

    public static void release()
    {
        if(listener != null)
        {
            listener.unregister();
            listener = null;
        }
    }

    public interface UpdateListener {
        public void unregister();
    }
}
