/*
 * Decides whether an installed game counts as valid when the install check setting is on. It asks
 * PackageManager for a provider component with a fixed class name inside that package.
 */
package app.manager.core;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.game_archive.tool.app.App;

/**
 * 安装检查：已安装的游戏要带有存档SDK的provider才算有效
 */
public class InstallCheckHelper {

    private static final InstallCheckHelper instance = new InstallCheckHelper();

    public static InstallCheckHelper getInstance() {
        return instance;
    }

    public boolean isCheckEnabled() {
        return ConfigManager.getInstance().getConfig().isInstallCheck();
    }

    public boolean isInstalledAppValid(String packageName, ApplicationInfo info) {
        try {
            ComponentName provider = new ComponentName(packageName, "com.normal_archive.app.sdk.provider.GameProvider");
            // A missing component throws NameNotFoundException, which becomes false; a provider
            // that is found gives true.
            return App.getInstance().getPackageManager().getProviderInfo(provider, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
