// Stand-in for RefreshRecyclerView's BaseViewHolder (cn.lemon:RefreshRecyclerView is not served on Maven Central): a row inflated from a layout that binds one item.
package cn.lemon.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        onInitializeView();
    }

    /** Finds the row's views; called once from the constructor. */
    public void onInitializeView() {
    }

    public void setData(T data) {
    }

    public void onItemViewClick(T data) {
    }

    public <V extends View> V findViewById(int id) {
        return itemView.findViewById(id);
    }
}
