package goods;

import android.view.View;

import com.zalvolio.sitech.R;

import cart.CartViewHolder;

/**
 * Title row above the invalid goods; its select text picks the valid goods.
 */
public class InvalidTitleHolder extends CartViewHolder {
    public View selectValidView;

    public InvalidTitleHolder(View itemView) {
        super(itemView);
        selectValidView = itemView.findViewById(R.id.select_valid);
    }
}
