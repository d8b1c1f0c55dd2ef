/*
 * Progress, dismissal and result hooks for a backup run that produces a file.
 */
package app.task;

import java.io.File;

public interface TaskCallback {

    void showProgress(String message);

    void dismiss();

    void onFinished(File file);
}
