/*
 * Starts one update check. It records the check type in UpdateService, then assembles an
 * UpdateTask from a version check, a download confirmation, a download strategy and an install
 * confirmation, and executes it.
 */
package com.zd.update;

import android.os.Build;

import com.zd.update.updater.ConfirmationStrategy;
import com.zd.update.updater.DownloadStrategy;
import com.zd.update.updater.InternalConfirmationStrategy;
import com.zd.update.updater.InternalHttpDownloadStrategy;
import com.zd.update.updater.NDToyVersionCheckStrategy;
import com.zd.update.updater.SimpleHttpDownloadStrategy;
import com.zd.update.updater.SimpleHttpVersionCheckStrategy;
import com.zd.update.updater.UpdateService;
import com.zd.update.updater.UpdateTask;
import com.zd.update.updater.VersionCheckStrategy;

public class UpdateLauncher {
	/**
	 * The check type travels as its ordinal, so reordering CheckType changes the values seen by
	 * UpdateService and NDToyVersionCheckStrategy. setCheckType runs before execute so the value
	 * is stored before the task starts.
	 */
	public static void startCheck(CheckType checkType){
        UpdateService.setCheckType(checkType.ordinal());

		new UpdateTask.UpdateTaskBuilder(UpdateUtils.getContext())
				.setVersionCheckStrategy(createNdToyVersionCheck(checkType))
				.setDownloadConfirmation(createInternalConfirmation())
				.setDownloadStrategy(createDownloadStrategy())
				.setInstallConfirmation(createFallbackConfirmation())
				.execute();
	}

	private static VersionCheckStrategy createNdToyVersionCheck(CheckType checkType) {
			return new NDToyVersionCheckStrategy(checkType.ordinal());
	}

	private static VersionCheckStrategy createHttpVersionCheck() {
		return new SimpleHttpVersionCheckStrategy(UpdateUrls.getConfigUrl());
	}

	private static ConfirmationStrategy createInternalConfirmation() {
		return new InternalConfirmationStrategy();
	}

	private static DownloadStrategy createDownloadStrategy() {
		// API 11 and later use InternalHttpDownloadStrategy; older releases get
		// SimpleHttpDownloadStrategy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new InternalHttpDownloadStrategy();
		}
		return new SimpleHttpDownloadStrategy();
	}


	public static enum CheckType {
		AUTO_CHECK, USER_TRIGGER
	}

	private static String getStringById(int messageid) {
		return UpdateUtils.getContext().getString(messageid);
	}

	/**
	 * A separate InternalConfirmationStrategy instance from the one used for download
	 * confirmation.
	 */
	private static ConfirmationStrategy createFallbackConfirmation() {
		return new InternalConfirmationStrategy();
	}


}
