/*
 * Holds the four strategies and the version fields a check fills in. UpdateTaskBuilder sets the
 * strategies, and execute starts the chain by sending a CHECK intent under a wake lock.
 */
package com.zd.update.updater;

import android.content.Context;

import java.io.Serializable;

/**
 * 一次更新：所用的各策略，以及版本配置里读到的新版本信息（随意图在 UpdateService 的各步之间传递）
 */
public class UpdateTask implements Serializable {

    /**
     * Package-private: only the builder sets these, and UpdateService reads them.
     */
    VersionCheckStrategy versionCheck;
    ConfirmationStrategy downloadConfirmation;
    DownloadStrategy download;
    ConfirmationStrategy installConfirmation;

    public int versionCode;
    public String releaseNote;
    public boolean forceUpdate;
    public String apkUrl;
    public String md5;

    /**
     * The builder checks nothing, so all four strategies must be set before execute, or the first
     * step that needs a missing one throws.
     */
    public static class UpdateTaskBuilder {
        private final Context context;
        private final UpdateTask task = new UpdateTask();

        public UpdateTaskBuilder(Context context) {
            this.context = context;
        }

        public UpdateTaskBuilder setVersionCheckStrategy(VersionCheckStrategy strategy) {
            task.versionCheck = strategy;
            return this;
        }

        public UpdateTaskBuilder setDownloadConfirmation(ConfirmationStrategy strategy) {
            task.downloadConfirmation = strategy;
            return this;
        }

        public UpdateTaskBuilder setDownloadStrategy(DownloadStrategy strategy) {
            task.download = strategy;
            return this;
        }

        public UpdateTaskBuilder setInstallConfirmation(ConfirmationStrategy strategy) {
            task.installConfirmation = strategy;
            return this;
        }

        /**
         * A second execute while an update is running is ignored by UpdateService.check.
         */
        public void execute() {
            UpdateService.sendWakefulWork(context, UpdateService.intent(context, UpdateService.ACTION_CHECK, task));
        }
    }
}
