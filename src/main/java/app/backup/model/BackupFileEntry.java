/*
 * A plain holder built through create that pairs a File path with a StorageFile, which may be
 * null.
 */
package app.backup.model;

import app.storage.file.StorageFile;

import java.io.File;

/**
 * 一个要备份的文件，有storageFile时通过它读取
 */
public class BackupFileEntry {

    public File file;
    public StorageFile storageFile;

    public static BackupFileEntry create(File file, StorageFile storageFile) {
        BackupFileEntry entry = new BackupFileEntry();
        entry.file = file;
        entry.storageFile = storageFile;
        return entry;
    }
}
