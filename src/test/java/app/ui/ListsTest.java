package app.ui;

import static app.Launch.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.game_archive.tool.app.App;
import com.lion.tool.ynbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.Launch;
import app.base.data.game.bean.GameBean;
import app.base.widget.recycler.BaseHolder;
import app.base.widget.recycler.BaseRecyclerAdapter;
import app.manager.core.ConfigManager;
import app.model.file.FileItem;
import app.storage.StoragePathManager;
import app.ui.file.FileAdapter;
import app.ui.game.GameAdapter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    public static <T> BaseHolder<T> bind(BaseRecyclerAdapter<T> adapter, T item) {
        adapter.list.add(item);
        BaseHolder<T> holder = adapter.onCreateViewHolder(new FrameLayout(App.getInstance()), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsInstalledGamesAndAPickedGameGivesAnArchive() throws Exception {
        Launch.setUpHost();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, activity.gameAdapter.list.size());
        assertEquals(2, activity.downloadAdapter.list.size());
        ((RecyclerView) activity.findViewById(R.id.main_games)).getChildAt(0).performClick();
        Launch.runUntil(() -> ((RecyclerView) activity.findViewById(R.id.main_files)).getChildCount() > 0, 10000);
        assertTrue(activity.gameAdapter.list.get(0).selected);
        assertEquals(GAME, StoragePathManager.getInstance().getCurrentPackage());
        View file = ((RecyclerView) activity.findViewById(R.id.main_files)).getChildAt(0);
        assertTrue(text(file, R.id.layout_file_name).endsWith(".zip"));
    }

    @Test
    public void fileListBindsNamesHidesIconsByConfigAndTapTogglesTheMark() {
        FileItem item = new FileItem("a.zip", BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_file));
        View view = bind(new FileAdapter(), item).itemView;
        ImageView icon = view.findViewById(R.id.layout_file_icon);
        assertEquals("a.zip", text(view, R.id.layout_file_name));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
        view.performClick();
        assertTrue(item.isSelected());
        assertTrue(view.findViewById(R.id.layout_file_select).isSelected());
        view.performClick();
        assertFalse(item.isSelected());
        ConfigManager.getInstance().getConfig().preferences.edit().putBoolean(ConfigManager.Config.KEY_SHOW_ICON, false).commit();
        view = bind(new FileAdapter(), item).itemView;
        assertEquals(View.GONE, view.findViewById(R.id.layout_file_icon).getVisibility());
    }

    @Test
    public void pickerBindsAGameAndOnlyATapOnAnUnselectedOneReachesTheListener() {
        List<String> picked = new ArrayList<>();
        GameAdapter adapter = new GameAdapter();
        adapter.setListener(picked::add);
        GameBean game = new GameBean();
        game.name = "Sample Game";
        game.packageName = GAME;
        game.versionName = "1.0";
        BaseHolder<GameBean> holder = bind(adapter, game);
        View view = holder.itemView;
        assertEquals("Sample Game", text(view, R.id.layout_game_choice_name));
        assertEquals(GAME, text(view, R.id.layout_game_choice_pkg));
        assertEquals("Version 1.0", text(view, R.id.layout_game_choice_version));
        view.performClick();
        assertEquals(List.of(GAME), picked);
        game.selected = true;
        adapter.onBindViewHolder(holder, 0);
        assertTrue(view.findViewById(R.id.layout_game_choice_choice).isSelected());
        view.performClick();
        assertEquals(1, picked.size());
        assertFalse(game.selected);
        assertFalse(view.findViewById(R.id.layout_game_choice_choice).isSelected());
        view.performClick();
        assertEquals(2, picked.size());
    }
}
