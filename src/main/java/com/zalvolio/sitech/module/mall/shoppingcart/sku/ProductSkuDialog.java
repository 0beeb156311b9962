/*
 * Bottom-sheet dialog for choosing a product's SKU by its sale properties, checking that SKU's
 * stock, and updating the cart item with it. showSkus fills the header from the current cart SKU
 * and builds one WrapLayout row per sale property, preselecting the value that matches the current
 * SKU. Each row's tag holds "propertyId:valueId". A click joins the row tags with "_" to find a
 * matching SKU in goods. queryStock then asks the server for stock, and StockCallback with
 * StockSuccessTask writes back selectedSku and the submit state. Submit sends selectedSku to
 * CartApi.updateCartItem and, on result code 200, posts a cart refresh event.
 */
package com.zalvolio.sitech.module.mall.shoppingcart.sku;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.bumptech.glide.Glide;
import com.gcssloop.widget.RCImageView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.CartDataBean;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.GoodsHttpWarpper;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.HotInCartBean;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;
import com.zalvolio.sitech.module.mall.shoppingcart.MallEvent;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.WrapLayout;
import com.zalvolio.sitech.view.ProgressDialogManager;

import app.api.CartApi;

import cartutil.CartSkuUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.http.HttpResult;

import org.greenrobot.eventbus.EventBus;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

/**
 * Description  选择商品规格对话框
 */
public class ProductSkuDialog extends Dialog implements View.OnClickListener {
    private TextView priceView;
    /**
     * Package-private, like selectedSku and setSubmitEnabled, so that StockSuccessTask can write
     * the stock text and the chosen SKU.
     */
    TextView quantityView;
    private TextView infoView;
    private Button submitButton;
    private ImageView closeView;
    private RCImageView logoView;
    private LinearLayout propContainer;

    private Context context;
    /**
     * SKU that the submit button sends. It is set by selectSkuByProp, or by StockSuccessTask once
     * the server reports it in stock. While it is null, submit only closes the dialog.
     */
    CartDataBean.ItemsBean.SkusBean selectedSku;
    private SkuWrapper skuWrapper;
    private GoodsHttpWarpper goods;
    /**
     * Rows in the order they were added, which is the sale-property order; their tags are joined
     * in this order to form the SKU key.
     */
    private List<WrapLayout> propLayouts = new ArrayList<>();
    // 记录各个选项组里 选中的子选项的index
    HashMap<Integer, Integer> selectedPropIndexes = new HashMap<>();

    /**
     * Delegates to the two-argument constructor, which runs initView.
     */
    public ProductSkuDialog(@NonNull Context context) {
        this(context, R.style.CommonBottomDialogStyle);
    }


    public ProductSkuDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    /**
     * Uses the server's "message" only when the response has no "data" field or "data" is a
     * string. Otherwise, or when that message is empty, it falls back to the generic network error
     * text.
     */
    private void showError(HttpResult httpResult) {
        String info = "";
        if (!httpResult.getResponseJson().has("data")
                || httpResult.getResponseJson().opt("data") instanceof String) {
            info = httpResult.getResponseJson().optString("message");
        }

        if (StringUtils.isEmpty(info)) {
            info = XTBaseApplication.getInstance().getString(R.string.network_error1);
        }
        ToastUtils.showText(context, info);
    }

    /**
     * Sends the cart item's id and its existing pcount with the newly selected SKU number, so the
     * item keeps its quantity while changing SKU. Both callbacks switch to the UI thread before
     * touching the loading dialog or the views.
     */
    private void addToCart() {
        ProgressDialogManager.getInstance().showLoading(context);
        String itemId = String.valueOf(skuWrapper.getSku().getItemId());
        int pcount = skuWrapper.getSku().getPcount();
        CartApi.updateCartItem(itemId,
                selectedSku.getSkuNo(),
                pcount, new ResultCallback() {
                    @Override
                    public void onFailure(final Object failObj) {
                        super.onFailure(failObj);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogManager.getInstance().dismiss();
                                ToastUtils.showText(context, context.getString(R.string.network_error1));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogManager.getInstance().dismiss();
                                HttpResult httpResult = (HttpResult) result;
                                // Only result code 200 counts as success; any other code goes to
                                // showError with the response body.
                                if (httpResult.getCode() == 200) {
                                    // 发送刷新购物车的event
                                    EventBus.getDefault().post(new MallEvent().refreshCartEvent());
                                    dismiss();
                                } else {
                                    showError(httpResult);
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Copies the identifying fields of the first SKU whose propVal equals the key into a new
     * SkusBean, then checks its stock. If no SKU matches, the previous selection stays and its
     * stock is queried again.
     */
    private void selectSkuByProp(String propVal) {
        for (int i = 0; i < goods.getData().getSkuList().size(); i++) {
            if (goods.getData().getSkuList().get(i).getPropVal().equals(propVal)) {
                selectedSku = new CartDataBean.ItemsBean.SkusBean();
                selectedSku.setItemId(goods.getData().getSkuList().get(i).getItemId());
                selectedSku.setSpuNo(goods.getData().getSkuList().get(i).getSpuNo());
                selectedSku.setSkuId(goods.getData().getSkuList().get(i).getSkuId());
                selectedSku.setSkuNo(goods.getData().getSkuList().get(i).getSkuNo());
                selectedSku.setPcount(goods.getData().getSkuList().get(i).getPcount());
                break;
            }
        }

        CartDataBean.ItemsBean.SkusBean selectedSku = this.selectedSku;
        if (selectedSku != null) {
            queryStock(selectedSku);
        }
    }

    /**
     * Returns the goods SKU object itself, not a copy, whose propVal equals the joined key, or
     * null when no combination matches.
     */
    private CartDataBean.ItemsBean.SkusBean findSkuByPropVal(String propVal) {
        for (int i = 0; i < goods.getData().getSkuList().size(); i++) {
            CartDataBean.ItemsBean.SkusBean sku = goods.getData().getSkuList().get(i);
            Logger2.log("SkuDialog", "skus list  getPropVal =  " + sku.getPropVal());
            if (sku.getPropVal().equals(propVal)) {
                return sku;
            }
        }

        return null;
    }

    /**
     * Shows the shared loading dialog, which StockCallback closes on both failure and success. The
     * SKU travels with the callback, so it becomes selectedSku only after the server confirms
     * stock.
     */
    private void queryStock(final CartDataBean.ItemsBean.SkusBean sku) {
        // 显示库存调用单独接口
        ProgressDialogManager.getInstance().showLoading(context);
        CartApi.getStock(sku.getSkuNo(), new StockCallback(this, sku));
    }


    /**
     * Builds a row key from the sale property id, a colon and the value id. For example, property
     * "10" with value "101" gives "10:101".
     */
    private String buildPropValueTag(int group, int position) {
        return goods.getData().getSpuInfo().getSaleProps().get(group).getId()
                + ":" + goods.getData().getSpuInfo().getSaleProps().get(group).getValues().get(position).getPropertyValId();
    }

    /**
     * Appends each property value name of the SKU in quotes after the selected prefix. For
     * example, values Red and XL give the suffix "Red" "XL".
     */
    private void showSelectedProps(CartDataBean.ItemsBean.SkusBean sku) {
        String propText = "";
        for (int i = 0; i < sku.getProperties().size(); i++) {
            propText += " \"" + sku.getProperties().get(i).getPropertyValName() + "\"";
        }
        infoView.setText("已选" + propText);
    }

    /**
     * Close and submit are wired here; pressing submit with no selectedSku just closes the dialog.
     */
    private void initView() {
        setContentView(R.layout.dialog_product_sku);
        priceView = findViewById(R.id.tv_sku_selling_price);
        quantityView = findViewById(R.id.tv_sku_quantity);
        infoView = findViewById(R.id.tv_sku_info);
        submitButton = findViewById(R.id.btn_submit);
        closeView = findViewById(R.id.ib_sku_close);
        propContainer = findViewById(R.id.prop_list);
        logoView = findViewById(R.id.iv_sku_logo);
        logoView.setRadius(3);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSku == null) {
                    dismiss();
                } else {
                    // 将选择的商品 filter加入购物车
                    addToCart();
                }
            }
        });
    }

    private void initWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    /**
     * Uses the app image from the image map when the map exists, otherwise the plain main image,
     * and loads it with a placeholder drawable.
     */
    private void showSkuInfo(CartDataBean.ItemsBean.SkusBean sku) {
        priceView.setText(context.getString(R.string.rmb_X, sku.getPrice()));
        quantityView.setText("库存" + sku.getStockNum() + "件");
        String logo;
        if (sku.getMainImgMap() == null) {
            logo = sku.getMainImg();
        } else {
            logo = sku.getMainImgMap().getApp();
        }
        Glide.with(context).load(logo)
                .placeholder(R.drawable.default_img)
                .into(logoView);
    }

    private void setPropTag(View bundle, int group, int checkedPos) {
        bundle.setTag(buildPropValueTag(group, checkedPos));
    }

    /**
     * Sets the enabled state and the background colour together: the mall main colour when
     * enabled, gray when disabled.
     */
    final void setSubmitEnabled(boolean visiable) {
        if (visiable) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundColor(context.getResources().getColor(R.color.mall_main_color));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(context.getResources().getColor(R.color.gray1));
        }
    }

    /**
     * Rebuilds the selected text from the chosen value index of each sale property, read in
     * property order.
     */
    private void refreshSelectedText() {
        List<HotInCartBean.HotData.SpuBean.Prop> saleProps = goods.getData().getSpuInfo().getSaleProps();
        String propText = "";
        for (int i = 0; i < saleProps.size(); i++) {
            propText += " \"" + saleProps.get(i).getValues().get(selectedPropIndexes.get(i)).getPropertyValName() + "\"";
        }
        infoView.setText("已选" + propText);

    }

    /**
     * Each call appends more rows to propContainer and propLayouts, then shows the dialog.
     */
    public void showSkus(final SkuWrapper bundle, GoodsHttpWarpper goods) {
        this.skuWrapper = bundle;
        this.goods = goods;
        showSkuInfo(bundle.getSku());
        // Replaces the price that showSkuInfo just set with the SKU's direct price.
        priceView.setText(context.getString(R.string.rmb_X, bundle.getSku().getDirectPrice()));
        // Submit starts disabled when CartSkuUtils reports the current SKU as unavailable.
        if (CartSkuUtils.isUnavailable(bundle.getSku())) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
        showSelectedProps(bundle.getSku());

        for (int i = 0; i < goods.getData().getSpuInfo().getSaleProps().size(); i++) {
            HotInCartBean.HotData.SpuBean.Prop prop = goods.getData().getSpuInfo().getSaleProps().get(i);
            WrapLayout wrapLayout = new WrapLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapLayout.setLayoutParams(lp);
            wrapLayout.setPadding(0, 10, 0, 10);
            wrapLayout.setStyle(wrapLayout.MODE_CHECKABLE);
            // Copied into a final local because the click listener runs later and needs this row's
            // index.
            final int groupIndex = i;
            List<String> propValues = new ArrayList<>();
            int selectedIndex = -1;
            // For each value, scans the current SKU's properties. A value whose id equals
            // String.valueOf of a property's id becomes the row's preselected index and sets the
            // row tag.
            for (int j = 0; j < prop.getValues().size(); j++) {
                HotInCartBean.HotData.SpuBean.Prop.SalesPropValue value = prop.getValues().get(j);
                propValues.add(value.getPropertyValName());
                for (int k = 0; k < bundle.getSku().getProperties().size(); k++) {
                    CartDataBean.ItemsBean.SkusBean.PropertiesBean p = bundle.getSku().getProperties().get(k);
                    if (value.getPropertyValId().equals(String.valueOf(p.getPropertyValId()))) {
                        setPropTag(wrapLayout, i, j);
                        selectedIndex = j;
                        break;
                    }
                }
            }
            // 没有匹配到当前商品的属性时 selectedIndex 为 -1
            selectedPropIndexes.put(groupIndex, selectedIndex);
            wrapLayout.setItems(propValues, context, 14,
                    ScreenUtils.dpToPx(context, 4),
                    ScreenUtils.dpToPx(context, 3),
                    ScreenUtils.dpToPx(context, 4),
                    ScreenUtils.dpToPx(context, 3),
                    0,
                    ScreenUtils.dpToPx(context, 6),
                    ScreenUtils.dpToPx(context, 6),
                    ScreenUtils.dpToPx(context, 7));

            // Checks the matched value, or passes -1 when the current SKU has no value in this
            // group.
            wrapLayout.setItemCheck(selectedIndex);
            wrapLayout.setMarkClickListener(new WrapLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Records the clicked index for refreshSelectedText and stores this row's new
                    // key in its tag before all row keys are joined.
                    selectedPropIndexes.put(groupIndex, position);
                    setPropTag(wrapLayout, groupIndex, position);
                    String valProp = buildPropValueTag(groupIndex, position);
                    wrapLayout.setTag(valProp);
                    String finalValProp = "";
                    // Joins every row's tag with "_" in row order. For example, tags "10:101" and
                    // "20:205" give "10:101_20:205", which must equal a SKU's propVal exactly.
                    for (int j = 0; j < propLayouts.size(); j++) {
                        if (j == 0) {
                            finalValProp = (String) propLayouts.get(j).getTag();
                        } else {
                            finalValProp += "_" + propLayouts.get(j).getTag();
                        }
                    }

                    Logger2.log("SkuDialog", "finalValProp = " + finalValProp);

                    CartDataBean.ItemsBean.SkusBean sku = findSkuByPropVal(finalValProp);
                    // A match updates the image, price and text, then asks for stock; selectedSku
                    // changes only after the stock reply. With no match, zero stock is shown and
                    // submit is disabled.
                    if (sku != null) {
                        showSkuInfo(sku);
                        refreshSelectedText();
                        queryStock(sku);
                    } else {
                        quantityView.setText("库存\"0\"件");
                        setSubmitEnabled(false);
                        Logger2.log("SkuDialog", "通过finalValProp拼接字符串 未匹配到商品");
                    }

                }
            });

            // Label with the property name, added above its row.
            TextView propNameView = new TextView(context);
            propNameView.setPadding(0, 30, 30, 0);
            propNameView.setTextSize(14);
            propNameView.setTextColor(Color.parseColor("#333333"));
            propNameView.setText(prop.getName());
            propContainer.addView(propNameView);
            propContainer.addView(wrapLayout);

            propLayouts.add(wrapLayout);
        }

        // Shown only after all rows are built; onCreate then sizes the window.
        show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
    }


    @Override
    public void onClick(View v) {
        // Handles the close button id when this dialog is used as a click listener.
        switch (v.getId()) {
            case R.id.ib_sku_close:
                dismiss();
                break;
            default:
                break;
        }
    }

}
