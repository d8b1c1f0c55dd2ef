/*
 * Callbacks from download list rows: a tap on a row's download button, and a row being bound to a
 * game.
 */
package app.callback.game;

import app.base.data.game.bean.GameBean;
import app.ui.game.GameItemHolder;

/**
 * 下载列表的事件
 */
public interface GameItemListener {

    void onDownloadClick(GameBean item);

    /**
     * 列表项绑定了游戏，需要跟踪它的下载状态
     */
    void onStatusChanged(GameBean item, GameItemHolder holder);
}
