package com.zd.update.updater;

import android.content.Context;

import com.zd.update.UpdateLauncher;
import com.zd.update.UpdateUrls;

import app.cache.IgnoreStore;

/**
 * 读取 UpdateUrls.getConfigUrl() 的版本配置；自动检查时，用户点“以后再说”后一天内不再提示（强制更新除外）
 */
public class NDToyVersionCheckStrategy extends SimpleHttpVersionCheckStrategy {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    static final long IGNORE_PERIOD = 24 * 60 * 60 * 1000L;

    private final int checkType;

    public NDToyVersionCheckStrategy(int checkType) {
        super(UpdateUrls.getConfigUrl());
        this.checkType = checkType;
    }

    @Override
    public boolean check(Context context, UpdateTask task) throws Exception {
        // super.check runs first, so the config is always fetched and the task filled; for
        // example, an auto check three hours after ignoring gives 10,800,000 < 86,400,000 and
        // returns false unless forceUpdate.
        return super.check(context, task) && (checkType != UpdateLauncher.CheckType.AUTO_CHECK.ordinal()
                || task.forceUpdate || System.currentTimeMillis() - IgnoreStore.getIgnoreTime() >= IGNORE_PERIOD);
    }
}
