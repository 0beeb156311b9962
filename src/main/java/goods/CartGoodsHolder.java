/*
 * Holds the views of a cart goods row. The constructor looks up the row's name, price, message,
 * quantity stepper, activity, image, checkbox and stock tip views by id. It then routes clicks on
 * the whole row, the minus and plus views, the message and the activity view to this holder's
 * onClick. Subclasses must provide refreshState.
 */
package goods;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.mall.shoppingcart.sku.ProductSaleDialog;
import com.zalvolio.sitech.module.mall.shoppingcart.sku.ProductSkuDialog;

import cart.CartViewHolder;

public abstract class CartGoodsHolder extends CartViewHolder implements View.OnClickListener {
    public TextView goodsNameView;
    public TextView goodsPriceView;
    public TextView goodsMsgView;

    public TextView numView;
    public TextView addView;
    public TextView reduceView;

    public TextView activityView;
    public ImageView goodsImage;
    public CheckBox checkBox;
    public View checkboxFrame;

    public View numberView;
    public TextView stockTipView;

    private ProductSkuDialog skuDialog;
    private ProductSaleDialog saleDialog;

    /**
     * chekbox_id is passed to the superclass unchanged, while this constructor finds its own
     * checkbox by a fixed id.
     */
    public CartGoodsHolder(View itemView, int chekbox_id) {
        super(itemView, chekbox_id);
        goodsNameView = itemView.findViewById(R.id.goods_name);
        goodsPriceView = itemView.findViewById(R.id.goods_price);
        reduceView = itemView.findViewById(R.id.tv_reduce);
        numView = itemView.findViewById(R.id.tv_num);
        addView = itemView.findViewById(R.id.tv_add);
        addView = itemView.findViewById(R.id.tv_add);
        goodsMsgView = itemView.findViewById(R.id.goods_msg);
        activityView = itemView.findViewById(R.id.goods_activity);
        goodsImage = itemView.findViewById(R.id.draw_goods);
        // This checkbox id comes from the IM module's resources, unlike the other ids here.
        checkBox = itemView.findViewById(com.zalvolio.im.R.id.checkbox);
        checkboxFrame = itemView.findViewById(R.id.checkbox_frame);
        numberView = itemView.findViewById(R.id.view_number);
        stockTipView = itemView.findViewById(R.id.goods_stock_tip);

        // The checkbox takes neither focus nor clicks, so a tap on it falls through to the row,
        // whose click listener is this holder.
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setClickable(false);

        itemView.setOnClickListener(this);
        reduceView.setOnClickListener(this);
        addView.setOnClickListener(this);
        goodsMsgView.setOnClickListener(this);
        activityView.setOnClickListener(this);
    }

    private void showSaleDialog(Context context) {
        if (saleDialog == null) {
            saleDialog = new ProductSaleDialog(context);
        }
        saleDialog.show();
    }

    private void showSkuDialog(Context context) {
        if (skuDialog == null) {
            skuDialog = new ProductSkuDialog(context);
        }
        skuDialog.show();
    }


    public abstract void refreshState();

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
