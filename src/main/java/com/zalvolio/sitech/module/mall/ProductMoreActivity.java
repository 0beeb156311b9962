/*
 * Shows a paged list of shops for one category or a set of categories, with the data source chosen
 * by the typeFrom extra. onCreate reads the extras, builds the toolbar and list, puts one content
 * item with an empty shop list into contents, and requests page 1. requestShops wraps the chosen
 * callback so that successes from before a pull-to-refresh are dropped by sequence number. The
 * callback writes the page into the first content item, advances page and calls refreshList, which
 * toggles the empty view, recolours rows and hands contents to the adapter. Load-more and
 * pull-to-refresh both go back through requestShops.
 */
package com.zalvolio.sitech.module.mall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ProductMoreAdapter2;
import com.zalvolio.sitech.model.bean.ProductMore;
import com.zalvolio.sitech.model.bean.ProductMoreContent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;

import app.api.ProductApi;
import app.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

import common.ResultCallback;

public class ProductMoreActivity extends BaseActivity {

    private Context context;
    private ProductMoreActivity activity;

    private UltimateRecyclerView recyclerView;
    private ProductMoreAdapter2 adapter;
    private LinearLayout noDataLayout;
    private Handler handler10;

    private String title;
    private String categoryIds;
    private int typeFrom;
    private boolean loading;
    /**
     * Replaced on pull-to-refresh; the shops actually shown live in contents.get(0).
     */
    private List<ProductMore.Shop> shopList = new ArrayList<>();


    /**
     * Next page to request, starting at 1. It is reset to 1 by pull-to-refresh and advanced only
     * after a code-200 response, so after a failure the next load asks for the same page again.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Generation counter, incremented on each pull-to-refresh; requestShops captures it so that a
     * success from an earlier generation is discarded.
     */
    private int requestSeq;
    private boolean loaded = false;

    /**
     * Adapter data. Index 0 holds the shop list that every callback reads and writes, so it must
     * exist before any response arrives.
     */
    private List<ProductMoreContent> contents = new ArrayList<>();


    /**
     * typeFrom value that routes requests to the category endpoint and categoryCallback; any other
     * value uses the search endpoint and shopCallback.
     */
    public static final int TYPE_CATEGORY = 20001;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_product_more);

        context = this;
        activity = this;

        // If the extras are missing, the exception is swallowed: title and categoryIds stay null
        // and typeFrom stays 0, which selects the search path.
        try {
            title = getIntent().getExtras().getString("title");
            categoryIds = getIntent().getExtras().getString("categoryIds");
            typeFrom = getIntent().getExtras().getInt("typeFrom");
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        setupToolbar();
        initView();

        // Added only after initView has run, so the refreshList call inside initView sees an empty
        // contents and shows the empty view.
        ArrayList<ProductMore.Shop> shops1 = new ArrayList<>();

        ProductMoreContent content = new ProductMoreContent();
        content.setShopList(shops1);
        content.setViewType(1006);

        contents.add(0, content);
        // true shows the loading dialog; only this first load passes it.
        requestShops(true);

    }

    /**
     * 标题栏
     */
    private void setupToolbar() {
        toolbarHelper.setTitle(title);
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initView() {
        noDataLayout = findViewById(R.id.id_ll_no_data);
        handler10 = new Handler();
        recyclerView = findViewById(R.id.recycler_view);

        // Starts with no data; refreshList supplies contents through setDataList.
        adapter = new ProductMoreAdapter2(context, null);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.reenableLoadmore();


        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // A non-empty list shorter than one page means the last page came back short. For
                // example, 7 shops with pageSize 10 stops here and nothing more is fetched.
                if (contents != null && contents.get(0) != null && contents.get(0).getShopList() != null)
                    if (contents.get(0).getShopList().size() > 0 && contents.get(0).getShopList().size() < pageSize) {
                        return;
                    }
                int dataSize = 0;
                try {
                    dataSize = contents.get(0).getShopList().size();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                // Stops when the total is not a multiple of the page size. For example, 25 shops
                // stop here while 20 request the next page; an empty list (0) still requests.
                if (dataSize > 0 && dataSize % pageSize != 0) {
                    return;
                }
                requestShops(false);
            }
        });

        //下拉刷新中的监听器。
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page back at 1, the success callback clears the old shops before appending.
                // Incrementing requestSeq makes any page still in flight be dropped.
                page = 1;
                requestSeq++;
                shopList = new ArrayList<>();

                requestShops(false);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.showEmptyView();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        adapter.setItemClickListener(new ProductMoreAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
            }
        });

        refreshList();
    }

    /**
     * 使用背景变换
     */
    private List<ProductMore.Shop> applyAlternateBackground(List<ProductMore.Shop> list) {

        if (null == list || list.size() == 0) {
            return list;
        }

        int defaultBgColor = getResources().getColor(R.color.product_more_default);
        int selectedBgColor = getResources().getColor(R.color.product_more_selected);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).setBgColorResId(defaultBgColor);
            }
        }

        int nextIndex = 0;
        boolean isOdd = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).setBgColorResId(selectedBgColor);
                nextIndex = isOdd ? 2 : 0;
                i += nextIndex;
                if (i >= list.size()) {
                    break;
                }
                isOdd = !isOdd;
            }
        }
        return list;
    }

    /**
     * 添加尾部
     */
    private void appendFooter() {

        try {
            // Acts only when the first item has shops and contents holds a single item, so a
            // repeat call returns at the size check. It sets every shop's view type to 1006 and
            // appends a second, empty content with view type 1007.
            if (contents != null && contents.size() > 0
                    && contents.get(0) != null && contents.get(0).getShopList() != null
                    && contents.get(0).getShopList().size() > 0) {
                if (contents.size() >= 2) {
                    return;
                }

                for (int i = 0; i < contents.get(0).getShopList().size(); i++) {
                    contents.get(0).getShopList().get(i).setViewType(1006);
                }
                ArrayList<ProductMore.Shop> shops = new ArrayList<>();
                ProductMoreContent content = new ProductMoreContent();
                content.setShopList(shops);
                content.setViewType(1007);

                contents.add(content);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.showEmptyView();

        // The empty view stays shown unless the first content item has at least one shop.
        if (contents == null || contents.size() == 0 || contents.get(0) == null
                || contents.get(0).getShopList() == null || contents.get(0).getShopList().size() == 0) {
            recyclerView.showEmptyView();
        } else {
            recyclerView.hideEmptyView();
        }
        // Caught because contents is still empty when initView calls this method, so get(0) throws
        // before the first item is added.
        try {
            applyAlternateBackground(contents.get(0).getShopList());
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.setDataList(contents);

    }


    /**
     * Requests the current page from the endpoint chosen by typeFrom. Successes reach the real
     * callback on the UI thread only if requestSeq still equals the value captured here; failures
     * are always forwarded.
     */
    public void requestShops(boolean isShowDialog) {
        if (isShowDialog) {
            activity.updateLoadingOnUiThread(true);
        }

        // A page that arrives after a pull-to-refresh started belongs to the old list and is dropped.
        final int seq = requestSeq;
        final ResultCallback callback = typeFrom == TYPE_CATEGORY ? categoryCallback : shopCallback;
        ResultCallback current = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(() -> {
                    if (seq == requestSeq) {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(Object failObj) {
                callback.onFailure(failObj);
            }
        };
        if (typeFrom == TYPE_CATEGORY) {
            // On this path categoryIds must parse as an int; a null or non-numeric value throws
            // NumberFormatException here.
            ProductApi.fetchCategoryProducts(Integer.parseInt(categoryIds), "" + page, "" + pageSize, current);
        } else {
            ProductApi.searchProductsByCategories(categoryIds, "" + page, "" + pageSize, "1", current);
        }


    }

    /**
     * Handles search-endpoint results on the UI thread. It stops the refresh spinner and the
     * loading dialog, then parses the body. On code 200 it replaces (page 1) or extends the first
     * content's shops and advances page. A body that does not parse, or a non-200 code, leaves
     * page unchanged; a non-200 code also shows the server's message.
     */
    private ResultCallback shopCallback = new ResultCallback() {

        @Override
        public void onFailure(Object failObj) {
            super.onFailure(failObj);
            activity.runOnUiThread(() -> {
                activity.hideLoading2();
                // Redraws with whatever shops are already held; page is untouched, so a retry asks
                // for the same page.
                refreshList();
                cn.talririx.library.common.view.ToastUtils.showText(activity, getString(R.string.network_error1));
            });
        }

        @Override
        public void onSuccess(final Object result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(false);
                    activity.hideLoading2();
                    if (result instanceof HttpResult) {
                        HttpResult httpResult = (HttpResult) result;
                        ProductMore response = GsonUtils.fromJson(httpResult.getResponseText(), ProductMore.class);
                        if (null == response) {
                            refreshList();
                            return;
                        }

                        if (httpResult.getCode() != 200) {
                            refreshList();
                            ToastUtils.showToastMessage(activity, response.getMessage());
                        } else {


                            // page is still the number just requested, so page 1 means a first
                            // load or a refresh and the old shops are dropped.
                            if (page == 1) {
                                contents.get(0).getShopList().clear();
                            }

                            if (response.getData() != null && response.getData().getShopList() != null) {
                                contents.get(0).getShopList().addAll(response.getData().getShopList());
                            }

                            page++;
                            recyclerView.reenableLoadmore();
                            refreshList();
                        }
                    }
                    // Set after any delivered success, including bodies that fail to parse and
                    // non-200 codes.
                    loaded = true;
                }
            });
        }
    };

    /**
     * Handles category-endpoint results on the UI thread with the same parse, page-1 clear, append
     * and page-advance steps as shopCallback.
     */
    private ResultCallback categoryCallback = new ResultCallback() {
        @Override
        public void onFailure(Object failObj) {
            super.onFailure(failObj);
            activity.runOnUiThread(() -> {
                activity.hideLoading2();
                refreshList();
                cn.talririx.library.common.view.ToastUtils.showText(activity, getString(R.string.network_error1));
            });
        }

        @Override
        public void onSuccess(final Object result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    if (result instanceof HttpResult) {
                        HttpResult httpResult = (HttpResult) result;
                        ProductMore response = GsonUtils.fromJson(httpResult.getResponseText(), ProductMore.class);
                        if (null == response) {
                            refreshList();
                            return;
                        }

                        if (httpResult.getCode() != 200) {
                            refreshList();
                            ToastUtils.showToastMessage(activity, response.getMessage());
                        } else {


                            if (page == 1) {
                                contents.get(0).getShopList().clear();
                            }

                            if (response.getData() != null && response.getData().getShopList() != null) {
                                contents.get(0).getShopList().addAll(response.getData().getShopList());
                            }

                            page++;
                            recyclerView.reenableLoadmore();
                            refreshList();
                        }
                    }
                    loaded = true;
                }
            });
        }
    };


    private ProductMoreActivity getSelf() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity from the default EventBus before the base class tears down.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
