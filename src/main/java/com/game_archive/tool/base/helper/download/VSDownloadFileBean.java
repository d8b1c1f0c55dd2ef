/*
 * Describes one installer file with its version and expected size. The downloaded size is read
 * live from disk, so it grows during a download and is 0 before the file exists.
 */
package com.game_archive.tool.base.helper.download;

import java.io.File;

/**
 * 一个下载中或已下载的安装包
 */
public class VSDownloadFileBean {

    public File file;
    public int versionCode;
    public long totalSize;

    public VSDownloadFileBean(File file, int versionCode, long totalSize) {
        this.file = file;
        this.versionCode = versionCode;
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return file.length();
    }
}
