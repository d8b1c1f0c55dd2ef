/*
 * Tracks the game currently chosen for backup and resolves where its files live. currentPackage is
 * volatile, so a backup on another thread sees the choice made on the main thread. getBasePath
 * reads the scoped storage setting on every call and switches between a per-package folder in app
 * storage and shared external storage.
 */
package app.storage;

import android.os.Environment;

import com.game_archive.tool.app.App;

import app.backup.ScopedStorage;

import java.io.File;

/**
 * 当前游戏和它的存档路径
 */
public class StoragePathManager {

    private static final StoragePathManager instance = new StoragePathManager();

    private volatile String currentPackage;

    public static StoragePathManager getInstance() {
        return instance;
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    public void setCurrentPackage(String packageName) {
        currentPackage = packageName;
    }

    /**
     * 游戏自己的目录，代表它的sdcard
     */
    public String getPackageRoot(String packageName) {
        // For package p, this is p under the app's external files directory.
        return new File(App.getInstance().getExternalFilesDir(null), packageName).getAbsolutePath();
    }

    /**
     * 分区存储时是游戏自己的目录，否则是外部存储
     */
    public String getBasePath(String packageName) {
        if (ScopedStorage.isEnabled()) {
            return getPackageRoot(packageName);
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
