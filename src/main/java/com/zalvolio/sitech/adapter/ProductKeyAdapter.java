/*
 * Drives a search-screen list whose rows are chosen by each entry's view type: a hot-keyword row,
 * a product row holding a nested list, or an empty row. Keyword rows take their keywords from
 * MallSearchPresenter.productKey, build a string array and lay it out in a WrapLayout. Tapping a
 * keyword copies it into the search box, brings up the keyboard after a short delay, and then
 * tells the listener. Product rows build a new HotProductAdapter for the entry's shop list on
 * every bind.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ProductForKeyContent;
import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.presenter.MallSearchPresenter;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.SwipeItemLayout;
import com.zalvolio.sitech.view.WrapLayout;

import java.util.ArrayList;
import java.util.List;

import common.ThreadUtils;

public class ProductKeyAdapter extends RecyclerView.Adapter{

    /**
     * View-type codes returned by each entry's getViewType. onCreateViewHolder maps each code to a
     * layout, and any other value gets an empty row.
     */
    public static final int VIEW_TYPE_PRODUCT = 1006;
    public static final int VIEW_TYPE_PLACEHOLDER = 1007;
    public static final int VIEW_TYPE_TOP_KEYWORD = 1008;

    /**
     * Delay, in milliseconds, before the keyboard is shown for the search box.
     */
    private final long delayMillis = 200;
    
    private LayoutInflater inflater;
    /**
     * Set only in onCreateViewHolder, and only when activity is null.
     */
    private Context context;
    private Activity activity;
    private List<ProductForKeyContent> productList;
    private OnKeywordClickListener keywordClickListener = null;
    private EditText  searchEdit;

    private List<SwipeItemLayout> swipeItems = new ArrayList<>();

    /**
     * context must be an Activity, or the cast throws ClassCastException. Stable ids are turned
     * on, and getItemId supplies the position as the id.
     */
    public ProductKeyAdapter(Context context, List<ProductForKeyContent> listData, EditText etSearch) {
        this.activity = (Activity) context;
        this.productList = listData;
        this.searchEdit = etSearch;
        setHasStableIds(true);
    }

    /**
     * Clears any earlier keyword views, then lays out the new ones with dp spacing converted to
     * pixels for this screen. The click listener captures this call's array, so a tap at pos reads
     * the keywords this call laid out.
     */
    private void bindKeywords(WrapLayout keywordLayout, String[] keywords) {
        keywordLayout.removeAllViews();
        keywordLayout.setItemsArray(keywords, activity,
                ScreenUtils.dp2px(activity, 5),
                ScreenUtils.dp2px(activity, 4),
                ScreenUtils.dp2px(activity, 3),
                ScreenUtils.dp2px(activity, 4),
                ScreenUtils.dp2px(activity, 3),
                ScreenUtils.dp2px(activity, 6),
                1,
                ScreenUtils.dp2px(activity, 6),
                ScreenUtils.dp2px(activity, 7));
        keywordLayout.setMarkClickListener(new WrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                searchEdit.setText(keywords[pos]);
                ScreenUtils.showKeyboardDelayed(activity, delayMillis, searchEdit);
                if (keywordClickListener != null) {
                    keywordClickListener.onItemClick(keywordLayout, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return productList == null ? 0 : productList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Falls back to the base adapter's default type 0 when the list is empty or the entry is
        // null. Type 0 matches none of the three codes, so such rows become empty rows.
        if (productList!=null && productList.size() > 0 && productList.get(position)!=null){
            return productList.get(position).getViewType();
        }
        return super.getItemViewType(position);
    }    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {//正文部分
        // Each bind gives a product row a new one-column GridLayoutManager and a new
        // HotProductAdapter, so nothing from a recycled row's nested list carries over.
        if (holder instanceof ContentViewHolder) {
            final GridLayoutManager manager = new GridLayoutManager(activity, 1);
            ((ContentViewHolder) holder).recyclerView.setLayoutManager(manager);
            // The shop list comes from the entry at this row's position.
            HotProductAdapter hotProductAdapter = new HotProductAdapter(activity, productList.get(position).getShopList());
            ((ContentViewHolder) holder).recyclerView.setAdapter(hotProductAdapter);
        } else if (holder instanceof TopKeywordViewHolder) {
            // Keyword rows ignore the position and always show the shared
            // MallSearchPresenter.productKey.
            showKeywords(((TopKeywordViewHolder) holder).wrapLayout, MallSearchPresenter.productKey);
        }
    } @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context is taken from the parent only when no activity was set.
        if (activity == null) {
            this.context = parent.getContext();
        }
        // The inflater is created once, on the first call, and reused for later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_TOP_KEYWORD:
                view = inflater.inflate(R.layout.listitem_top_product_for_key, parent, false);
                return new TopKeywordViewHolder(view);
            // Placeholder rows break out of the switch and get the empty row below, as unknown
            // types do.
            case VIEW_TYPE_PLACEHOLDER:

                break;
            case VIEW_TYPE_PRODUCT:
                view = inflater.inflate(R.layout.listitem_content_product_for_key, parent, false);
                return new ContentViewHolder(view);
        }
        // A bare View with no content. It serves placeholder and unknown types.
        return new EmptyViewHolder(new View(parent.getContext()));
    }



    /**
     * 列表内容区
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv);
        }
    }



    public class ProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;
        private TextView subTitleView;
        private TextView priceView;
        private LinearLayout rootLayout;
        private View leftLine;

        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.id_iv_img);
            titleView = itemView.findViewById(R.id.id_tv_title);
            subTitleView = itemView.findViewById(R.id.id_tv_sub_title);
            priceView = itemView.findViewById(R.id.id_tv_price);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            leftLine = itemView.findViewById(R.id.id_left_line);
        }
    }
    /**
     * 热门关键搜索
     */
    private class TopKeywordViewHolder extends RecyclerView.ViewHolder {
        WrapLayout wrapLayout;


        public TopKeywordViewHolder(View itemView) {
            super(itemView);
            wrapLayout = itemView.findViewById(R.id.id_wraplayout_key);
            // Text mode is set once, when the holder is created, before any keywords are bound.
            wrapLayout.setStyle(wrapLayout.MODE_TEXT);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 点击item事件
     */
    public interface OnKeywordClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnKeywordClickListener(OnKeywordClickListener itemClickListener) {
        this.keywordClickListener = itemClickListener;
    }


    /**
     * The keyboard is scheduled first, even when there are no keywords to show. Each non-null data
     * entry puts its key at the same index, so the array is as long as the data. For example,
     * three entries with the second one null give [key0, null, key2].
     */
    public void showKeywords(WrapLayout keywordLayout, ProductKey productKey) {

        ScreenUtils.showKeyboardDelayed(activity, delayMillis, searchEdit);

        if (productKey == null || productKey.getData() == null) return;

        final String[] keywords = new String[productKey.getData().size()];
        for (int i = 0; i < productKey.getData().size(); i ++) {
            if (productKey.getData().get(i) != null) {
                keywords[i] = productKey.getData().get(i).getKey();
            }
        }
        // Binding goes through ThreadUtils.runOnUiThread rather than running inline.
        ThreadUtils.runOnUiThread(() -> bindKeywords(keywordLayout, keywords));
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateProductList(List<ProductForKeyContent> listData) {
        productList = listData;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the stable id, so ids follow positions rather than entries.
        return position;
    }
}
