/*
 * Plain holder that passes its row view to the cart base holder.
 */
package goods;

import android.view.View;

import cart.CartViewHolder;

public class GoodsHolder extends CartViewHolder {
    public GoodsHolder(View itemView) {
        super(itemView);
    }
}
