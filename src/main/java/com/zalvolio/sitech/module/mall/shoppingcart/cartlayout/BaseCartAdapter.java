/*
 * Shows one flat row list built by joining two lists, with each row's item type choosing its
 * layout and holder. onCreateViewHolder reads the type, inflates the subclass's layout for it and
 * passes the view to the matching create method. When the adapter is attached to a
 * GridLayoutManager, a span lookup makes type-7 rows one span wide and every other row the full
 * width.
 */
package com.zalvolio.sitech.module.mall.shoppingcart.cartlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;

import java.util.ArrayList;
import java.util.List;

import app.cart.CartSelectionManager;
import cart.CartViewHolder;

/**
 * Cart list of SkuWrapper rows. The row's item type picks the layout and holder that the subclass
 * supplies: 1 group, 2 goods, 3 gift, 4 invalid title, 5 invalid goods, 6 recommend title,
 * 7 recommend goods (one column of two), 8 bottom, 9 empty cart. The list shows the rows given to
 * setRecommendGoods (the cart's rows, from loading the cart) followed by those given to
 * setCartGoods (the recommended goods).
 */
public abstract class BaseCartAdapter<VH extends CartViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    /**
     * The constructor keeps the caller's list rather than a copy. joinRows therefore clears and
     * refills that same list, and getDatas returns it live.
     */
    protected List<SkuWrapper> datas;
    /**
     * Rows from setRecommendGoods; they always come first in datas.
     */
    private List<SkuWrapper> firstRows = new ArrayList<>();
    /**
     * Rows from setCartGoods; they follow firstRows.
     */
    private List<SkuWrapper> lastRows = new ArrayList<>();
    private CartSelectionManager selectionManager;

    public BaseCartAdapter(Context context, List datas) {
        this.mContext = context;
        this.datas = datas == null ? new ArrayList<>() : datas;
    }

    public List getDatas() {
        return datas;
    }

    /**
     * Null counts as empty. Example: 3 rows here and 5 from setCartGoods give 8 rows, with
     * positions 0 to 2 taken from this list.
     */
    public void setRecommendGoods(List<SkuWrapper> rows) {
        firstRows = rows == null ? new ArrayList<>() : rows;
        joinRows();
    }

    public void setCartGoods(List<SkuWrapper> rows) {
        lastRows = rows == null ? new ArrayList<>() : rows;
        joinRows();
    }

    /**
     * Rebuilds datas from both lists in that order but does not notify the RecyclerView, so a
     * caller must refresh the adapter after either setter.
     */
    private void joinRows() {
        datas.clear();
        datas.addAll(firstRows);
        datas.addAll(lastRows);
    }

    public void setSelectionManager(CartSelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own item type is the view type, so onCreateViewHolder and the span lookup both
        // read it from here.
        return datas.get(position).getItemType();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 to 8 each have their own layout and holder; any other value, type 9 included,
        // gets the empty-cart layout and holder.
        switch (viewType) {
            case 1:
                return createGroupHolder(inflate(parent, getGroupLayout()));
            case 2:
                return createCheckboxHolder(inflate(parent, getChildLayout()));
            case 3:
                return createGiftHolder(inflate(parent, getGiftLayout()));
            case 4:
                return createInvalidTitleHolder(inflate(parent, getInvalidTitleLayout()));
            case 5:
                return createInvalidGoodsHolder(inflate(parent, getInvalidGoodsLayout()));
            case 6:
                return createRecommendTitleHolder(inflate(parent, getRecommendTitleLayout()));
            case 7:
                return createRecommendGoodsHolder(inflate(parent, getRecommendGoodsLayout()));
            case 8:
                return createBottomHolder(inflate(parent, getBottomLayout()));
            default:
                return createEmptyHolder(inflate(parent, getEmptyLayout()));
        }
    }

    private View inflate(ViewGroup parent, int layout) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent
        // still supplies the layout params.
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager that is set when the adapter attaches gets this lookup; one set
        // later keeps its own span sizes.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with span count 2, a type-7 row takes 1 span so two recommended
                    // goods share a line, while every other row takes 2 and fills it.
                    return getItemViewType(position) == 7 ? 1 : manager.getSpanCount();
                }
            });
        }
    }

    protected abstract VH createEmptyHolder(View view);

    protected abstract VH createBottomHolder(View view);

    protected abstract VH createCheckboxHolder(View view);

    protected abstract VH createGiftHolder(View view);

    protected abstract VH createGroupHolder(View view);

    protected abstract VH createInvalidGoodsHolder(View view);

    protected abstract VH createInvalidTitleHolder(View view);

    protected abstract VH createRecommendGoodsHolder(View view);

    protected abstract VH createRecommendTitleHolder(View view);

    protected abstract int getEmptyLayout();

    protected abstract int getGiftLayout();

    protected abstract int getGroupLayout();

    protected abstract int getInvalidGoodsLayout();

    protected abstract int getInvalidTitleLayout();

    protected abstract int getRecommendGoodsLayout();

    protected abstract int getRecommendTitleLayout();

    protected abstract int getBottomLayout();

    protected abstract int getChildLayout();
}
