/*
 * A generic adapter over a public list. onCreateViewHolder inflates the layout a subclass picks
 * for each view type and hands the view to that subclass's createViewHolder. onBindViewHolder
 * passes the item at the given position to the holder. Callers change list directly and must
 * notify the adapter themselves.
 */
package app.base.widget.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：加载getLayoutResId的布局，交给createViewHolder，再绑定对应位置的数据
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseHolder<T>> {

    public final List<T> list = new ArrayList<>();

    public abstract BaseHolder<T> createViewHolder(View itemView, int viewType);

    public abstract int getLayoutResId(Context context, int viewType);

    @Override
    public BaseHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot false lets RecyclerView add the view itself while the view still takes the
        // parent's layout params.
        View itemView = LayoutInflater.from(context).inflate(getLayoutResId(context, viewType), parent, false);
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
