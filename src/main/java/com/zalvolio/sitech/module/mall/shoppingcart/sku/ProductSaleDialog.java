/*
 * Bottom-sheet dialog that lets the user pick one promotion for a cart item, or no promotion, and
 * reports the choice through OnSubmitListener. The one-argument constructor inflates the layout
 * and wires the radio group. bindSkus then adds one radio button per promotion of the SKU, plus a
 * final no-promotion button, and installs the submit handler. The radio group listener keeps
 * selectedPromotion in step with the checked button, and the submit handler reads that field.
 */
package com.zalvolio.sitech.module.mall.shoppingcart.sku;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.firebase.database.annotations.NotNull;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.CartDataBean.ItemsBean.PromotionInfoBean;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;

import java.util.List;

/**
 * Description  选择优惠策略对话框
 */
public class ProductSaleDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the item id, promotion id and promotion type as strings; when no promotion is
     * chosen, both the id and the type arrive as "-1".
     */
    public interface OnSubmitListener {
        void onSubmit(String itemId, String promotionId, String type);
    }

    private ImageView ivDismiss;
    private Button submitButton;
    private RadioGroup saleGroup;
    private Context context;

    /**
     * Promotion behind the checked radio button. It is null until a button is checked, and null
     * again when the no-promotion button is checked, because that button's tag is an Integer.
     */
    private PromotionInfoBean selectedPromotion;

    /**
     * Builds the dialog with the bottom-sheet style, then inflates and wires its views through
     * initView.
     */
    public ProductSaleDialog(@NonNull Context context) {
        this(context, R.style.CommonBottomDialogStyle);
        initView();
    }


    public ProductSaleDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void initView() {
        setContentView(R.layout.dialog_product_sale);
        ivDismiss = findViewById(R.id.iv_dismiss);
        submitButton = findViewById(R.id.btn_submit);
        saleGroup = findViewById(R.id.rg_sale);
        ivDismiss.setOnClickListener(this);
        saleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Walks the group's children to find the one whose id matches checkedId, so that
                // the tag of the exact checked button is read.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        // Only a PromotionInfoBean tag counts as a promotion; the no-promotion
                        // button carries -1 and so clears the selection.
                        if (group.getChildAt(i).getTag() != null
                                && group.getChildAt(i).getTag() instanceof PromotionInfoBean) {
                            selectedPromotion = (PromotionInfoBean) group.getChildAt(i).getTag();
                        } else {
                            selectedPromotion = null;
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Anchors the window to the bottom of the screen at full width and content height; it runs
     * from onCreate, after the window exists.
     */
    private void initWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    /**
     * Creates a radio button with the shared check drawable and the given tag, and appends it to
     * the group in call order. It returns the button so the caller can check it.
     */
    private RadioButton createRadioButton(String text, Object tag) {
        RadioButton radioButton = new RadioButton(context);
        radioButton.setPadding(40, 15, 0, 15);
        radioButton.setButtonDrawable(R.drawable.selector_check);
        radioButton.setText(text);
        radioButton.setTag(tag);
        saleGroup.addView(radioButton);
        return radioButton;
    }

    public void bindSkus(final SkuWrapper bundle, @NotNull final OnSubmitListener listener) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults sent when nothing is selected: promotion id "-1", and type -1, which
                // String.valueOf turns into "-1".
                String promotionId = "-1";
                int type = -1;
                if (selectedPromotion != null) {
                    promotionId = selectedPromotion.getPromotionId();
                    type = selectedPromotion.getType();
                }

                listener.onSubmit(String.valueOf(bundle.getSku().getItemId()), promotionId, String.valueOf(type));
            }
        });

        // Records whether the item's applied promotion matched a listed one; if none matched, the
        // no-promotion button is checked instead.
        boolean hasApplied = false;
        for (int i = 0; i < bundle.getSku().getPromotionInfos().size(); i++) {
            List<PromotionInfoBean> promotionInfoBeanList = bundle.getSku().getPromotionInfos();
            PromotionInfoBean applied = bundle.getItems().getAppliedPromotionInfos();
            RadioButton radio = createRadioButton(promotionInfoBeanList.get(i).getName(), promotionInfoBeanList.get(i));
            radio.setTag(promotionInfoBeanList.get(i));
            // Matching is by promotion id, not by object. For example, an applied id "P2" among
            // "P1" and "P2" checks the second button. setChecked fires the group listener, which
            // sets selectedPromotion.
            if (applied != null && applied.getPromotionId().equals(promotionInfoBeanList.get(i).getPromotionId())) {
                radio.setChecked(true);
                hasApplied = true;
            }
        }
        // 这个是 不优惠的按钮
        RadioButton ignore = createRadioButton("不参加优惠", -1);
        if (!hasApplied) {
            ignore.setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dismiss:
                dismiss();
                break;
            default:
                break;
        }
    }

}
