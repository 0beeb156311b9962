/*
 * Base for binding one item model K into a view holder V, keeping the owning adapter for
 * subclasses.
 */
package widget.holder;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemBinder<T extends RecyclerView.Adapter, V extends BaseViewHolder, K> {
	private final T adapter;

	public ItemBinder(T adapter) {
		this.adapter = adapter;
	}

	public T getAdapter() {
		return adapter;
	}

	public abstract void bind(V holder, K itemModel, int position, boolean selected);
}
