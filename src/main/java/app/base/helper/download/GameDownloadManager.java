/*
 * Runs one download per package, each on its own thread, keyed in a concurrent map so callers can
 * ask whether a given package and version is in flight. The bean stored in the map is shared with
 * readers: its file grows as bytes arrive, and totalSize is set once the connection reports a
 * length. Every chunk written, and the final outcome, posts the caller's callback to the main
 * thread.
 */
package app.base.helper.download;

import com.game_archive.tool.app.App;
import com.game_archive.tool.base.helper.download.VSDownloadFileBean;
import com.lion.tool.ynbs.R;

import app.base.data.game.bean.GameBean;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在后台线程下载游戏安装包
 */
public class GameDownloadManager {

    private static final GameDownloadManager instance = new GameDownloadManager();

    /**
     * An entry lives only from the start of a download until its thread ends, whether it succeeds
     * or fails.
     */
    private final Map<String, VSDownloadFileBean> downloading = new ConcurrentHashMap<>();

    public static GameDownloadManager getInstance() {
        return instance;
    }

    public boolean isDownloading(String packageName, int versionCode) {
        VSDownloadFileBean bean = downloading.get(packageName);
        // The version must match too, so a download of another version of the same package counts
        // as not downloading this one.
        return bean != null && bean.versionCode == versionCode;
    }

    public VSDownloadFileBean getDownloadingFile(String packageName) {
        return downloading.get(packageName);
    }

    /**
     * 下载到DownloadFileHelper的目录，每次进度变化和结束时在主线程执行onChanged
     */
    public void download(final GameBean game, final Runnable onChanged) {
        final VSDownloadFileBean bean = new VSDownloadFileBean(DownloadFileHelper.getFile(game.packageName, game.versionCode), game.versionCode, 0);
        // putIfAbsent makes the check and the claim one atomic step, so a second request for a
        // package that is already downloading, of any version, is dropped.
        if (downloading.putIfAbsent(game.packageName, bean) != null) {
            return;
        }
        final String url = App.getInstance().getString(R.string.download_url, game.packageName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    // When the server reports no length, the value -1 is clamped here to 0.
                    bean.totalSize = Math.max(0, connection.getContentLengthLong());
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(bean.file)) {
                        byte[] buf = new byte[64 * 1024];
                        int count;
                        while ((count = in.read(buf)) != -1) {
                            out.write(buf, 0, count);
                            // Posted after every chunk, so with 64 KiB buffers a 1 MiB file posts
                            // at least 16 updates plus the final one.
                            App.getInstance().post(onChanged);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download removes its partial file, so findDownloadedFile will not
                    // pick it up.
                    bean.file.delete();
                }
                // The entry is removed before the final post, so the callback already sees the
                // download as finished.
                downloading.remove(game.packageName);
                App.getInstance().post(onChanged);
            }
        }).start();
    }
}
