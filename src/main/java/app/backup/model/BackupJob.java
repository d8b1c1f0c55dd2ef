/*
 * An immutable record of which package one backup run targets.
 */
package app.backup.model;

/**
 * 一次备份任务
 */
public class BackupJob {

    public final String packageName;

    public BackupJob(String packageName) {
        this.packageName = packageName;
    }
}
