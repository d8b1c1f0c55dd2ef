/*
 * Adapter for game rows with download buttons. It creates a GameItemHolder per row and hands each
 * one the shared GameItemListener.
 */
package app.ui.game;

import android.content.Context;
import android.view.View;

import com.lion.tool.ynbs.R;

import app.base.data.game.bean.GameBean;
import app.base.widget.recycler.BaseHolder;
import app.base.widget.recycler.BaseRecyclerAdapter;
import app.callback.game.GameItemListener;

/**
 * 游戏列表
 */
public class GameFragmentAdapter extends BaseRecyclerAdapter<GameBean> {

    /**
     * Passed to holders only when they are created, so setItemListener must be called before the
     * first layout to reach every row.
     */
    public GameItemListener itemListener;

    @Override
    public BaseHolder<GameBean> createViewHolder(View itemView, int viewType) {
        GameItemHolder holder = new GameItemHolder(itemView, this);
        holder.setListener(itemListener);
        return holder;
    }

    public void setItemListener(GameItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getLayoutResId(Context context, int viewType) {
        return R.layout.fragment_game_item;
    }

}
