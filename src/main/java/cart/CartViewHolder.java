package cart;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of the cart list rows.
 */
public abstract class CartViewHolder extends RecyclerView.ViewHolder {

    /** Id of the row's check box, or 0 for rows without one. */
    protected final int checkboxId;

    public CartViewHolder(View itemView) {
        this(itemView, 0);
    }

    public CartViewHolder(View itemView, int checkboxId) {
        super(itemView);
        this.checkboxId = checkboxId;
    }
}
