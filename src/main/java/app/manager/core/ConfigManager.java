/*
 * Exposes boolean settings stored in a private SharedPreferences file. getConfig wraps the
 * preferences in a new Config on every call, so reads always see the latest stored value. Writers
 * go through the public preferences field. Unset keys default to showing icons, with every other
 * option off.
 */
package app.manager.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.game_archive.tool.app.App;

/**
 * 设置，保存在SharedPreferences里，默认值在代码中
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return new Config(App.getInstance().getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE));
    }

    public static class Config {

        public static final String PREFS_NAME = "config";
        public static final String KEY_SHOW_ICON = "show_icon";
        public static final String KEY_SAF = "saf";
        public static final String KEY_SCOPED_STORAGE = "scoped_storage";
        public static final String KEY_INSTALL_CHECK = "install_check";

        /**
         * Public so callers can edit values directly, as the test does with putBoolean and commit.
         */
        public final SharedPreferences preferences;

        public Config(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public boolean isShowIcon() {
            return preferences.getBoolean(KEY_SHOW_ICON, true);
        }

        public boolean isSafEnabled() {
            return preferences.getBoolean(KEY_SAF, false);
        }

        public boolean isScopedStorage() {
            return preferences.getBoolean(KEY_SCOPED_STORAGE, false);
        }

        public boolean isInstallCheck() {
            return preferences.getBoolean(KEY_INSTALL_CHECK, false);
        }
    }
}
