/*
 * Caches the views of a priced goods row: name, message, price, original price, activity tags,
 * activity text and image. Each is looked up by id once in the constructor, so binding code can
 * set them directly through the public fields.
 */
package goods;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolio.sitech.R;

import cart.CartViewHolder;

public class GoodsPriceHolder extends CartViewHolder {
    public TextView goodsNameView;
    public TextView goodsPriceView;
    public TextView goodsMsgView;

    public TextView actTagsView;
    public TextView originPriceView;
    public TextView activityView;
    public ImageView goodsImage;

    public GoodsPriceHolder(View itemView) {
        super(itemView);
        // findViewById yields null for an id the layout lacks, so the row layout must contain all
        // seven ids.
        goodsNameView = itemView.findViewById(R.id.goods_name);
        goodsMsgView = itemView.findViewById(R.id.goods_msg);
        goodsPriceView = itemView.findViewById(R.id.goods_price);
        goodsImage = itemView.findViewById(R.id.draw_goods);
        actTagsView = itemView.findViewById(R.id.act_tags);
        originPriceView = itemView.findViewById(R.id.goods_price_origin);
        activityView = itemView.findViewById(R.id.id_tv_activity);
    }
}
