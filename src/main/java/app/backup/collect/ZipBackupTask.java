/*
 * Gathers backup paths through GameServiceConnector rather than reading them directly, then has
 * the same connector write the zip. zipSelectedData formats the app-data patterns into absolute
 * paths under external storage and passes the document patterns as given. It asks the connector to
 * collect each set and passes every returned path to zipFile. A null collection result ends the
 * run through finishZip with failure.
 */
package app.backup.collect;

import android.os.Environment;
import android.text.TextUtils;

import com.game_archive.tool.app.App;

import app.backup.model.BackupConfig;
import app.base.helper.Logger;
import app.sdk.client.GameServiceConnector;
import app.task.TaskCallback;
import app.ui.CacheDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZipBackupTask {

    public final static String TAG = ZipBackupTask.class.getSimpleName();

    /**
     * Formats each pattern with the package name. When baseDir is non-empty, the result is
     * resolved to an absolute path under baseDir; with an empty or null baseDir the formatted
     * pattern is returned unchanged. An empty pattern list gives an empty array.
     */
    public static String[] buildPaths(String packageName, List<String> patterns, String baseDir) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(baseDir)) {
            for (String s : patterns) {
                File f = new File(baseDir, String.format(String.format(s, packageName)));
                result.add(f.getAbsolutePath());
            }
        } else {
            for (String s : patterns) {
                result.add(String.format(String.format(s, packageName)));
            }
        }
        return result.toArray(new String[0]);
    }

    public static void zipSelectedData(String currentPkg, BackupConfig config, TaskCallback callback) {
        List<String> allPaths = new ArrayList<>();
        Logger.log(TAG, "collectAndZipData");
        Logger.log(TAG, "collectAndZipData", config.appData.includePaths);
        // App data is collected only when include patterns exist; excludes alone never trigger a
        // collect call.
        if (!config.appData.includePaths.isEmpty()) {
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String[] includePathsFmt = buildPaths(currentPkg, config.appData.includePaths, externalStoragePath);
            String[] excludePathsFmt = buildPaths(currentPkg, config.appData.excludePaths, externalStoragePath);
            String[] collectData = GameServiceConnector.getIns().collect(currentPkg, true, includePathsFmt, excludePathsFmt);
            Logger.log(TAG, "collectAndZipData", collectData);
            if (collectData == null) {
                BackupCollector.finishZip(false, null, callback);
                return;
            }
            allPaths.addAll(Arrays.asList(collectData));
        }
        Logger.log(TAG, "collectAndZipData", config.documents.includePaths);
        if (!config.documents.includePaths.isEmpty()) {
            String[] includePathsFmt = buildPaths(currentPkg, config.documents.includePaths, "");
            String[] excludePathsFmt = buildPaths(currentPkg, config.documents.excludePaths, "");
            String[] collectDoc = GameServiceConnector.getIns().collect(currentPkg, false, includePathsFmt, excludePathsFmt);
            if (collectDoc == null) {
                BackupCollector.finishZip(false, null, callback);
                return;
            }
            allPaths.addAll(Arrays.asList(collectDoc));
        }
        // Unlike BackupCollector, this uses getDir(..., true) for the target, and the file is
        // named by the current time in milliseconds.
        File zipTmpFile = new File(CacheDirs.getDir(App.getInstance(), true), System.currentTimeMillis() + ".zip");
        boolean success = GameServiceConnector.getIns().zipFile(currentPkg, true, zipTmpFile.getAbsolutePath(), allPaths.toArray(new String[]{}));
        BackupCollector.finishZip(success, zipTmpFile, callback);
    }
}
