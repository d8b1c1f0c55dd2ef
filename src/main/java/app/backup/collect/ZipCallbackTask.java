/*
 * Runs the chosen backup for the config passed from ZipCallback. With SAF enabled in App, the
 * connector-based ZipBackupTask path is taken; otherwise BackupCollector collects and zips
 * locally.
 */
package app.backup.collect;

import com.game_archive.tool.app.App;

import app.backup.model.BackupConfig;

public class ZipCallbackTask implements Runnable {

    public final BackupConfig config;
    public final ZipCallback owner;

    public ZipCallbackTask(ZipCallback owner, BackupConfig config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public void run() {
        if (App.getInstance().isSafEnabled()) {
            ZipBackupTask.zipSelectedData(owner.packageName, config, owner.callback);
        } else {
            BackupCollector.startBackup(owner.ctx, owner.packageName, config, owner.callback);
        }
    }
}
