/*
 * Publishes the running Application in a static field as soon as it is created.
 */
package com.game_archive.tool.base.app;

import android.app.Application;

/**
 * 保存全局的Application
 */
public class BaseApplication extends Application {

    public static BaseApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
