/*
 * Feeds the shopping-cart list: it gives the base cart adapter a view-holder factory and a layout
 * resource for each row kind, and in onBindViewHolder fills whichever holder subtype it is handed
 * from the SkuWrapper at that position. Cart goods, invalid goods, gift rows, recommended goods,
 * the invalid-goods title and promotion group headers each get their own branch, chosen by
 * instanceof. The adapter never edits the cart data itself; every tap, after a few local quantity
 * checks, is forwarded to the one OnCartActionListener. Until setListener is called with a
 * non-null listener, all taps are ignored.
 */
package com.zalvolio.sitech.module.mall.shoppingcart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.CartDataBean;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.HotInCartBean;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;
import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.BaseCartAdapter;
import com.zalvolio.sitech.util.AdvJumpHelper;
import com.zalvolio.sitech.util.TextHighlighter;

import java.util.ArrayList;
import java.util.List;

import cn.talririx.library.common.view.ToastUtils;
import cartutil.CartSkuUtils;
import goods.GoodsHolder;
import goods.CartGoodsHolder;
import goods.CartSimpleHolder;
import goods.GoodsMinimalHolder;
import goods.GoodsPriceHolder;
import goods.GoodsSummaryHolder;
import goods.GroupHeaderHolder;
import goods.InvalidGoodsHolder;
import goods.InvalidTitleHolder;
import common.StringUtils;
import cart.CartViewHolder;

public class ShoppingCartAdapter extends BaseCartAdapter<CartViewHolder> {

    /**
     * Kept alongside the base class's mContext and used for toasts, the red colour lookup and
     * promotion jumps.
     */
    private Context context;

    /**
     * May be null. Every click handler checks it first, so a missing listener makes taps no-ops
     * rather than crashes.
     */
    private OnCartActionListener listener;

    public OnCartActionListener getListener() {
        return listener;
    }

    public void setListener(OnCartActionListener changeGoodNumListener) {
        this.listener = changeGoodNumListener;
    }

    /**
     * The list goes straight to the base class. The invalid-title handler casts every element to
     * SkuWrapper, so the list must hold only SkuWrapper rows.
     */
    public ShoppingCartAdapter(Context context, List datas) {
        super(context, datas);
        this.context = context;
    }

    @Override
    protected CartViewHolder createEmptyHolder(View view) {
        return new CartSimpleHolder(view);
    }

    @Override
    protected CartViewHolder createBottomHolder(View view) {
        return new GoodsHolder(view);
    }

    @Override
    protected CartViewHolder createCheckboxHolder(View view) {
        // The checkbox row holder is tied to R.id.checkbox. Its refreshState does nothing, because
        // all of its state is set in onBindViewHolder.
        return new CartGoodsHolder(view, R.id.checkbox) {
            @Override
            public void refreshState() {

            }
        };
    }

    @Override
    protected CartViewHolder createGiftHolder(View view) {
        return new GoodsSummaryHolder(view);
    }

    @Override
    protected CartViewHolder createGroupHolder(View view) {
        return new GroupHeaderHolder(view);
    }

    @Override
    protected CartViewHolder createInvalidGoodsHolder(View view) {
        return new InvalidGoodsHolder(view);
    }

    @Override
    protected CartViewHolder createInvalidTitleHolder(View view) {
        return new InvalidTitleHolder(view);
    }

    @Override
    protected CartViewHolder createRecommendGoodsHolder(View view) {
        return new GoodsPriceHolder(view);
    }

    @Override
    protected CartViewHolder createRecommendTitleHolder(View view) {
        return new GoodsMinimalHolder(view);
    }

    /**
     * Each layout getter below pairs by row kind with the create*Holder method of the same kind
     * above.
     */
    @Override
    protected int getEmptyLayout() {
        return R.layout.activity_main_item_empty;
    }

    @Override
    protected int getGiftLayout() {
        return R.layout.activity_main_item_gift;
    }

    @Override
    protected int getGroupLayout() {
        return R.layout.activity_main_item_group;
    }

    @Override
    protected int getInvalidGoodsLayout() {
        return R.layout.activity_main_item_invalid_goods;
    }

    @Override
    protected int getInvalidTitleLayout() {
        return R.layout.activity_main_item_invalid_title;
    }

    @Override
    protected int getRecommendGoodsLayout() {
        return R.layout.activity_main_item_recommend_goods;
    }

    @Override
    protected int getRecommendTitleLayout() {
        return R.layout.activity_main_item_recommend_title;
    }

    @Override
    protected int getBottomLayout() {
        return R.layout.activity_main_item_bottom;
    }

    @Override
    protected int getChildLayout() {
        return R.layout.activity_main_item_child;
    }


    @Override
    public void onBindViewHolder(@NonNull CartViewHolder viewHolder, final int position) {
        // The base class binds first, then the holder subtype picks which branch below fills the
        // row.
        super.onBindViewHolder(viewHolder, position);

        // Both values are read for every row before the type test. itemsBean is only used by the
        // group header, and recommended rows read getSpuBean instead of the sku.
        CartDataBean.ItemsBean itemsBean = datas.get(position).getItems();
        final CartDataBean.ItemsBean.SkusBean sku = datas.get(position).getSku();
        if (viewHolder instanceof CartGoodsHolder) {
            // 初始化头布局 和 主图部分
            final CartGoodsHolder cartGoodsHolder = (CartGoodsHolder) viewHolder;
            cartGoodsHolder.goodsNameView.setText(sku.getName());
            // The price is put through the rmb_X string resource, not concatenated by hand.
            cartGoodsHolder.goodsPriceView.setText(mContext.getString(R.string.rmb_X,sku.getDirectPrice()));
            cartGoodsHolder.numView.setText(String.valueOf(sku.getPcount()));
            // A select value of exactly 1 means checked; any other value shows unchecked.
            cartGoodsHolder.checkBox.setChecked(sku.getSelect() == 1);
            Glide.with(mContext).load(sku.getMainImgMap().getApp()).placeholder(R.drawable.default_img).into(cartGoodsHolder.goodsImage);
            // The promotion entry only shows when the sku has at least one promotion info.
            cartGoodsHolder.activityView.setVisibility(sku.getPromotionInfos().size() > 0 ? View.VISIBLE : View.GONE);
            cartGoodsHolder.goodsMsgView.setText(CartSkuUtils.formatProperties(sku.getProperties()));
            String tip = "";
            // The two checks run in order, so the second one overrides the first. Stock 30 with
            // count 2 shows stock_less. Stock 30 with count 40 ends as stock_not_enough. Stock 80
            // with count 2 leaves tip empty, and the view is hidden.
            if(sku.getStockNum() < 50){
                tip = mContext.getString(R.string.stock_less);
            }
            if(sku.getPcount() > sku.getStockNum()){
                tip = mContext.getString(R.string.stock_not_enough);
            }
            cartGoodsHolder.stockTipView.setVisibility(StringUtils.isNotEmpty(tip) ?  View.VISIBLE : View.GONE);
            cartGoodsHolder.stockTipView.setText(tip);


            // At a count of 1 or less the minus button is disabled. A disabled view gets no
            // clicks, so this is the only guard that keeps onReduceGoodsNum from firing at 1.
            if (sku.getPcount() <= 1) {
                cartGoodsHolder.reduceView.setEnabled(false);
                cartGoodsHolder.reduceView.setAlpha(0.3f);
            } else {
                cartGoodsHolder.reduceView.setEnabled(true);
                cartGoodsHolder.reduceView.setAlpha(1f);
            }
            // 注册监听
            cartGoodsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the row again through the position captured at bind time, rather
                        // than using the captured sku.
                        listener.onGoodsClick(datas.get(position).getSku().getSpuNo());
                    }
                }
            });

            cartGoodsHolder.goodsMsgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Invalid skus ignore taps on the property text here. The invalid-goods branch
                    // below forwards them anyway.
                    if (CartSkuUtils.isInvalid(sku)) {
                        return;
                    }
                    if (listener != null) {
                        listener.onPropertyClick(datas.get(position));
                    }
                }
            });

            cartGoodsHolder.activityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGiftClick(datas.get(position));
                    }
                }
            });

            cartGoodsHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase limit is checked before stock, and either failure shows a toast
                    // and stops. Count 5 with max 5 gives cant_buy_more. Count 5 with max 10 and
                    // stock 5 gives stock_not_enough. When both pass, the listener gets the old
                    // count (5), not 6.
                    if(sku.getPcount() + 1 >  sku.getMaxPurchaseNum()){
                        ToastUtils.showText(ShoppingCartAdapter.this.context,ShoppingCartAdapter.this.context.getString(R.string.cant_buy_more));
                        return;
                    }
                    if(sku.getPcount()+1 > sku.getStockNum()){
                        ToastUtils.showText(ShoppingCartAdapter.this.context,ShoppingCartAdapter.this.context.getString(R.string.stock_not_enough));
                        return;
                    }
                    if (listener != null) {
                        listener.onAddGoodsNum(String.valueOf(sku.getItemId()), sku.getPcount());
                    }
                }
            });
            cartGoodsHolder.reduceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // No lower-bound check is made here; it relies on the disabled state set
                        // above. The old count is passed unchanged.
                        listener.onReduceGoodsNum(String.valueOf(sku.getItemId()), sku.getPcount());
                    }
                }
            });

            cartGoodsHolder.checkboxFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends the opposite of the current state: select 1 sends false, anything
                        // else sends true. The checkbox is not toggled here; it keeps showing the
                        // select value from the last bind.
                        listener.onSelectGoods(String.valueOf(sku.getItemId()), sku.getSelect() != 1);
                        cartGoodsHolder.checkBox.setOnCheckedChangeListener(null);
                    }
                }
            });
            cartGoodsHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(datas.get(position));
                    }
                    // Returning true consumes the long press, so the normal click listener does
                    // not also fire.
                    return true;
                }
            });


        } else if (viewHolder instanceof InvalidGoodsHolder) {
            InvalidGoodsHolder invalidGoodsHolder = (InvalidGoodsHolder) viewHolder;

            invalidGoodsHolder.goodsNameView.setText(sku.getName());
            String invalidReason = "";
            // An invalid sku takes precedence over sold out. If neither applies, the reason stays
            // empty.
            boolean outOfStock = CartSkuUtils.isSoldOut(sku);
            if (CartSkuUtils.isInvalid(sku)) {
                invalidReason = mContext.getString(R.string.goods_Invalid);
            } else if (outOfStock) {
                invalidReason = mContext.getString(R.string.sold_out);
            }
            invalidGoodsHolder.goodsMsgView.setText(CartSkuUtils.formatProperties(sku.getProperties()));
            invalidGoodsHolder.goodsMsgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPropertyClick(datas.get(position));
                    }
                }
            });
            Glide.with(mContext).load(sku.getMainImgMap().getApp()).placeholder(R.drawable.default_img).into(invalidGoodsHolder.goodsImage);
            // A sku flagged 1 for changing to another sku shows re_select in mode 1 with a visible
            // select button that opens the property picker. Otherwise the reason computed above is
            // shown in mode 0 and the button is hidden.
            if (sku.getIsChangeOtherSku() == 1) {
                invalidGoodsHolder.setInvalidReason(mContext.getString(R.string.re_select), 1);
                invalidGoodsHolder.selectView.setVisibility(View.VISIBLE);
                invalidGoodsHolder.selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPropertyClick(datas.get(position));
                        }
                    }
                });
            } else {
                invalidGoodsHolder.setInvalidReason(invalidReason, 0);
                invalidGoodsHolder.selectView.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof GoodsSummaryHolder) {
            // 这里处理赠品相关
            GoodsSummaryHolder summaryHolder = (GoodsSummaryHolder) viewHolder;
            summaryHolder.goodsNameView.setText(sku.getName());
            // A gift that is invalid or has stock of 0 or less shows "x 0" in the red colour with
            // its tip visible. Otherwise it shows the real count in #333333 and hides the tip.
            if(CartSkuUtils.isInvalid(sku) || sku.getStockNum() <=0){
                summaryHolder.goodsNumView.setText("x " +0);
                summaryHolder.goodsNumView.setTextColor(context.getResources().getColor(R.color.mall_main_red));
                summaryHolder.goodsTipView.setVisibility(View.VISIBLE);
            }else{
                summaryHolder.goodsTipView.setVisibility(View.GONE);
                summaryHolder.goodsNumView.setText("x " + sku.getPcount());
                summaryHolder.goodsNumView.setTextColor(Color.parseColor("#333333"));
            }

            summaryHolder.goodsMsgView.setText(CartSkuUtils.formatProperties(sku.getProperties()));
            summaryHolder.goodsMsgView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(sku.getMainImgMap().getApp()).placeholder(R.drawable.default_img).into(summaryHolder.goodsImage);

            summaryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Uses the sku captured at bind time, unlike the cart-goods click, which
                        // reads the row again.
                        listener.onGoodsClick(sku.getSpuNo());
                    }
                }
            });
        } else if (viewHolder instanceof GoodsPriceHolder) {
            // 初始化推荐商品图文资料
            HotInCartBean.HotData.SpuBean spuBean = datas.get(position).getSpuBean();
            // Recommended rows are built from spuBean, not from sku.
            GoodsPriceHolder priceHolder = (GoodsPriceHolder) viewHolder;
            priceHolder.goodsNameView.setText(spuBean.getSpuName());
            priceHolder.goodsMsgView.setText(spuBean.getSpuExName());
            // The price is prefixed with ¥ directly, not through the rmb_X resource used for cart
            // rows.
            priceHolder.goodsPriceView.setText(String.format("¥%1$s", spuBean.getPrice()));
            // When prop is null, the tag, activity and original-price views are not touched by
            // this branch.
            if (spuBean.getProp() != null) {
                if (StringUtils.isNotEmpty(spuBean.getProp().getAdwords())) {
                    priceHolder.actTagsView.setText(spuBean.getProp().getAdwords());
                    priceHolder.actTagsView.setVisibility(View.VISIBLE);
                } else {
                    priceHolder.actTagsView.setVisibility(View.INVISIBLE);
                }
                // Types 6 and 7 are the same codes the group header below labels 满减 and 满赠. Only
                // these two show the activity tag.
                if (6 == spuBean.getProp().getType() || 7 == spuBean.getProp().getType()) {
                    priceHolder.activityView.setVisibility(View.VISIBLE);
                    TextHighlighter.showTag(context, priceHolder.activityView, spuBean.getProp().getTag(), spuBean.getProp().getType());
                } else {
                    priceHolder.activityView.setVisibility(View.GONE);
                }
                if (2 == spuBean.getProp().getType()) {
                    // Replaces the paint flags with strike-through plus anti-alias, so any other
                    // flags on that paint are dropped.
                    priceHolder.originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
                    priceHolder.originPriceView.setText(String.format("¥%1$s", spuBean.getOriginPrice()));
                    priceHolder.originPriceView.setVisibility(View.VISIBLE);
                    priceHolder.goodsPriceView.setText(String.format("¥%1$s", spuBean.getPrice()));
                } else {
                    priceHolder.originPriceView.setVisibility(View.GONE);
                }

            }
            Glide.with(mContext).load(spuBean.getMainImg()).placeholder(R.drawable.default_img).into(priceHolder.goodsImage);
            priceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGoodsClick(spuBean.getSpuNo());
                    }
                }
            });

        } else if (viewHolder instanceof InvalidTitleHolder) {
            InvalidTitleHolder invalidTitleHolder = (InvalidTitleHolder) viewHolder;
            // The list is built when the tap happens, so it reflects the data at that moment. Rows
            // with a null sku, and skus that fail isValid, are left out.
            invalidTitleHolder.selectValidView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        List<SkuWrapper> list = new ArrayList<>();
                        for (int i = 0; i < getDatas().size(); i++) {
                            if (((SkuWrapper) getDatas().get(i)).getSku() != null && CartSkuUtils.isValid(((SkuWrapper) getDatas().get(i)).getSku())) {
                                // 非无效商品
                                list.add((SkuWrapper) getDatas().get(i));
                            }
                        }
                        listener.onSelectValidGoods(list);
                    }
                }
            });
        } else if (viewHolder instanceof GroupHeaderHolder) {
            GroupHeaderHolder groupHeaderHolder = (GroupHeaderHolder) viewHolder;
            // The same promotion object feeds both the jump target and the header text below.
            CartDataBean.ItemsBean.PromotionInfoBean promotionInfoBean = itemsBean.getAppliedPromotionInfos();
            groupHeaderHolder.groupActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When there is no applied promotion, tapping the action view does nothing.
                    if (promotionInfoBean != null) {
                        AdvJumpHelper.openPromotion(ShoppingCartAdapter.this.context, promotionInfoBean.getPromotionId());
                    }
                }
            });
            if (promotionInfoBean != null) {
                groupHeaderHolder.groupTitleView.setBackgroundColor(mContext.getResources().getColor(R.color.mall_main_red));
                // Type 6 is titled 满减, type 7 is titled 满赠, and any other type is titled 活动.
                switch (itemsBean.getAppliedPromotionInfos().getType()) {
                    case 6:
                        groupHeaderHolder.groupTitleView.setText("满减");
                        break;
                    case 7:
                        groupHeaderHolder.groupTitleView.setText("满赠");
                        break;
                    default:
                        groupHeaderHolder.groupTitleView.setText("活动");
                        break;
                }
                // For type 7 the action view is hidden. Amounts are divided by 100 and shown with
                // two decimals: reachAmount 19900 with no presents shows "满199.00元可领取赠品", and with
                // any presents shows "已满199.00元，领取赠品".
                if (promotionInfoBean.getType() == 7) {
                    groupHeaderHolder.groupActionView.setVisibility(View.INVISIBLE);
                    if (promotionInfoBean.getPresents() != null && promotionInfoBean.getPresents().size() > 0) {
                        // 已满赠
                        groupHeaderHolder.groupContentView.setText(String.format("已满%1$.2f元，领取赠品", promotionInfoBean.getReachAmount() / 100.0));
                    } else {
                        groupHeaderHolder.groupContentView.setText(String.format("满%1$.2f元可领取赠品", promotionInfoBean.getReachAmount() / 100.0));
                    }
                } else if (promotionInfoBean.getType() == 6) {
                    // reachAmount 10000 and reachReduce 2000 give "满100.00元减20.00". A
                    // totalDiscount of 2000 prefixes "已优惠20.00元，" and hides the action. A zero
                    // discount shows just the tip and shows the action. For types other than 6 and
                    // 7, the content text and the action visibility are not set here.
                    String reduceTip = String.format("满%1$.2f元减%2$.2f", promotionInfoBean.getReachAmount() / 100.0, promotionInfoBean.getReachReduce() / 100.0);
                    if (promotionInfoBean.getTotalDiscount() > 0) {
                        groupHeaderHolder.groupContentView.setText(String.format("已优惠%1$.2f元，%2$s", promotionInfoBean.getTotalDiscount() / 100.0, reduceTip));
                        groupHeaderHolder.groupActionView.setVisibility(View.INVISIBLE);
                    } else {
                        groupHeaderHolder.groupContentView.setText(reduceTip);
                        groupHeaderHolder.groupActionView.setVisibility(View.VISIBLE);
                    }
                }

            }

        }


    }


    /**
     * Callbacks used by the bind code above. itemId values are String.valueOf of the sku's item
     * id, and oldNum is the count before the change.
     */
    public interface OnCartActionListener {
        /**
         * Receives the spu number of the tapped cart, gift or recommended row.
         */
        void onGoodsClick(String goodsId);

        void onDeleteGoods(List goods);

        void onAddGoodsNum(String itemId, int oldNum);

        void onReduceGoodsNum(String itemId, int oldNum);

        void onPropertyClick(SkuWrapper skuWrapper);

        void onGiftClick(SkuWrapper skuWrapper);

        void onSelectGoods(String itemId, boolean selected);

        void onItemLongClick(SkuWrapper skuWrapper);

        void onSelectValidGoods(List skuWrapperList);
    }
}
