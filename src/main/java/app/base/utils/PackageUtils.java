/*
 * Thin wrappers over PackageManager that look up an installed package's info and pick its icon,
 * falling back to the system default activity icon when no info is given.
 */
package app.base.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.game_archive.tool.app.App;

public class PackageUtils {

    /**
     * 没有安装时返回null
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            // Flag 0 asks only for the basic package fields.
            return App.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Drawable getIcon(PackageInfo info) {
        PackageManager pm = App.getInstance().getPackageManager();
        return info == null ? pm.getDefaultActivityIcon() : info.applicationInfo.loadIcon(pm);
    }
}
