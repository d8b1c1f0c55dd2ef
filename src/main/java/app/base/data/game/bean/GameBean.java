/*
 * A game entry that Gson fills from the bundled game list; selected marks the single chosen row.
 */
package app.base.data.game.bean;

/**
 * 游戏目录中的一个游戏
 */
public class GameBean {

    public String name;
    public String packageName;
    public String versionName;
    public int versionCode;
    public long fileSize;
    public boolean selected;
}
