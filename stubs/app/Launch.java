package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;
import com.game_archive.tool.app.App;
import com.lion.tool.ynbs.R;
import com.normal_archive.app.sdk.provider.GameProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.base.data.game.bean.GameBean;
import app.base.widget.recycler.BaseRecyclerAdapter;
import app.manager.core.ConfigManager.Config;
import app.manager.core.ConfigManager;
import app.storage.StoragePathManager;
import app.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the Android host, the host's part only: installs the sample game with its archive SDK
 * provider in Robolectric's package manager, writes the game's saves, registers the two stand-in
 * providers, starts MainActivity and prints what its lists show. Settings come from -Dshow_icon,
 * -Dsaf, -Dscoped_storage, -Dinstall_check; -Dpick=PKG taps a game in the picker and
 * -Ddownload=PKG,PKG taps download buttons, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static final String GAME = "com.sample.game";

    /**
     * Writes the sample game's saves under external storage, under its scoped-storage root and in
     * its data folder; installs it and registers the providers.
     */
    public static void setUpHost() throws Exception {
        App app = App.getInstance();
        String[] roots = {Environment.getExternalStorageDirectory().getPath(), StoragePathManager.getInstance().getPackageRoot(GAME)};
        for (String root : roots) {
            write(root + "/Android/data/" + GAME + "/files/save1.dat", "level 3");
            write(root + "/Android/data/" + GAME + "/files/cache/tmp.dat", "cache");
            write(root + "/Android/obb/" + GAME + "/main.obb", "obb data");
        }
        write(app.getDataDir() + "/saves/slot1.sav", "slot 1");
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = "1.0";
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        ProviderInfo provider = new ProviderInfo();
        provider.name = GameProvider.class.getName();
        provider.packageName = GAME;
        provider.authority = GAME + ".archive";
        provider.applicationInfo = info.applicationInfo;
        info.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(info);
        ExternalStorageProvider.register();
        Robolectric.buildContentProvider(GameProvider.class).create(provider);
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * Lets background work and the main thread run until the condition holds or the time is up.
     */
    public static void runUntil(BooleanSupplier condition, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launch() throws Exception {
        setUpHost();
        SharedPreferences.Editor editor = ConfigManager.getInstance().getConfig().preferences.edit();
        for (String key : new String[]{Config.KEY_SHOW_ICON, Config.KEY_SAF, Config.KEY_SCOPED_STORAGE, Config.KEY_INSTALL_CHECK}) {
            if (System.getProperty(key) != null) {
                editor.putBoolean(key, Boolean.parseBoolean(System.getProperty(key)));
            }
        }
        editor.commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        print(activity);
        for (String pkg : System.getProperty("pick", "").split(",")) {
            tap(activity, R.id.main_games, activity.gameAdapter, pkg, 0);
        }
        for (String pkg : System.getProperty("download", "").split(",")) {
            tap(activity, R.id.main_downloads, activity.downloadAdapter, pkg, R.id.fragment_game_item_download);
        }
    }

    private static void tap(MainActivity activity, int listId, BaseRecyclerAdapter<GameBean> adapter, String pkg, int viewId) throws Exception {
        for (int i = 0; i < adapter.list.size(); i++) {
            if (adapter.list.get(i).packageName.equals(pkg)) {
                View item = ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(i).itemView;
                System.out.println("-- tap " + pkg);
                (viewId == 0 ? item : item.findViewById(viewId)).performClick();
                runUntil(() -> false, 100);
                print(activity);
                runUntil(() -> false, 3000);
                print(activity);
            }
        }
    }

    private static void print(MainActivity activity) {
        String[] titles = {"Games to back up", "Games to download", "Files"};
        int[] ids = {R.id.main_games, R.id.main_downloads, R.id.main_files};
        for (int i = 0; i < ids.length; i++) {
            System.out.println("== " + titles[i]);
            RecyclerView list = activity.findViewById(ids[i]);
            for (int j = 0; j < list.getChildCount(); j++) {
                System.out.println("   " + describe(list.getChildAt(j)));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started);
        }
    }

    private static String describe(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        if (view.getId() == R.id.layout_file_select || view.getId() == R.id.layout_game_choice_choice) {
            return view.isSelected() ? "[x] " : "[ ] ";
        }
        if (view instanceof ImageView) {
            return view.getVisibility() == View.VISIBLE && ((ImageView) view).getDrawable() != null ? "<icon> " : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
