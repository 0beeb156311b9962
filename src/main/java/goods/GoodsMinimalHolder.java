/*
 * Minimal holder that only hands its row view to the cart holder base.
 */
package goods;

import android.view.View;

import cart.CartViewHolder;

public class GoodsMinimalHolder extends CartViewHolder {
    public GoodsMinimalHolder(View itemView) {
        super(itemView);
    }
}
