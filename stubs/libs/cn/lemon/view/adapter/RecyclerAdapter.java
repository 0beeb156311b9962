// Stand-in for RefreshRecyclerView's RecyclerAdapter (cn.lemon:RefreshRecyclerView is not served on Maven Central): a list of items shown by BaseViewHolders.
package cn.lemon.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    protected final Context context;
    /**
     * Nothing here fills this list, so there are never rows. The library's adapter adds items with
     * add and addAll.
     */
    private final List<T> data = new ArrayList<>();

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder<T> onCreateBaseViewHolder(ViewGroup parent, int viewType);

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        T item = data.get(position);
        holder.setData(item);
        holder.itemView.setOnClickListener(v -> holder.onItemViewClick(item));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
