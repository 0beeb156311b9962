/*
 * Caches the name, image, message, count and tip views of a summary goods row. They are found by
 * id once at construction, so binders can fill them through the public fields without repeated
 * lookups.
 */
package goods;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolio.sitech.R;

import cart.CartViewHolder;

public class GoodsSummaryHolder extends CartViewHolder {
    public TextView goodsNameView;
    public ImageView goodsImage;
    public TextView goodsMsgView;
    public TextView goodsNumView;
    public TextView goodsTipView;

    public GoodsSummaryHolder(View itemView) {
        super(itemView);
        goodsNameView = itemView.findViewById(R.id.goods_name);
        goodsImage = itemView.findViewById(R.id.draw_goods);
        goodsMsgView = itemView.findViewById(R.id.goods_msg);
        goodsNumView = itemView.findViewById(R.id.goods_num);
        goodsTipView = itemView.findViewById(R.id.goods_tip);
    }
}
