/*
 * An Application subclass that gives global access. getInstance casts the stored BaseApplication,
 * post hands work to the main thread through a Handler, and isSafEnabled reads the setting fresh
 * each time.
 */
package com.game_archive.tool.app;

import android.os.Handler;
import android.os.Looper;

import com.game_archive.tool.base.app.BaseApplication;

import app.manager.core.ConfigManager;

public class App extends BaseApplication {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static App getInstance() {
        // Valid only after BaseApplication.onCreate has stored the instance; before that it
        // returns null.
        return (App) application;
    }

    /**
     * 在主线程执行
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 是否通过游戏内的存档SDK备份
     */
    public boolean isSafEnabled() {
        return ConfigManager.getInstance().getConfig().isSafEnabled();
    }
}
