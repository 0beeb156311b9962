/*
 * Cart view holder that only passes its row view to the base holder.
 */
package goods;

import android.view.View;

import cart.CartViewHolder;

public class CartSimpleHolder extends CartViewHolder {
    public CartSimpleHolder(View itemView) {
        super(itemView);
    }
}
