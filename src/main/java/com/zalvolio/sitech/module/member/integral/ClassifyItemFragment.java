/*
 * Shows one tab of the points screen as a list. "integral_info" is loaded page by page from the
 * server, and "integral_rule" is read once from a bundled JSON asset. onStart binds the view and
 * listeners, then starts a refresh for the info type or loads the rule data directly.
 * Pull-to-refresh, load-more and reaching the bottom on scroll all go through loadData, guarded by
 * isLoading and by pointsList being shorter than totalCount. Every result ends in showPointsData
 * on the posted thread. That method replaces or appends rows, updates totalCount, creates the
 * adapter on first data and clears isLoading.
 */
package com.zalvolio.sitech.module.member.integral;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.PointsAdapter;
import com.zalvolio.sitech.fragment.BaseCarFragment;
import com.zalvolio.sitech.model.bean.PointsInfoBean;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.UserInfoUtils;
import com.zalvolio.sitech.view.XTRecycView2;

import app.api.MainApi;
import app.http.HttpResult;

import app.util2.Logger2;
import common.ResultCallback;
import common.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassifyItemFragment extends BaseCarFragment {
    private static final String TAG = "ClassifyItemFragment";
    private static final String ARG_TYPE = "integralType";
    private View rootView = null;
    private Context context = null;
    private XTRecycView2 recycleView = null;
    private PointsAdapter adapter = null;
    /**
     * The last page requested. requestInfoPage increments it first, so after a reset to 0 the next
     * request asks for page 1; a page that fails steps it back.
     */
    private int pageIndex = 0;
    /**
     * Total reported by the last non-empty response. It starts at 0, so no load-more happens
     * before the first page arrives.
     */
    private int totalCount = 0;
    private boolean isLoading = false;
    private boolean dataLoaded = false;
    private long lastLoadTime = 0;
    private long refreshIntervalMs = 5 * 60 * 1000;
    private String integralType = "";  //当前页是积分详情还是积分规则
    /**
     * The adapter is built with this list and it is later cleared or appended to in place, so its
     * contents always match what is shown.
     */
    private List<PointsInfoBean.PointsDataBean.PointsListBean> pointsList = new ArrayList<>();


    private boolean isInfoType() {
        return "integral_info".equalsIgnoreCase(integralType);
    }

    private void setupListeners() {

        recycleView.setLoadDataListener(new XTRecycView2.LoadDataListener() {
            @Override
            public void onLoadMore() {
                Logger2.e(TAG, "xtRecycView loadMore=======");
                // Load-more is allowed only while fewer rows are held than the server total and no
                // request is in flight. For example, 20 rows of 25 allows it, while 25 of 25 does
                // not.
                if (pointsList.size() < totalCount) {
                    if (!isLoading) {
                        isLoading = true;
                        loadData(true);
                    }
                }
            }

            @Override
            public void onRefresh() {
                Logger2.e(TAG, "xtRecycView onRefresh=======");
                if (!isLoading) {
                    // Resetting to 0 makes requestInfoPage ask for page 1 on this refresh.
                    pageIndex = 0;
                    isLoading = true;
                    loadData(false);
                }
            }
        });



        recycleView.setScrollListener(new RecyclerView.OnScrollListener() {

            boolean scrolled = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Logger2.e("DiscoverFragment", "addScrollListener=============newState==" + newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Acts only when scrolling stops. The bottom counts as reached when the last
                // completely visible position is the final index, for example position 19 of 20
                // items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    final boolean isNotBottom = recyclerView.canScrollVertically(1);
                    Logger2.d("DiscoverFragment", "isNotBottom=====" + isNotBottom);
                    if (lastPosition == (totalItemCount - 1)) {
                        //滑动到了底部
                        recycleView.setLoadMoreViewVisible(true);
                        if (pointsList.size() < totalCount) {
                            recycleView.setLoadMoreViewText("正在加载中...");
                            if (!isLoading) {
                                loadData(true);
                                isLoading = true;
                            }
                        } else {
                            recycleView.setLoadMoreViewText("已经到最后了");
                            // When everything is loaded, the end message stays for 1000 ms before
                            // the footer is hidden.
                            ThreadUtils.postDelayed(() -> hideLoadMoreView(), 1000);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void hideLoadMoreView() {
        recycleView.setLoadMoreViewVisible(false);
    }

    /**
     * Always stops the refresh animation, records the load time and clears isLoading, whether or
     * not any data came back.
     */
    private void showPointsData(PointsInfoBean itemBean, boolean loadMore) {
        recycleView.stopRefreshing();
        lastLoadTime = System.currentTimeMillis();

        if (itemBean != null) {
            if (itemBean.getData() != null) {
                // A null or empty page changes nothing, so the rows and totalCount keep their
                // previous values. Otherwise a non-load-more result clears the rows before
                // appending.
                if (itemBean.getData().getPointsList() != null && !itemBean.getData().getPointsList().isEmpty()) {

                    if (!loadMore) {
                        pointsList.clear();
                    }
                    pointsList.addAll(itemBean.getData().getPointsList());
                    totalCount = itemBean.getData().getTotal();
                    // The adapter is created on the first non-empty result and reused after that,
                    // with the same list reset into it.
                    if (adapter == null) {
                        adapter = new PointsAdapter(getActivity(), integralType, pointsList);
                        recycleView.setAdapter(adapter);
                    } else {
                        adapter.setData(pointsList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
        isLoading = false;
    }

    private void loadData(boolean loadMore) {
        // The type is matched case-sensitively here. Any other type loads nothing, and then
        // isLoading is not cleared.
        switch (integralType){
            case "integral_info":
                requestInfoPage(loadMore);
                break;
            case "integral_rule":
                loadRuleData();
                break;
        }
    }

    /**
     * Rule data comes from the asset in one piece, so it always replaces the list rather than
     * appending.
     */
    private void loadRuleData() {
        String jsonText = UserInfoUtils.readAssetText(getActivity(), "integral_rule.json");
        PointsInfoBean itemBean = GsonUtils.fromJson(jsonText, PointsInfoBean.class);
        showPointsData(itemBean, false);
    }

    private void requestInfoPage(final boolean loadMore) {

        pageIndex++;

        MainApi.getIntegralPage(pageIndex, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                HttpResult httpResult = (HttpResult) result;
                // Only a 200 code is shown. Any other code leaves the list unchanged, like a failure.
                if (httpResult.getCode() == 200) {
                    PointsInfoBean itemBean = GsonUtils.fromJson(httpResult.getResponseText(), PointsInfoBean.class);
                    //保存并且显示数据
                    ThreadUtils.post(() -> showPoints(itemBean, loadMore));
                } else {
                    ThreadUtils.post(() -> showFailure(loadMore));
                }

            }

            @Override
            public void onFailure(Object e) {
                super.onFailure(e);
                ThreadUtils.post(() -> showFailure(loadMore));
            }

            private void showPoints(PointsInfoBean infoBean, boolean loadMore) {
                showPointsData(infoBean, loadMore);
            }

            // The page was not loaded, so the next request asks for it again.
            private void showFailure(boolean loadMore) {
                pageIndex--;
                showPointsData(null, loadMore);
            }
        });
    }


    /**
     * For the system, which restores the fragment with its arguments.
     */
    public ClassifyItemFragment() {
    }

    /**
     * The type is stored both in the field and in the arguments. onCreateView reads it back from
     * the arguments, so it also survives when the system recreates the fragment with the
     * no-argument constructor.
     */
    public ClassifyItemFragment(String key) {
        context = getActivity();
        this.integralType = key;
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, key);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.e(TAG, "onActivityCreated==integralType=" + integralType);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments.
        integralType = requireArguments().getString(ARG_TYPE);
        Logger2.e(TAG, "onCreateView==integralType=" + integralType);

        // The root view is inflated only once and returned again whenever the view is recreated,
        // so it keeps its list and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_integral_info_list, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View rootView) {
        recycleView = rootView.findViewById(R.id.id_integral_recycle);
        recycleView.setLoadMoreViewVisible(false);
        if(isInfoType()) {
            recycleView.enableRefresh();
        } else {
            recycleView.disableRefresh();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Logger2.e(TAG, "积分详情，请求数据====integralType===" + integralType);
        // Runs on every start, so the view is set up and listeners are attached again each time
        // the fragment becomes visible.
        initView(rootView);
        setupListeners();
        // Info uses the list's own refresh, which is enabled for that type in initView. Rule has
        // refresh disabled, so it loads directly.
        if (recycleView != null && "integral_info".equalsIgnoreCase(integralType)) {
            Logger2.e(TAG, "积分详情，请求数据=======");
            recycleView.autoRefresh();
        } else if("integral_rule".equalsIgnoreCase(integralType)) {
            loadData(false);
        }
    }
}
