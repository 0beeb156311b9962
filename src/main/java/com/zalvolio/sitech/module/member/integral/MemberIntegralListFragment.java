/*
 * Shows either a paged list of points entries or a fixed rules list read from an asset, depending
 * on the type stored in the arguments. onStart binds the recycler and its listeners. It then
 * either starts a recycler refresh for the info type or loads the rule asset at once. Refresh,
 * load-more and the scroll-to-bottom handler all go through loadData, which sends the info type to
 * MainApi.getIntegralPage and the rule type to the asset. Both paths end in applyPoints. The
 * handlers share isLoading, pageIndex, totalCount and the points list: they start a load only
 * while isLoading is false, and applyPoints clears it.
 */
package com.zalvolio.sitech.module.member.integral;

import app.util2.Logger2;

import common.ResultCallback;
import common.ThreadUtils;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.PointsAdapter;
import com.zalvolio.sitech.fragment.BaseFragment;
import com.zalvolio.sitech.model.bean.PointsInfoBean;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.XTRecycView2;

import app.api.MainApi;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpResult;

public class MemberIntegralListFragment extends BaseFragment {

    private static final String TAG = "ClassifyItemFragment";
    /**
     * The constructor stores the type both in the field and in the arguments. onCreateView reads
     * it back from the arguments, so a fragment that the system recreates through the no-arg
     * constructor still gets its type.
     */
    private static final String ARG_TYPE = "integralType";

    private View rootView = null;
    private Context context = null;
    private XTRecycView2 recycler = null;
    private PointsAdapter adapter = null;
    /**
     * Number of the last page requested from MainApi. A value of 0 means no page has been
     * requested since the last refresh.
     */
    private int pageIndex = 0;
    /**
     * Total reported by the last non-empty page. It is compared with points.size() to decide
     * whether more pages remain, so load-more does nothing before the first successful page, when
     * it is still 0.
     */
    private int totalCount = 0;
    /**
     * Guards against overlapping requests from the refresh, load-more and scroll handlers.
     */
    private boolean isLoading = false;
    private boolean refreshing = false;
    private long lastUpdateTime = 0;
    private long refreshIntervalMs = 300000L;
    private String integralType = "";

    //积分列表数据
    private List<PointsInfoBean.PointsDataBean.PointsListBean> points = new ArrayList<>();

    /**
     * For the system, which restores the fragment with its arguments.
     */
    public MemberIntegralListFragment() {
    }

    /**
     * @param integralType 类型
     */
    public MemberIntegralListFragment(String integralType) {
        this.context = getActivity();
        this.integralType = integralType;
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, integralType);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        integralType = requireArguments().getString(ARG_TYPE);
        Logger2.info(TAG, "onCreateView==integralType=" + integralType);
        // The view is inflated once per fragment instance. Later calls to onCreateView return the
        // same view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_integral_info_list, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.info(TAG, "onActivityCreated==integralType=" + integralType);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.info(TAG, "积分详情，请求数据====integralType===" + integralType);

        // These calls must come before any load, because applyPoints calls
        // recycler.stopRefreshing. They run on every onStart, so the listeners are set again each
        // time the fragment starts.
        initRecycler(rootView);
        bindListeners();
        //积分详情触发刷新，积分规则直接加载
        if (null != recycler && "integral_info".equalsIgnoreCase(integralType)) {
            Logger2.info(TAG, "积分详情，请求数据=======");
            recycler.autoRefresh();
        } else if ("integral_rule".equalsIgnoreCase(integralType)) {
            loadData(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initRecycler(View rootView) {
        recycler = rootView.findViewById(R.id.id_integral_recycle);
        // The footer starts hidden. Only the scroll handler shows it, when the last row is
        // reached.
        recycler.setLoadMoreViewVisible(false);
        // Pull-to-refresh is enabled only for the info type. The rule list is fixed, so it has
        // nothing to refresh.
        if (isInfoType()) {
            recycler.enableRefresh();
        } else {
            recycler.disableRefresh();
        }
    }

    /**
     * 积分详情
     *
     * @return isInfoType
     */
    private boolean isInfoType() {
        return "integral_info".equalsIgnoreCase(integralType);
    }

    private void bindListeners() {
        recycler.setLoadDataListener(new XTRecycView2.LoadDataListener() {
            @Override
            public void onRefresh() {
                Logger2.info(TAG, "xtRecycView onRefresh=======");
                // Reset only when the refresh runs, so the next request asks for page 1 because
                // requestPoints increments first.
                if (!isLoading) {
                    pageIndex = 0;
                    isLoading = true;
                    loadData(false);
                }

            }

            @Override
            public void onLoadMore() {
                Logger2.info(TAG, "xtRecycView loadMore=======");
                // Example: with 20 entries loaded and totalCount 45, the next page is requested.
                // With 45 of 45 loaded, nothing happens.
                if (points.size() < totalCount && !isLoading) {
                    isLoading = true;
                    loadData(true);
                }
            }
        });

        recycler.setScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolled = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Logger2.info("DiscoverFragment", "addScrollListener=============newState==" + newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 10 items, the bottom is reached only when item 9 is completely
                    // visible. A partly visible last row does not count.
                    int lastVisiblePosition = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    boolean isNotBottom = recyclerView.canScrollVertically(1);
                    Logger2.debug("DiscoverFragment", "isNotBottom=====" + isNotBottom);
                    if (lastVisiblePosition == totalItemCount - 1) {
                        recycler.setLoadMoreViewVisible(true);
                        // When all entries are loaded, the end text is shown and the footer is
                        // hidden again after 1000 ms.
                        if (points.size() < totalCount) {
                            recycler.setLoadMoreViewText("正在加载中...");
                            if (!isLoading) {
                                loadData(true);
                                isLoading = true;
                            }
                        } else {
                            recycler.setLoadMoreViewText("已经到最后了");
                            ThreadUtils.postDelayed(() -> hideLoadMoreView(),
                                    1000L);
                        }
                    }
                }

            }

            /**
             * 移除Footer
             */
            private void hideLoadMoreView() {
                recycler.setLoadMoreViewVisible(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

    }

    /**
     * 加载数据
     *
     * @param loadMore 加载更多
     */
    private void loadData(boolean loadMore) {
        // Any type other than the two known values loads nothing.
        switch (integralType) {
            case "integral_info":
                //所有积分详情
                requestPoints(loadMore);
                break;
            case "integral_rule":
                //积分规则
                loadRuleFromAsset();
                break;
            default:
                break;
        }
    }

    /**
     * 积分规则
     */
    private void loadRuleFromAsset() {
        // The asset uses the same JSON shape as a network page. It is applied as a non-load-more
        // result, so it replaces the list.
        PointsInfoBean ruleBean = GsonUtils.fromJson(DateUtils.readAssetString(getActivity(), "integral_rule.json"), PointsInfoBean.class);
        applyPoints(ruleBean, false);
    }

    /**
     * 拉取积分
     *
     * @param loadMore 加载更多
     */
    private void requestPoints(boolean loadMore) {
        // Incremented before the call: after a refresh reset to 0 this asks for page 1, and each
        // load-more asks for the next page. A failed request steps it back.
        ++pageIndex;
        MainApi.getIntegralPage(pageIndex, new ResultCallback() {
            @Override
            public void onSuccess(Object res) {
                HttpResult response = (HttpResult) res;
                // Only code 200 reaches applyPoints with a page. Other codes leave the list as it
                // is, like a failure.
                if (response.getCode() == 200) {
                    PointsInfoBean bean = GsonUtils.fromJson(response.getResponseText(), PointsInfoBean.class);
                    // The parsed page is handed to ThreadUtils.post, so the list and adapter
                    // updates run there rather than inside the network callback.
                    ThreadUtils.post(() -> deliverPoints(bean, loadMore));
                } else {
                    ThreadUtils.post(() -> deliverFailure(loadMore));
                }
            }

            private void deliverPoints(PointsInfoBean bean, boolean loadMore) {
                applyPoints(bean, loadMore);
            }

            // The page was not loaded, so the next request asks for it again.
            private void deliverFailure(boolean loadMore) {
                --pageIndex;
                applyPoints(null, loadMore);
            }

            @Override
            public void onFailure(Object res) {
                super.onFailure(res);
                // A transport failure takes the same path as a non-200 code: the page number steps
                // back and applyPoints gets null.
                ThreadUtils.post(() -> deliverFailure(loadMore));
            }
        });
    }

    /**
     * 配置积分
     *
     * @param bean     积分 bean
     * @param loadMore loadMore
     */
    private void applyPoints(PointsInfoBean bean, boolean loadMore) {
        // The refresh indicator is stopped on every outcome, including failure and empty pages.
        recycler.stopRefreshing();
        lastUpdateTime = System.currentTimeMillis();
        // A null bean, missing data or an empty list leaves points, totalCount and the adapter
        // unchanged. For example, a refresh that returns no entries keeps the old ones on screen.
        if (null != bean && null != bean.getData() && null != bean.getData().getPointsList() && !bean.getData().getPointsList().isEmpty()) {
            if (!loadMore) {
                // A refresh or a rule load replaces the list, while load-more appends to it.
                points.clear();
            }
            points.addAll(bean.getData().getPointsList());
            totalCount = bean.getData().getTotal();
            // The adapter is created on the first non-empty result and given the points list
            // itself. Later results go through setData and a full notify.
            if (null == adapter) {
                adapter = new PointsAdapter(getActivity(), integralType, points);
                recycler.setAdapter(adapter);
            } else {
                adapter.setData(points);
                adapter.notifyDataSetChanged();
            }
        }
        // The flag is cleared on every path through this method, so the next refresh or load-more
        // can start.
        isLoading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
