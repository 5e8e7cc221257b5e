/*
 * Keeps the parent's HTTP fetch and copy and changes only the destination, writing to the stream
 * UpdateUtils.openApkOutput gives for the apk file.
 */
package com.zd.update.updater;

import com.zd.update.UpdateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * 下载到应用内部存储（UpdateUtils.openApkOutput）
 */
public class InternalHttpDownloadStrategy extends SimpleHttpDownloadStrategy {
    @Override
    protected OutputStream openOutput(File apk) throws FileNotFoundException {
        return UpdateUtils.openApkOutput(apk);
    }
}
