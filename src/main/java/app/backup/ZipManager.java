/*
 * Looks up one package's backup configuration in the bundled backup_config.json map and reports
 * the outcome through a TaskListener. The asset is parsed again on every call. An unreadable
 * asset, bad JSON or a package with no entry all end in onFailure. A match yields a new BackupJob
 * for the package, its config and a null second config.
 */
package app.backup;

import com.game_archive.tool.app.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.backup.model.BackupConfig;
import app.backup.model.BackupJob;
import app.task.TaskListener;

import java.io.InputStreamReader;
import java.util.Map;

/**
 * 读取assets/backup_config.json中各个包的备份配置
 */
public class ZipManager {

    private static final ZipManager instance = new ZipManager();

    public static ZipManager getInstance() {
        return instance;
    }

    public void zipPackage(String packageName, TaskListener listener) {
        BackupConfig config = null;
        // Try-with-resources closes the asset reader even when parsing throws, and the catch
        // leaves config null so the failure branch runs.
        try (InputStreamReader reader = new InputStreamReader(App.getInstance().getAssets().open("backup_config.json"))) {
            Map<String, BackupConfig> configs = new Gson().fromJson(reader, new TypeToken<Map<String, BackupConfig>>() {}.getType());
            config = configs.get(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (config == null) {
            listener.onFailure();
        } else {
            listener.onSuccess(new BackupJob(packageName), config, null);
        }
    }
}
