package app.ui;

import static app.Launch.GAME;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.game_archive.tool.app.App;
import com.game_archive.tool.base.helper.download.VSDownloadFileBean;
import com.lion.tool.ynbs.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.Launch;
import app.base.data.game.bean.GameBean;
import app.base.helper.download.DownloadFileHelper;
import app.manager.core.ConfigManager;
import app.ui.game.GameFragmentAdapter;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String PUZZLE = "com.sample.puzzle";

    @Test
    public void downloadsFromTheServerThenHandsTheApkToTheInstaller() throws Exception {
        URL url = new URL(App.getInstance().getString(R.string.download_url, PUZZLE));
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            exchange.sendResponseHeaders(200, 4096);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[2048]);
                out.flush();
                rest.await();
                out.write(new byte[2048]);
            } catch (InterruptedException ignored) {
            }
        });
        server.start();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            RecyclerView list = activity.findViewById(R.id.main_downloads);
            TextView button = list.getChildAt(1).findViewById(R.id.fragment_game_item_download);
            button.performClick();
            Launch.runUntil(() -> button.getText().toString().equals("Downloading 50%"), 10000);
            assertEquals("Downloading 50%", button.getText().toString());
            rest.countDown();
            Launch.runUntil(() -> button.getText().toString().equals("Install"), 10000);
            VSDownloadFileBean file = DownloadFileHelper.findDownloadedFile(PUZZLE);
            assertEquals(4096, file.totalSize);
            assertEquals(21, file.versionCode);
            button.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", intent.getType());
            assertEquals("com.lion.tool.ynbs.files", intent.getData().getAuthority());
        } finally {
            server.stop(0);
        }
    }

    private static String button(String pkg, int versionCode) {
        GameBean game = new GameBean();
        game.packageName = pkg;
        game.versionName = "1";
        game.versionCode = versionCode;
        game.fileSize = 2048;
        return ((TextView) ListsTest.bind(new GameFragmentAdapter(), game).itemView.findViewById(R.id.fragment_game_item_download)).getText().toString();
    }

    @Test
    public void buttonShowsTheStateOfEachGame() throws Exception {
        Launch.setUpHost();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.sample.other";
        other.versionCode = 1;
        other.applicationInfo = new ApplicationInfo();
        shadowOf(App.getInstance().getPackageManager()).installPackage(other);
        assertEquals("Installed", button(GAME, 1));
        assertEquals("Update", button(GAME, 2));
        assertEquals("Download", button(PUZZLE, 21));
        Files.write(DownloadFileHelper.getFile(PUZZLE, 21).toPath(), new byte[2048]);
        assertEquals("Install", button(PUZZLE, 21));
        assertEquals("Installed", button(other.packageName, 1));
        ConfigManager.getInstance().getConfig().preferences.edit().putBoolean(ConfigManager.Config.KEY_INSTALL_CHECK, true).commit();
        assertEquals("Installed", button(GAME, 1));
        assertEquals("Download", button(other.packageName, 1));
    }
}
