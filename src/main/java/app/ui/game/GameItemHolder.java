/*
 * Renders one downloadable game row and picks the download button's label, colours and background
 * from download progress, a previously downloaded file and the installed package. bind first
 * forwards onStatusChanged with this holder, then fills the name, version and button.
 * refreshDownloadButton lets callers redo only the button, and matchesPackage lets them find the
 * holder showing a given package. Clicks and status events pass through to the listener set by the
 * adapter and are dropped when none is set.
 */
package app.ui.game;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.game_archive.tool.app.App;
import com.game_archive.tool.base.helper.download.VSDownloadFileBean;
import com.lion.tool.ynbs.R;

import app.base.data.game.bean.GameBean;
import app.base.helper.download.DownloadFileHelper;
import app.base.helper.download.GameDownloadManager;
import app.base.utils.PackageUtils;
import app.base.widget.recycler.BaseHolder;
import app.callback.game.GameItemListener;
import app.manager.core.InstallCheckHelper;

/**
 * 游戏item视图
 */
public class GameItemHolder extends BaseHolder<GameBean> implements GameItemListener {

    public View itemView;
    /**
     * 事件监听
     */
    public GameItemListener listener;

    public GameItemHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        this.itemView = itemView;
    }

    public void setListener(GameItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void bind(GameBean data, int position) {
        super.bind(data, position);
        // This is reported before bindContent runs, so at that moment the views still show
        // whatever this holder displayed before.
        onStatusChanged(item, this);
        // 绑定内容
        bindContent();
    }

    /**
     * 绑定内容
     */
    private void bindContent() {
        // 游戏名称
        TextView nameView = itemView.findViewById(R.id.fragment_game_item_name);
        nameView.setText(item.name);
        // 游戏版本
        TextView version = itemView.findViewById(R.id.fragment_game_item_version);
        version.setText(App.getInstance().getString(R.string.text_game_version, item.versionName));
        // 下载按钮
        TextView downloadView = itemView.findViewById(R.id.fragment_game_item_download);
        // The handler reads the item field when tapped, so it reports whichever bean is bound at
        // that moment.
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(item);
            }
        });
        updateDownloadButton(downloadView);
    }

    /**
     * 单独更新下载按钮状态。
     */
    public void refreshDownloadButton() {
        // Looks the button up again and reruns the same decision as bind. It does nothing until an
        // item is bound.
        TextView downloadView = itemView.findViewById(R.id.fragment_game_item_download);
        updateDownloadButton(downloadView);
    }

    private void updateDownloadButton(TextView downloadView) {
        if (item == null) {
            return;
        }
        // Reset to white first because only the installed-and-current branch sets green, and a
        // recycled row would otherwise keep that colour.
        downloadView.setTextColor(App.getInstance().getResources().getColor(R.color.color_common_white));
        // 正在下载
        if (GameDownloadManager.getInstance().isDownloading(item.packageName, item.versionCode)) {
            downloadView.setBackgroundResource(R.drawable.common_gray_btn_selector);
            VSDownloadFileBean downloadFileBean = GameDownloadManager.getInstance().getDownloadingFile(item.packageName);
            // A missing download record counts as zero total, which shows the plain downloading
            // label instead of a percentage.
            long total = downloadFileBean == null ? 0 : downloadFileBean.totalSize;
            long current = downloadFileBean == null ? 0 : downloadFileBean.getDownloadedSize();
            if (total == 0) {
                downloadView.setText(R.string.text_archive_status_downloading);
            } else {
                // Integer percent in long arithmetic, multiplied before dividing. For example, 30
                // of 120 bytes gives 3000 / 120 = 25, shown as 25%.
                String percent = current * 100L / total + "%";
                downloadView.setText(App.getInstance().getString(R.string.text_game_downloading, percent));
            }
        } else {
            // 判断对应的包是否存在
            VSDownloadFileBean downloadedFile = DownloadFileHelper.findDownloadedFile(item.packageName);
            PackageInfo info = PackageUtils.getPackageInfo(item.packageName);
            // 开启检查时，校验已安装的包
            if (InstallCheckHelper.getInstance().isCheckEnabled()) {
                if (info != null &&
                        !InstallCheckHelper.getInstance().isInstalledAppValid(item.packageName, info.applicationInfo)) {
                    info = null;
                }
            }
            // 没安装直接显示下载或安装
            if (info == null) {
                if (downloadedFile == null) {
                    downloadView.setBackgroundResource(R.drawable.drawable_selector_dlg_btn_right);
                    downloadView.setText(R.string.text_archive_status_normal);
                } else {
                    long current = downloadedFile.getDownloadedSize();
                    // A downloaded file offers install only if it is at least the listed version
                    // and holds at least fileSize bytes. Otherwise the normal download label
                    // shows. For example, with version 12 listed, a version 12 file with 50 of 80
                    // bytes stays on download.
                    if (downloadedFile.versionCode >= item.versionCode &&
                            current >= item.fileSize) {
                        downloadView.setBackgroundResource(R.drawable.drawable_selector_dlg_btn_right);
                        downloadView.setText(R.string.text_game_install);
                    } else {
                        downloadView.setBackgroundResource(R.drawable.drawable_selector_dlg_btn_right);
                        downloadView.setText(R.string.text_archive_status_normal);
                    }
                }
            } else {
                // 安装了对应的包，判断对应的版本
                if (info.versionCode >= item.versionCode) {
                    downloadView.setBackgroundResource(R.drawable.common_green_border_selector);
                    downloadView.setTextColor(App.getInstance().getResources().getColor(R.color.color_green));
                    downloadView.setText(R.string.text_game_exist);
                } else {
                    if (downloadedFile == null) {
                        downloadView.setBackgroundResource(R.drawable.drawable_selector_dlg_btn_right);
                        downloadView.setText(R.string.text_game_update);
                    } else {
                        // 显示其它状态
                        long current = downloadedFile.getDownloadedSize();
                        if (downloadedFile.versionCode >= item.versionCode &&
                                current >= item.fileSize) {
                            downloadView.setBackgroundResource(R.drawable.drawable_selector_dlg_btn_right);
                            downloadView.setText(R.string.text_game_install);
                        } else {
                            downloadView.setBackgroundResource(R.drawable.drawable_selector_dlg_btn_right);
                            downloadView.setText(R.string.text_archive_status_normal);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断当前item是否显示的对应的包
     */
    public boolean matchesPackage(String pkg) {
        if (item == null) return false;
        // TextUtils.equals treats two nulls as equal and a single null as different.
        return TextUtils.equals(item.packageName, pkg);
    }

    /**
     * Forwards the event unchanged; with no listener the click does nothing.
     */
    @Override
    public void onDownloadClick(GameBean item) {
        if (listener != null) {
            listener.onDownloadClick(item);
        }
    }

    @Override
    public void onStatusChanged(GameBean item, GameItemHolder holder) {
        if (listener != null) {
            listener.onStatusChanged(item, holder);
        }
    }
}
