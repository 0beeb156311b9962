/*
 * Shows product search results for a keyword passed in the "key" extra, with a grid of hot
 * products and keyword chips as a fallback when a search finds nothing. onCreate builds the views,
 * seeds shopContents with one entry whose shop list collects every results page, then posts a list
 * refresh. The refresh listener resets paging and calls loadShops, whose response appends to that
 * list and redraws it through refreshShopView. Load-more calls loadShops again only while the last
 * page was full. When a search fails or returns nothing, the results list is hidden and
 * loadHotProducts fills the grid through showHotProducts and bindHotProducts, with network
 * callbacks moving to the UI thread before touching views or state.
 */
package com.zalvolio.sitech.module.mall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.HotProductAdapter;
import com.zalvolio.sitech.adapter.ProductForKeyAdapter2;
import com.zalvolio.sitech.adapter.ProductKeyAdapter;
import com.zalvolio.sitech.model.bean.HotProduct;
import com.zalvolio.sitech.model.bean.ProductForKey;
import com.zalvolio.sitech.model.bean.ProductForKeyContent;
import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.model.bean.ProductMore;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.presenter.MallSearchPresenter;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.WrapLayout;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import app.api.ProductApi;
import app.http.HttpResult;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import common.ResultCallback;
import common.StringUtils;

/**
 * 商品关键字查询结果
 */
public class ProductForKeyActivity extends BaseActivity {

    private EditText searchEdit;
    private Context context;
    private XTPtrRecyclerView shopListView;
    private ProductForKeyAdapter2 shopAdapter;
    private LinearLayout noDataLayout;
    private boolean pending;
    private List<ProductMore.Shop> shopList = new ArrayList<>();
    /**
     * Search text sent with every request; it is taken from the "key" extra at creation and
     * re-read from the edit box on each refresh.
     */
    private String keyword;
    private Handler handler9;
    private final long delayMillis = 200;
    /**
     * Page number for the next request: refreshShops resets it to 1 and every 200 response
     * advances it, so after the first page succeeds it is 2 and loadMore may fetch.
     */
    private int pageIndex = 1;
    /**
     * Requested page size, also used by loadMore to tell a full last page from a short one.
     */
    private int pageSize = 10;
    private int pendingCount;
    /**
     * Incremented on every refresh; loadShops captures it so that a success arriving after a newer
     * refresh is dropped.
     */
    private int requestSeq;
    private TextView cancelView;//取消的按钮
    private ProductKeyAdapter keywordShopAdapter;
    private WrapLayout keywordLayout;
    private RecyclerView hotProductView;
    private boolean isLoadingHot;
    private HotProductAdapter hotProductAdapter;
    private ProductForKeyActivity activity;
    public static final int requestCode = 20001;
    /**
     * Set once a search or hot response has been handled on the UI thread; the early returns on an
     * unparsable body leave it unchanged.
     */
    private boolean loaded = false;
    /**
     * Adapter data for the results list; after onCreate, element 0 is the content of view type
     * 1006 whose shop list accumulates all loaded pages, and the methods below reach it through
     * get(0).
     */
    private List<ProductForKeyContent> shopContents = new ArrayList<>();
    private List<ProductForKeyContent> hotContents = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.id_tv_cancel:
                self().finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_product_for_key);
        context = this;
        activity = this;
        // Any failure reading the extra, such as an intent without extras, is caught and leaves
        // keyword null.
        try {
            keyword = getIntent().getExtras().getString("key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initData();
        // initView must run before the block below, because the block posts to shopListView, which
        // initView looks up.
        initView();

        {//初始化ProductForKeyContent

            // This local list shadows the field of the same name; it becomes the results list that
            // loadShops clears and fills.
            List<ProductForKey.Shop> shopList = new ArrayList<>();
            ProductForKeyContent content = new ProductForKeyContent();
            content.setShopList(shopList);
            content.setViewType(1006);
            shopContents.add(0, content);
            // Posted so the refresh runs after onCreate returns, by which time shopContents
            // already holds its entry.
            shopListView.post(new Runnable() {
                @Override
                public void run() {
                    shopListView.refresh();
                }
            });

            ProductForKeyContent productKeyContent = new ProductForKeyContent();
            productKeyContent.setViewType(1008);
            hotContents.add(productKeyContent);
            List<ProductForKey.Shop> hotShopList = new ArrayList<>();
            ProductForKeyContent content2 = new ProductForKeyContent();
            content2.setShopList(hotShopList);
            content2.setViewType(1006);
            hotContents.add(content2);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(self());
        super.onDestroy();
    }

    private ProductForKeyActivity self(){
        return this;
    }

    private void initData() {
    }

    /**
     * Makes the edit box unfocusable first, and asks the input method to hide only when it is
     * active.
     */
    private void hideKeyboard() {
        searchEdit.setFocusable(false);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    private void initView() {
        cancelView=findViewById(R.id.id_tv_cancel);
        cancelView.setOnClickListener(this);
        searchEdit = findViewById(R.id.id_et_search);
        searchEdit.setText(keyword);//填入搜索关键词
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {//重写键盘上的搜索
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the keyboard's search action is handled; returning false for other actions
                // or an empty query leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtils.isEmpty(TextHighlighter.getText(searchEdit))) {
                        ToastUtils.showText(self(), "请输入你要搜索的商品");
                        return false;
                    }

                    ScreenUtils.hideSoftInput(searchEdit);
                    // Clears the previous results before the refresh, so old items are not kept
                    // once the list is next redrawn.
                    if (shopContents != null && shopContents.size() > 0 && shopContents.get(0).getShopList() != null) {
                        shopContents.get(0).getShopList().clear();
                    }
                    shopListView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    });
                    flag = true;
                }
                return flag;
            }

            private void refreshList() {
                shopListView.refresh();
            }
        });

        noDataLayout = findViewById(R.id.id_ll_no_data);

        handler9 = new Handler();
        shopListView = findViewById(R.id.recycler_view);
        shopAdapter = new ProductForKeyAdapter2(context, null);

        int orientation = RecyclerView.VERTICAL;
        shopListView.setLayoutManager(new CustomLinearLayoutManager(self(), orientation, false));
        // The page and offset from the listener are passed on, but loadMore decides from the
        // current list size and pageIndex.
        shopListView.setOnLoadMoreListener((page, offset) -> loadMore(page, offset));
        shopListView.setRefreshListener(new XTPtrRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                refreshShops(frame);
            }
        });
        shopListView.setAdapter(shopAdapter);
        // Load-more starts disabled; refreshShopView and a successful response turn it back on
        // once results exist.
        shopListView.disableLoadmore();//一开始需要设置禁用加载更多

        shopListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        shopAdapter.setOnItemClickListener(new ProductForKeyAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        // Runs while shopContents is still empty, so load-more stays disabled and the adapter
        // receives an empty list.
        refreshShopView();
        keywordLayout = findViewById(R.id.id_wraplayout_key);
        keywordLayout.setStyle(keywordLayout.MODE_TEXT);
        hotProductView = findViewById(R.id.rv);
        hotProductView.setNestedScrollingEnabled(false);
        // Hot products are shown in two columns.
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 2);
        hotProductView.setLayoutManager(layoutManager1);
        hotProductAdapter = new HotProductAdapter(this, null);
        hotProductView.setAdapter(hotProductAdapter);
        // With a null list, this only binds the keyword chips from
        // MallSearchPresenter.productKey and clears the hot grid.
        showHotProducts(null);
    }

    private void loadMore(int page, int offset) {
        // Stops when a non-empty list holds fewer than pageSize items: the first page was already
        // short, so nothing more exists.
        if (shopContents != null && shopContents.get(0) != null
                && shopContents.get(0).getShopList() != null
                && shopContents.get(0).getShopList().size() > 0) {
            if (shopContents.get(0).getShopList().size() < pageSize) {//小于每次访问的数量说明没有更多
                return;
            }
        }
        int size = 0;
        try {
            size = shopContents.get(0).getShopList().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A size that is not a multiple of pageSize means the last page was partial; with pageSize
        // 10, 23 items gives remainder 3 and stops, while 20 items continues.
        if (size > 0 && (size % pageSize != 0)) {//不是整页，说明没有更多
            return;
        }

        // Page 1 belongs to refresh; loading more proceeds only after a first page has succeeded
        // and advanced pageIndex.
        if (pageIndex > 1) {
            loadShops(false);
        }
    }

    private void refreshShops(final PtrFrameLayout frame) {
        // Picks up whatever is in the edit box, including a keyword put there by tapping a chip.
        keyword = searchEdit.getText().toString();

        shopListView.reenableLoadmore();
        pageIndex = 1;
        // Bumping the sequence makes any success still in flight for the old query return without
        // touching the list.
        requestSeq++;
        shopList = new ArrayList<>();
        // The list itself is cleared only when the page-1 response succeeds with code 200.
        loadShops(false);
    }

    private void finishRefresh() {
        shopListView.refresh();
    }

    private void fillKeywords(final WrapLayout wrapLayout, final String[] keys) {
        // Existing chips are removed first, so repeated calls replace the chips rather than append
        // to them.
        wrapLayout.removeAllViews();
        wrapLayout.setItemsArray(keys, context
                , ScreenUtils.dp2px(context, 5)
                , ScreenUtils.dp2px(context, 4)
                , ScreenUtils.dp2px(context, 3)
                , ScreenUtils.dp2px(context, 4)
                , ScreenUtils.dp2px(context, 3)
                , ScreenUtils.dp2px(context, 6)
                , 1
                , ScreenUtils.dp2px(context, 6)
                , ScreenUtils.dp2px(context, 7)
        );
        // Tapping a chip only fills the edit box; the search runs when the user submits or
        // refreshes.
        wrapLayout.setMarkClickListener(new WrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                searchEdit.setText(keys[position]);
            }
        });

    }

    private void bindHotProducts(List<ProductForKey.Shop> o) {
        // Keyword chips come from the static MallSearchPresenter.productKey, not from the hot
        // product response.
        showKeywords(keywordLayout, MallSearchPresenter.productKey);
        hotProductAdapter.setData(o);
    }

    /**
     * true shows the results list and hides the hot grid, false does the opposite, so only one of
     * them is visible.
     */
    private void switchListVisibility(boolean isShow) {
        if (isShow) {
            shopListView.setVisibility(View.VISIBLE);
            hotProductView.setVisibility(View.GONE);
        } else {
            shopListView.setVisibility(View.GONE);
            hotProductView.setVisibility(View.VISIBLE);
        }
    }

    private void showKeywords(final WrapLayout wrapLayout, ProductKey key) {
        // Hides the soft keyboard after 50 ms, then refocuses the edit box after 100 ms.
        ScreenUtils.hideSoftInputDelayed(self(), 50, searchEdit);
        ScreenUtils.focusDelayed(searchEdit, 100);
        if (key != null && key.getData() != null) {
            // One slot per entry; a null entry leaves its slot null.
            final String[] keys = new String[key.getData().size()];
            for (int i = 0; i < key.getData().size(); i++) {
                if (key.getData().get(i) != null) {
                    keys[i] = key.getData().get(i).getKey();
                }
            }
            // The chip views are built on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fillKeywords(wrapLayout, keys);
                }
            });
        }
    }

    /**
     * Gives every non-null shop the default background, then marks a checkerboard for a two-column
     * grid with the selected color, storing the resolved color values through setBgColorResId.
     * Returns the same list, untouched when it is null or empty.
     */
    private List<ProductForKey.Shop> applyShopColors(List<ProductForKey.Shop> list) {
        if (list == null || list.size() == 0) {
            return list;
        }
        int defaultColor = getResources().getColor(R.color.product_more_default);
        int selectedColor = getResources().getColor(R.color.product_more_selected);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).setBgColorResId(defaultColor);
            }
        }
        // The extra step alternates between 2 and 0, on top of the loop's own increment: from 0
        // this marks 0, 3, 4, 7, 8, 11, that is column 0 on even rows and column 1 on odd rows. A
        // null item is passed over without toggling m, which shifts the pattern for the items
        // after it.
        for (int i = 0, m = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).setBgColorResId(selectedColor);
                if (m == 0) {
                    m = 2;
                } else {
                    m = 0;
                }
                i += m;

                if (i >= list.size()) {
                    break;
                }
            }
        }
        return list;
    }

    private void refreshShopView() {
        // Load-more is enabled only while the results list has at least one item.
        shopListView.disableLoadmore();
        if (shopContents != null && shopContents.size() != 0 && shopContents.get(0) != null
                && shopContents.get(0).getShopList() != null && shopContents.get(0).getShopList().size() != 0) {
            shopListView.reenableLoadmore();
        } else {
            shopListView.disableLoadmore();
        }
        // The try covers get(0) while shopContents is still empty, as on the call from initView.
        try {//按双列交错设置选中背景色
            applyShopColors(shopContents.get(0).getShopList());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hands over the whole contents list; the colors were set on its items in place just
        // before.
        shopAdapter.setListData(shopContents);
    }

    private void showHotProducts(final List<ProductForKey.Shop> shopList) {
        // Posts to the UI thread so that callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindHotProducts(shopList);
            }
        });
    }


    public void loadShops(boolean showLoading) {
        if (showLoading) {
            self().updateLoadingOnUiThread(true);
        }
        // Captures the sequence at send time; only onSuccess compares it, while onFailure runs
        // regardless.
        final int seq = requestSeq;
        ProductApi.searchProducts(keyword, pageIndex,pageSize,new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                self().runOnUiThread(()->{
                    shopListView.refreshComplete();
                    self().hideLoading2();
                    refreshShopView();
                    ToastUtils.showText(self(), getString(R.string.network_error1));
                    // With no results to show, a failed search falls back to the hot products
                    // grid.
                    if (shopContents == null || shopContents.get(0) == null || shopContents.get(0).getShopList() == null
                            || shopContents.get(0).getShopList().size() == 0) {
                        switchListVisibility(false);
                        loadHotProducts(false);
                    }
                });
            }
            @Override
            public void onSuccess(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != requestSeq) {
                            return;
                        }
                        self().hideLoading2();
                        shopListView.refreshComplete();

                        if (result instanceof HttpResult) {
                            HttpResult httpResult = (HttpResult) result;
                            ProductForKey productForKey = GsonUtils.fromJson(httpResult.getResponseText(), ProductForKey.class);
                            // An unparsable body redraws the list and returns before loaded is
                            // set.
                            if (productForKey == null) {
                                refreshShopView();
                                return;
                            }
                            int code = httpResult.getCode();
                            switch (code) {
                                case 200:
                                    // Page 1 replaces the previous results; later pages append to
                                    // them.
                                    if (pageIndex == 1) {
                                        shopContents.get(0).getShopList().clear();
                                    }
                                    if (productForKey.getData() != null && productForKey.getData().getShopList() != null)
                                        shopContents.get(0).getShopList().addAll(productForKey.getData().getShopList());
                                    // Advanced on any 200 response, even when the page came back
                                    // empty.
                                    pageIndex++;
                                    shopListView.reenableLoadmore();
                                    // An empty result hides the list and loads hot products in its
                                    // place.
                                    if (shopContents != null && shopContents.get(0) != null && shopContents.get(0).getShopList() != null
                                            && shopContents.get(0).getShopList().size() != 0) {
                                        switchListVisibility(true);
                                    } else {
                                        switchListVisibility(false);
                                        loadHotProducts(false);
                                    }
                                    refreshShopView();
                                    break;
                                // Other codes keep the current results and show the message from
                                // the parsed response.
                                default:
                                    refreshShopView();
                                    com.zalvolio.sitech.util.ToastUtils.showToastMessage(activity, productForKey.getMessage());
                                    break;
                            }
                        }
                        loaded = true;
                    }
                });
            }
        });
    }


    public void loadHotProducts(boolean showLoading) {
        isLoadingHot = true;
        if (showLoading) {
            self().updateLoadingOnUiThread(true);
        }
        ProductApi.fetchHostProducts(new ResultCallback() {

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                self().runOnUiThread(()->{
                    self().hideLoading2();
                    // A failed hot load clears the grid, leaving only the keyword chips.
                    showHotProducts(null);
                    ToastUtils.showText(self(), getString(R.string.network_error1));
                });
            }

            @Override
            public void onSuccess(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        self().hideLoading2();
                        // Also completes the results list's refresh, since in this code the hot
                        // load is started only from loadShops' callbacks.
                        shopListView.refreshComplete();
                        if (result instanceof HttpResult) {
                            HttpResult httpResult = (HttpResult) result;
                            HotProduct hotProduct;
                            int code = httpResult.getCode();
                            switch (code) {
                                case 200:
                                    // Only a 200 response is parsed; a null parse clears the grid
                                    // and returns before loaded is set.
                                    hotProduct = GsonUtils.fromJson(httpResult.getResponseText(), HotProduct.class);
                                    if (hotProduct == null) {
                                        showHotProducts(null);
                                        return;
                                    }
                                    showHotProducts(hotProduct.getData());
                                    break;
                                // A 400 empties the grid and shows the message field of the
                                // response.
                                case 400:
                                    showHotProducts(new ArrayList<ProductForKey.Shop>());
                                    com.zalvolio.sitech.util.ToastUtils.showToastMessage(activity, httpResult.optString("message"));
                                    break;
                                // Any other code empties the grid and shows a generic network
                                // error toast.
                                default:
                                    showHotProducts(new ArrayList<ProductForKey.Shop>());
                                    com.zalvolio.sitech.util.ToastUtils.showToastMessage(activity.self(), "网络错误");
                                    break;
                            }
                        }
                        loaded = true;
                    }
                });
            }
        });
    }

}
