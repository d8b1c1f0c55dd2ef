/*
 * One row of the backup file list, holding a display name, an icon and a selection flag that is
 * changed through its accessors.
 */
package app.model.file;

import android.graphics.Bitmap;

/**
 * 文件列表中的一个文件
 */
public class FileItem {

    public String name;
    public Bitmap icon;
    private boolean selected;

    public FileItem(String name, Bitmap icon) {
        this.name = name;
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
