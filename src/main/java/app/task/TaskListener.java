/*
 * The result of a config lookup: either failure, or a job with its main config and an optional
 * second one.
 */
package app.task;

import app.backup.model.BackupConfig;
import app.backup.model.BackupJob;

public interface TaskListener {

    void onFailure();

    void onSuccess(BackupJob job, BackupConfig config, BackupConfig otherConfig);
}
