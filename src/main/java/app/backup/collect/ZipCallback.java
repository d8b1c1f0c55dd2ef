/*
 * Listens for the ZipManager result for one package. A failure is reported through finishZip.
 * Success schedules a ZipCallbackTask on UiExecutor with config, ignoring job and otherConfig; the
 * package, callback and context are kept for that task.
 */
package app.backup.collect;

import android.content.Context;

import app.backup.model.BackupConfig;
import app.backup.model.BackupJob;
import app.task.TaskCallback;
import app.task.TaskListener;
import app.ui.exec.UiExecutor;

/**
 * 备份文件列表回调
 * 收集所有需要备份的文件，然后压缩
 */
public class ZipCallback implements TaskListener {

    public final String packageName;
    public final TaskCallback callback;
    public final Context ctx;

    public ZipCallback(String packageName, TaskCallback callback, Context ctx) {
        this.packageName = packageName;
        this.callback = callback;
        this.ctx = ctx;
    }

    @Override
    public void onFailure() {
        BackupCollector.finishZip(false, null, callback);
    }

    @Override
    public void onSuccess(BackupJob job, BackupConfig config, BackupConfig otherConfig) {
        UiExecutor.getInstance().execute(new ZipCallbackTask(this, config));
    }

}
