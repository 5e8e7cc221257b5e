/*
 * Fetches task.apkUrl over a URLConnection and streams it into the apk file. open and copy are
 * package-level so that the version check reuses them.
 */
package com.zd.update.updater;

import android.content.Context;

import com.zd.update.UpdateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 用 HTTP 把安装包下载到 UpdateUtils.getApkFile()
 */
public class SimpleHttpDownloadStrategy implements DownloadStrategy {

    @Override
    public File download(Context context, UpdateTask task) throws Exception {
        File apk = UpdateUtils.getApkFile();
        InputStream in = open(task.apkUrl);
        OutputStream out = openOutput(apk);
        // Both streams are closed whether or not the copy throws, and the exception then reaches
        // UpdateService.
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
        return apk;
    }

    /**
     * Subclasses override this to change the destination; the base FileOutputStream replaces any
     * existing file.
     */
    protected OutputStream openOutput(File apk) throws IOException {
        return new FileOutputStream(apk);
    }

    static InputStream open(String url) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        // Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn.getInputStream();
    }

    /**
     * Copies in 8 KB chunks until read returns -1, and leaves closing the streams to the caller.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1)
            out.write(buffer, 0, len);
    }
}
