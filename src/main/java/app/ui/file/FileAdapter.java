/*
 * Binds FileItem entries into rows of a selectable file list. Tapping a row flips the item's
 * selected flag and the row's check mark in place, without rebinding.
 */
package app.ui.file;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lion.tool.ynbs.R;

import app.base.widget.recycler.BaseHolder;
import app.base.widget.recycler.BaseRecyclerAdapter;
import app.manager.core.ConfigManager;
import app.model.file.FileItem;

/**
 * 文件列表适配器
 */
public class FileAdapter extends BaseRecyclerAdapter<FileItem> {
  
  @Override
  public BaseHolder<FileItem> createViewHolder(View itemView, int viewType) {
    return new FileHolder(itemView, this);
  }
  
  @Override
  public int getLayoutResId(Context context, int viewType) {
    return R.layout.layout_file;
  }
  
  /**
   * Looks up its child views and reads the icon setting once, at construction. A holder therefore
   * keeps the setting it was created with, even if the configuration changes later.
   */
  public class FileHolder extends BaseHolder<FileItem> {
    
    /**
     * 选中标记
     */
    public ImageView selectView;
    /**
     * 图标
     */
    public ImageView iconView;
    /**
     * 文件名称
     */
    public TextView nameView;
    
    /**
     * 是否显示图标
     */
    public boolean iconVisible;
    
    public FileHolder(View itemView, RecyclerView.Adapter adapter) {
      super(itemView, adapter);
      selectView = itemView.findViewById(R.id.layout_file_select);
      iconView = itemView.findViewById(R.id.layout_file_icon);
      nameView = itemView.findViewById(R.id.layout_file_name);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clicks made before any item is bound are ignored.
          if (item == null) return;
          item.setSelected(!item.isSelected());
          selectView.setSelected(item.isSelected());
        }
      });
      // 获取配置查看是否需要显示图标
      iconVisible = ConfigManager.getInstance().getConfig().isShowIcon();
      // GONE removes the icon from the layout so the name can take its space, and bind then never
      // loads the bitmap.
      if (!iconVisible) iconView.setVisibility(View.GONE);
    }
    
    @Override
    public void bind(FileItem fileItem, int position) {
      super.bind(fileItem, position);
      // Selection is reapplied on every bind because a recycled holder still shows the previous
      // item's state.
      selectView.setSelected(fileItem.isSelected());
      nameView.setText(fileItem.name);
      if (iconVisible) iconView.setImageBitmap(fileItem.icon);
    }
    
  }
  
}
