/*
 * A base RecyclerView holder that keeps its adapter and the item last bound; overrides of bind
 * that rely on item must call this one.
 */
package app.base.widget.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项，item是当前绑定的数据
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {

    public final RecyclerView.Adapter adapter;
    public T item;

    public BaseHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public void bind(T item, int position) {
        this.item = item;
    }
}
