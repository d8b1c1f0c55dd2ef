/*
 * The main screen, wiring three lists: installed games to back up, all listed games to download,
 * and the archives produced so far. Selecting a game marks it, records it as the current package
 * and starts a backup, with this activity as the progress callback. A download tap runs a fixed
 * order of checks: already downloading, installed and valid, already downloaded, and otherwise
 * starts a download whose progress refreshes the matching rows kept in holders.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.game_archive.tool.base.helper.download.VSDownloadFileBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lion.tool.ynbs.R;

import app.backup.collect.BackupCollector;
import app.base.data.game.bean.GameBean;
import app.base.helper.download.DownloadFileHelper;
import app.base.helper.download.GameDownloadManager;
import app.base.utils.PackageUtils;
import app.callback.game.GameItemListener;
import app.manager.core.InstallCheckHelper;
import app.model.file.FileItem;
import app.storage.StoragePathManager;
import app.task.TaskCallback;
import app.ui.file.FileAdapter;
import app.ui.game.GameAdapter;
import app.ui.game.GameFragmentAdapter;
import app.ui.game.GameItemHolder;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页：可备份的游戏、可下载的游戏和备份出的文件
 */
public class MainActivity extends Activity implements GameAdapter.GameSelectListener, GameItemListener, TaskCallback {

    public final GameAdapter gameAdapter = new GameAdapter();
    public final GameFragmentAdapter downloadAdapter = new GameFragmentAdapter();
    public final FileAdapter fileAdapter = new FileAdapter();
    /**
     * 显示下载状态的列表项
     */
    private final Set<GameItemHolder> holders = new HashSet<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The list starts empty, so a games.json that fails to open or parse still leaves the
        // screen with empty lists.
        List<GameBean> games = new ArrayList<>();
        try (InputStreamReader reader = new InputStreamReader(getAssets().open("games.json"))) {
            games = new Gson().fromJson(reader, new TypeToken<List<GameBean>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 可备份的只有已安装的游戏
        for (GameBean game : games) {
            if (PackageUtils.getPackageInfo(game.packageName) != null) {
                gameAdapter.list.add(game);
            }
        }
        // The download list shows every game, installed or not.
        downloadAdapter.list.addAll(games);
        gameAdapter.setListener(this);
        downloadAdapter.setItemListener(this);
        setUpList(R.id.main_games, gameAdapter);
        setUpList(R.id.main_downloads, downloadAdapter);
        setUpList(R.id.main_files, fileAdapter);
    }

    private void setUpList(int id, RecyclerView.Adapter adapter) {
        RecyclerView view = findViewById(id);
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setAdapter(adapter);
    }

    @Override
    public void onSelected(String pkg) {
        for (GameBean game : gameAdapter.list) {
            // Only the matching package stays selected, so at most one row is marked.
            game.selected = game.packageName.equals(pkg);
        }
        gameAdapter.notifyDataSetChanged();
        // Set before the backup starts, because the backup acts on the current package.
        StoragePathManager.getInstance().setCurrentPackage(pkg);
        BackupCollector.zipExternalData(this, this);
    }

    @Override
    public void showProgress(String message) {
        progressDialog = ProgressDialog.show(this, null, message);
    }

    @Override
    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFinished(File file) {
        fileAdapter.list.add(new FileItem(file.getName(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_file)));
        // Notifying only the new last position avoids rebinding the existing rows.
        fileAdapter.notifyItemInserted(fileAdapter.list.size() - 1);
    }

    /**
     * 下载或更新时开始下载，已下载完时安装，已安装或下载中时不处理
     */
    @Override
    public void onDownloadClick(final GameBean item) {
        // When this version is already downloading, a second tap does nothing.
        if (GameDownloadManager.getInstance().isDownloading(item.packageName, item.versionCode)) {
            return;
        }
        PackageInfo info = PackageUtils.getPackageInfo(item.packageName);
        InstallCheckHelper checkHelper = InstallCheckHelper.getInstance();
        // Example: with version 5 installed and version 4 listed, this returns when the check is
        // off or the provider exists; with the check on and no provider, it falls through to
        // install or download.
        if (info != null && info.versionCode >= item.versionCode &&
                (!checkHelper.isCheckEnabled() || checkHelper.isInstalledAppValid(item.packageName, info.applicationInfo))) {
            return;
        }
        VSDownloadFileBean downloaded = DownloadFileHelper.findDownloadedFile(item.packageName);
        // An installer counts as complete when its version is at least the listed one and its file
        // is at least fileSize long; for example, 30 MB of a 50 MB game goes on to download.
        if (downloaded != null && downloaded.versionCode >= item.versionCode && downloaded.getDownloadedSize() >= item.fileSize) {
            // Shares the file through FileProvider under authority <package>.files and grants read
            // access so the installer can open it.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".files", downloaded.file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            return;
        }
        GameDownloadManager.getInstance().download(item, new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread through App.post, and only rows showing this package
                // refresh.
                for (GameItemHolder holder : holders) {
                    if (holder.matchesPackage(item.packageName)) {
                        holder.refreshDownloadButton();
                    }
                }
            }
        });
    }

    @Override
    public void onStatusChanged(GameBean item, GameItemHolder holder) {
        // A set, so rebinding the same holder adds it only once.
        holders.add(holder);
    }
}
