/*
 * Holds the include and exclude path lists for one package, split into app data paths (data, obb
 * and general) and document paths; Gson fills the public fields from JSON.
 */
package app.backup.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个包的备份配置，路径用%s代表包名
 */
public class BackupConfig {

    /**
     * Gson builds the object through its no-argument constructor, so a section missing from the
     * JSON stays an empty object rather than null.
     */
    public AppData appData = new AppData();
    public Documents documents = new Documents();

    public static class AppData {
        public List<String> includeDataPaths = new ArrayList<>();
        public List<String> excludeDataPaths = new ArrayList<>();
        public List<String> includeObbPaths = new ArrayList<>();
        public List<String> excludeObbPaths = new ArrayList<>();
        public List<String> includePaths = new ArrayList<>();
        public List<String> excludePaths = new ArrayList<>();
    }

    public static class Documents {
        public List<String> includePaths = new ArrayList<>();
        public List<String> excludePaths = new ArrayList<>();
    }
}
