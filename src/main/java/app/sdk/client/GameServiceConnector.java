/*
 * Forwards archive operations (collecting paths, zipping files, asking whether a game is active,
 * exiting it) to a remote NormalArchiveFunction binder held per game package, while implementing
 * the same stub itself. Each operation first calls ensureConnected, which tries a content-provider
 * call into the game package, then starts an activity there, then polls briefly. A game counts as
 * reachable only once setLinkFunction has stored its binder in clients. Remote calls pass this
 * app's package name as the first argument, and any exception becomes a null or false result.
 */
package app.sdk.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.game_archive.tool.app.App;
import com.game_archive.tool.base.app.BaseApplication;
import com.game_archive.tool.provider.GameProvider;

import app.archive.function.NormalArchiveFunction;
import app.base.helper.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有真实接口的调用都在这里再次封装着。
 */
public class GameServiceConnector extends NormalArchiveFunction.Stub {

    public final static String TAG = GameServiceConnector.class.getSimpleName();

    /**
     * 当前类的实例对象
     */
    public volatile static GameServiceConnector instance = null;

    /**
     * 客户端和绑定关系
     */
    public final Map<String, NormalArchiveFunction> clients = Collections.synchronizedMap(new HashMap<>());

    /**
     * 尝试连接
     *
     * @param packageName 游戏包名
     */
    private void ensureConnected(final String packageName) {
        if (isClientBinderAlive(packageName)) {
            return;
        }

        try {
            // First attempt: find the provider class in the game package and call it with this
            // app's package name in the extras, then check whether a binder was registered
            // meanwhile. A missing package or provider throws, and control falls through to the
            // activity attempt.
            ComponentName componentName = new ComponentName(packageName, "com.normal_archive.app.sdk.provider.GameProvider");
            ProviderInfo providerInfo = BaseApplication.application.getPackageManager().getProviderInfo(componentName, 0);
            if (providerInfo != null) {
                Uri uri = new Uri.Builder().scheme("content").authority(providerInfo.authority).build();
                Bundle bundle = new Bundle();
                GameProvider.putPackageName(bundle, BaseApplication.application.getPackageName());
                BaseApplication.application.getContentResolver().call(uri, "method_link_new", null, bundle);
                if (isClientBinderAlive(packageName)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Second attempt: launch an activity in the game package with the same extras.
            // NEW_TASK is needed because the call is made from the application context, not an
            // activity.
            Intent intent = new Intent();
            intent.setClassName(packageName, "com.normal_archive.app.sdk.EmptyActivity");
            Bundle bundle = new Bundle();
            GameProvider.putPackageName(bundle, BaseApplication.application.getPackageName());
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.application.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        retryConnect(packageName, 2);
    }

    /**
     * Polls recursively and blocks the caller. With retryTimes 2 it checks, sleeps 500 ms, checks,
     * sleeps 500 ms, then returns at 0. Up to about one second passes, and the state after the
     * last sleep is left to the caller's lookup.
     */
    private void retryConnect(String packageName, int retryTimes) {
        if (retryTimes <= 0) {
            return;
        }

        if (isClientBinderAlive(packageName)) {
            return;
        }

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }


        retryConnect(packageName, retryTimes - 1);
    }

    /**
     * 获取对应的实例对象
     */
    public static GameServiceConnector getIns() {
        if (instance == null) {
            synchronized (GameServiceConnector.class) {
                if (instance == null) {
                    instance = new GameServiceConnector();
                }
            }
        }
        return instance;
    }

    @Override
    public String[] collect(String pkg, boolean external, String[] includeDir, String[] exceptDir) {
        try {
            ensureConnected(pkg);
            // If no binder was registered, get returns null and the resulting exception is caught,
            // so the result is null.
            return clients.get(pkg).collect(App.getInstance().getPackageName(), external, includeDir, exceptDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void exitGame(String packageName) {
        try {
            Logger.log(TAG, "exitGame", packageName);
            ensureConnected(packageName);
            clients.get(packageName).exitGame(App.getInstance().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户端的binder是否存活
     */
    public boolean isClientBinderAlive(String pkg) {
        // Any exception while asking the binder counts as not alive.
        try {
            NormalArchiveFunction client = clients.get(pkg);
            if (client != null &&
                client.asBinder() != null &&
                client.asBinder().isBinderAlive()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean isGameActive(String packageName) {
        try {
            Logger.log(TAG, "isGameActive", packageName);
            ensureConnected(packageName);
            return clients.get(packageName).isGameActive(App.getInstance().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setLinkFunction(final String packageName, final NormalArchiveFunction function) {
        try {
            Logger.log(TAG, "setLinkFunction", packageName, function);
            // The death recipient is registered before the binder is stored, so a game process
            // that goes away drops its entry. If linking throws, for example on an already dead
            // binder, the catch removes the entry.
            function.asBinder().linkToDeath(new IBinder.DeathRecipient() {

                @Override
                public void binderDied() {
                    function.asBinder().unlinkToDeath(this, 0);
                    clients.remove(packageName);
                }
            }, 0);
            clients.put(packageName, function);
        } catch (Exception e) {
            e.printStackTrace();
            clients.remove(packageName);
        }
    }

    @Override
    public boolean zipFile(String packageName, boolean external, String sourcePath, String[] targetPaths) {
        try {
            ensureConnected(packageName);
            // Unlike the other operations, failures here are swallowed without printing and yield
            // false.
            return clients.get(packageName).zipFile(App.getInstance().getPackageName(), external, sourcePath, targetPaths);
        } catch (Exception e) {
        }
        return false;
    }

}
