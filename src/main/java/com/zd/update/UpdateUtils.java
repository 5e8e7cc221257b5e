/*
 * Shared helpers for the update flow. It holds resource IDs, a package-named private preferences
 * file recording the last downloaded apk version and size, the apk's location and output stream,
 * and an MD5 check. isApkDownloaded ties these together: it compares the stored version with a
 * requested one and checks that the file exists.
 */
package com.zd.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zd.base.AppUtils;

import res.ResourceIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class UpdateUtils
{
    public static final int notifyTitleRes = ResourceIds.StringIds.notifyTitle;
    public static final int updateAvailableRes = ResourceIds.StringIds.updateAvailable;
    public static final int downloadingRes = ResourceIds.StringIds.downloading;
    public static final int installButtonRes = ResourceIds.StringIds.installButton;
    public static final int downloadButtonRes = ResourceIds.StringIds.downloadButton;
    public static final int versionPrefixRes = ResourceIds.StringIds.versionPrefix;
    public static final int checkFailedRes = ResourceIds.StringIds.checkFailed;
    public static final int checkErrorRes = ResourceIds.StringIds.checkError;
    public static final int unknownErrorRes = ResourceIds.StringIds.unknownError;
    public static final int latestRes = ResourceIds.StringIds.latest;
    /**
     * Both titles resolve to the same dialogTitle string.
     */
    public static final int checkTitleRes = ResourceIds.StringIds.dialogTitle;
    public static final int updateTitleRes = ResourceIds.StringIds.dialogTitle;
    public static final int appNameRes = ResourceIds.StringIds.appName;
    public static final int cancelRes = ResourceIds.StringIds.cancel;

    public static final int updateDialogLayoutRes = ResourceIds.LayoutIds.confirmDialog;
    public static final int contentTextRes = ResourceIds.ViewIds.dialogContent;
    public static final int titleTextRes = ResourceIds.ViewIds.dialogTitle;
    public static final int closeButtonRes = ResourceIds.ViewIds.dialogClose;
    public static final int versionTextStyleRes = ResourceIds.DrawableIds.versionTextStyle;

	
	public static Context getContext()
	{
		return AppUtils.getAppContext();
	}
	
	public static int getLastVersionCode()
	{
		SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt("last_download_apk_version", 0);
	}

	public static int getLastApkSize()
	{
		SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt("last_download_apk_size", 0);
	}

	public static void saveLastDownload(int versionCode, int apkSize)
	{
		SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		// Writes the keys read by getLastVersionCode and getLastApkSize. A stored version of 0
		// reads as nothing downloaded.
		prefs.edit().putInt("last_download_apk_version", versionCode).commit();
		prefs.edit().putInt("last_download_apk_size", apkSize).commit();
	}

	/**
	 * On API 11 and later the apk lives in the internal files directory, matching what
	 * openApkOutput writes. Older releases use a .update_apk folder under the external files
	 * directory, which mkdirs creates if missing.
	 */
	public static File getApkFile()
	{
		File dir = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			dir = getContext().getFilesDir();
		}
		else
		{
			dir = new File( getContext().getExternalFilesDir(null), ".update_apk");
		}
		dir.mkdirs();
		return new File(dir, "update.apk");
	}

	public static OutputStream openApkOutput(File out) throws FileNotFoundException
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// This branch ignores out and writes "update.apk" in the internal files directory, the
			// same file getApkFile returns on these releases. The two names must stay in step.
			return getContext().openFileOutput("update.apk", Context.MODE_PRIVATE);
		}
		else
		{
			return new FileOutputStream(out);
		}
	}

	public static boolean isApkDownloaded(int versionCode)
	{
		int lastVersion = getLastVersionCode();
		// Example: a stored 0 gives false whatever is asked. A stored 42 with a request for 42
		// gives true only if the apk file exists, and a request for 43 gives false.
		if(lastVersion != 0 && lastVersion == versionCode)
		{
			File apk = getApkFile();
			return apk != null && apk.exists();
		}
		
		return false;
		
	}


	public static String computeMd5(File f)
	{
		// Returns null for a null path, a directory or a missing file, and also for any read or
		// digest error.
		if (f == null || !f.isFile())
		{
			return null;
		}

		MessageDigest messagedigest = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(f);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				messagedigest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Signum 1 reads the digest as a positive number and %032x pads leading zeros, so the
		// result is always 32 lowercase hex characters.
		return String.format("%032x", new BigInteger(1, messagedigest.digest()));
	}
}
