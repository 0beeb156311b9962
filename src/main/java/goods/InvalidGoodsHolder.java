/*
 * Holds the views of an invalid-goods row: it caches the name, reason, select, message, checkbox
 * and image views. It also disables the checkbox, listens for clicks on the select view, and lets
 * callers set the reason text together with its colour.
 */
package goods;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;

import cart.CartViewHolder;

public class InvalidGoodsHolder extends CartViewHolder implements View.OnClickListener {
    public TextView goodsNameView;
    public TextView invalidReasonView;
    public TextView selectView;
    public TextView goodsMsgView;
    public CheckBox checkBox;
    public ImageView goodsImage;

    public InvalidGoodsHolder(View itemView) {
        super(itemView);
        goodsNameView = itemView.findViewById(R.id.goods_name);
        selectView = itemView.findViewById(R.id.select);
        invalidReasonView = itemView.findViewById(R.id.invalid_reason);
        goodsMsgView = itemView.findViewById(R.id.goods_msg);
        checkBox = itemView.findViewById(com.zalvolio.im.R.id.checkbox);
        goodsImage = itemView.findViewById(R.id.draw_goods);

        // Being disabled, the checkbox ignores user toggles and is drawn in its disabled style.
        checkBox.setEnabled(false);

        selectView.setOnClickListener(this);
    }

    /**
     * Sets the reason text. Type 0 colours it with C333333 and any other type with color_bg_red,
     * both read from the application instance's resources.
     */
    public void setInvalidReason(String text, int type) {
        invalidReasonView.setText(text);
        if (type == 0) {
            invalidReasonView.setTextColor(XTBaseApplication.getInstance().getResources().getColor(R.color.C333333));
        } else {
            invalidReasonView.setTextColor(XTBaseApplication.getInstance().getResources().getColor(R.color.color_bg_red));
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
