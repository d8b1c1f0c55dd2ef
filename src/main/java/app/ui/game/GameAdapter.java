/*
 * Shows game entries (name, icon, package, version) in a list and reports taps on unselected
 * entries to a GameSelectListener by package name. The adapter copies its listener into each
 * holder when the holder is created. Every bind looks up the row's views again and rebuilds its
 * text, icon, selection mark and click handler from the bound GameBean.
 */
package app.ui.game;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.game_archive.tool.app.App;
import com.lion.tool.ynbs.R;

import app.base.data.game.bean.GameBean;
import app.base.utils.PackageUtils;
import app.base.widget.recycler.BaseHolder;
import app.base.widget.recycler.BaseRecyclerAdapter;

/**
 * 游戏列表
 */
public class GameAdapter extends BaseRecyclerAdapter<GameBean> {

    /**
     * Read only when holders are created, so it must be set before the list first lays out.
     * Holders that already exist keep the listener they were given.
     */
    public GameSelectListener listener;

    @Override
    public BaseHolder<GameBean> createViewHolder(View itemView, int viewType) {
        GameHolder holder = new GameHolder(itemView, this);
        holder.setListener(listener);
        return holder;
    }

    public void setListener(GameSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutResId(Context context, int viewType) {
        return R.layout.layout_game_item;
    }

    /**
     * 游戏列表项
     */
    public class GameHolder extends BaseHolder<GameBean> {

        public View itemView;
        /**
         * 事件监听
         */
        public GameSelectListener listener;

        public GameHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            this.itemView = itemView;
        }

        public void setListener(GameSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void bind(GameBean data, int position) {
            super.bind(data, position);
            // 显示游戏名称
            TextView nameView = itemView.findViewById(R.id.layout_game_choice_name);
            nameView.setText(item.name);
            // 显示图标
            ImageView iconView = itemView.findViewById(R.id.layout_game_choice_icon);
            // The icon is fetched each bind from the package info of item.packageName, not stored
            // in the bean.
            iconView.setImageDrawable(PackageUtils.getIcon(PackageUtils.getPackageInfo(item.packageName)));
            // 显示包名
            TextView pkgView = itemView.findViewById(R.id.layout_game_choice_pkg);
            pkgView.setText(item.packageName);
            // 版本号
            TextView versionView = itemView.findViewById(R.id.layout_game_choice_version);
            versionView.setText(App.getInstance().getString(R.string.text_version, item.versionName));
            // 选中标记
            View selectView = itemView.findViewById(R.id.layout_game_choice_choice);
            selectView.setSelected(item.selected);
            // 点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 是否已经是选中状态了
                    if (item.selected) {
                        item.selected = false;
                        itemView.findViewById(R.id.layout_game_choice_choice).setSelected(false);
                    } else {
                        if (listener != null) {
                            listener.onSelected(item.packageName);
                        }
                    }
                }
            });
        }
    }

    /**
     * 游戏选择事件监听
     */
    public interface GameSelectListener {

        /**
         * 选中了游戏
         */
        void onSelected(String pkg);
    }
}
