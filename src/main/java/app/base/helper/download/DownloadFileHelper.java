/*
 * Names and finds downloaded installers in the app's external download directory. getFile builds a
 * name from the package and version code. findDownloadedFile scans the directory for names of that
 * shape and parses the version between the prefix and the suffix.
 */
package app.base.helper.download;

import com.game_archive.tool.app.App;
import com.game_archive.tool.base.helper.download.VSDownloadFileBean;

import java.io.File;

/**
 * 下载目录中的安装包，文件名是"包名_版本号.apk"
 */
public class DownloadFileHelper {

    public static final String SUFFIX = ".apk";

    public static File getDir() {
        File dir = App.getInstance().getExternalFilesDir("download");
        // The directory is created on demand, so later writes and listings find it.
        dir.mkdirs();
        return dir;
    }

    public static File getFile(String packageName, int versionCode) {
        return new File(getDir(), packageName + "_" + versionCode + SUFFIX);
    }

    /**
     * 找到该包版本最高的安装包，没有时返回null
     */
    public static VSDownloadFileBean findDownloadedFile(String packageName) {
        VSDownloadFileBean found = null;
        String prefix = packageName + "_";
        for (File file : getDir().listFiles()) {
            String name = file.getName();
            if (!name.startsWith(prefix) || !name.endsWith(SUFFIX)) {
                continue;
            }
            try {
                // For package a.b, the name a.b_42.apk yields 42, while a.b_x.apk fails to parse
                // and is skipped.
                int versionCode = Integer.parseInt(name.substring(prefix.length(), name.length() - SUFFIX.length()));
                // Keeps the highest version; on a tie, the file listed first stays.
                if (found == null || versionCode > found.versionCode) {
                    found = new VSDownloadFileBean(file, versionCode, file.length());
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return found;
    }
}
