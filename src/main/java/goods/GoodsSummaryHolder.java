package goods;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolio.sitech.R;

import cart.CartViewHolder;

/**
 * A summary row with name, image, message, count and tip. It sets no listeners, and callers fill
 * the public fields directly.
 */
public class GoodsSummaryHolder extends CartViewHolder {
    public TextView goodsNameView;
    public ImageView goodsImage;
    public TextView goodsMsgView;
    public TextView goodsNumView;
    public TextView goodsTipView;

    public GoodsSummaryHolder(View itemView) {
        super(itemView);
        goodsNameView = (TextView) itemView.findViewById(R.id.goods_name);
        goodsImage = (ImageView) itemView.findViewById(R.id.draw_goods);
        goodsMsgView = (TextView) itemView.findViewById(R.id.goods_msg);
        goodsNumView = (TextView) itemView.findViewById(R.id.goods_num);
        goodsTipView = (TextView) itemView.findViewById(R.id.goods_tip);
    }
}
