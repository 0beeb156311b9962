/*
 * Shows the user's own activities for the type given in the fragment arguments, as a
 * pull-to-refresh, paged list. Pages come from ActivityApi.listMyActivities by page number and
 * type, with no cursor. Page 1 replaces actList, later pages append, and the adapter is handed
 * actList after each load. BBSActEvent events on the EventBus either reload page 1 or replace
 * items by activity id. The root view is kept across view recreations and is detached from its old
 * parent before it is returned.
 */
package com.zalvolio.sitech.module.bbs.act.myactlist;

import common.ResultCallback;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.model.bean.act.BaseListBean;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import listener.TopicTabListener;

import app.api.ActivityApi;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.http.HttpResult;

public class MyActListFragment extends Fragment implements TopicTabListener {

    private View rootView;
    private XTPtrRecyclerView recyclerView;
    private MyActListAdapter adapter;

    private String type = "";
    private int pageIndex = 1;
    private final int pageSize = 10;

    /**
     * Null until the first successful load creates it, which is why the event and load code check
     * it first.
     */
    private ArrayList<BBSActBean> actList;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_list_type1, null);
            type = getArguments().getString("type");
            initViews(rootView);
        }

        // The kept rootView may still belong to an earlier container. Removing it first lets the
        // new container add it without the view already having a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only in onDestroy, so events still arrive while the view is gone and the
        // fragment is alive.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSActEvent event) {
        switch (event.getEventName()) {
            case "com.zalvolio.sitech.bbs.act.sign":
            case "com.zalvolio.sitech.bbs.act.cancel.sign":
            case "com.zalvolio.sitech.bbs.act.delete": {
                // 报名、取消报名或删除后重新加载，随后继续按事件对象更新列表项
                loadActs(1);
            }
            case "com.zalvolio.sitech.bbs.act.status.change":
            case "com.zalvolio.sitech.bbs.act.detail": {//详情页改变，列表也改变
                // Only a BBSActBean event object updates entries, and every entry with its
                // activity id is replaced by it. Nothing changes before the first load has created
                // actList.
                if (actList != null && event.getEventObj() != null && event.getEventObj() instanceof BBSActBean) {
                    BBSActBean bbsActBean = (BBSActBean) event.getEventObj();
                    for (int i = 0; i < actList.size(); i++) {
                        if (bbsActBean.getActivityId() == actList.get(i).getActivityId()) {
                            actList.set(i, bbsActBean);
                        }
                    }
                    adapter.setItems(actList);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                break;
        }
    }

    private void initViews(View rootView) {
        findRecyclerView(rootView);
        setupRecyclerView();
    }

    private void findRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.list);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore);
        recyclerView.setOnLoadMoreListener(this::onLoadMore);
        recyclerView.showLoadMoreItemNum = 2;
        recyclerView.bindRefreshListener(this::onRefresh, "bbs_list_act");
        adapter = new MyActListAdapter((BaseActivity) getActivity(), type);
        recyclerView.setAdapter(adapter);

        // The empty view is shown until the first load fills the list.
        recyclerView.showEmptyView();

        // Posted so that refresh() runs once the list is attached, not during onCreateView.
        recyclerView.post(this::scrollToTop);
    }

    private void onLoadMore(int page, int pageSize) {
        // The page argument from the view is not used; the fragment's pageIndex decides which page
        // is fetched.
        loadActs(pageIndex);
    }

    private void onRefresh(PtrFrameLayout frame) {
        recyclerView.refreshComplete();
        loadActs(1);
    }

    private void scrollToTop() {
        recyclerView.refresh();
    }

    /**
     * 加载我的活动列表
     */
    private void loadActs(int pageIndex) {

        // The request carries only type, page number and page size, so paging depends on pageIndex
        // alone.
        ActivityApi.listMyActivities(type, pageIndex, pageSize, new ResultCallback() {
            private void stopLoading() {
                recyclerView.refreshComplete();
            }

            @Override
            public void onSuccess(Object object) {
                // Loading always stops, even when the response is not an HttpResult or has an
                // error code.
                common.ThreadUtils.runOnMain(this::stopLoading);
                if (object instanceof HttpResult) {
                    HttpResult response = (HttpResult) object;

                    if (response.getCode() == 200) {
                        // 活动列表
                        ArrayList<BBSActBean> bbsActBeanArrayList = new ArrayList<>();

                        if (!TextUtils.isEmpty(response.optString("data"))) {

                            Gson gson = new GsonBuilder().create();
                            XTHttpResponse<BaseListBean<BBSActBean>> dat = gson.fromJson(response.getResponseText(), new TypeToken<XTHttpResponse<BaseListBean<BBSActBean>>>() {
                            }.getType());

                            bbsActBeanArrayList = dat.getData().getResultList();
                        }


                        ArrayList<BBSActBean> finalBbsActBeanArrayList = bbsActBeanArrayList;
                        // UI work runs through the activity, so both the list update and the toast
                        // are skipped once getActivity() returns null.
                        if (null != getActivity()) {
                            getActivity().runOnUiThread(() -> {
                                if (actList == null) {
                                    actList = new ArrayList<>();
                                }

                                if (pageIndex == 1) {// 首页需要清空数据，重复加载
                                    actList.clear();
                                    // The field is set to 1 here and raised to 2 below, so the
                                    // next load-more asks for page 2.
                                    MyActListFragment.this.pageIndex = pageIndex;
                                }
                                actList.addAll(finalBbsActBeanArrayList);
                                // 数据设置至adapter
                                adapter.setItems(actList);
                                // 页码加一
                                MyActListFragment.this.pageIndex++;
                                updateLoadState(finalBbsActBeanArrayList);
                            });
                        }

                    } else {
                        if (null != getActivity()) {
                            getActivity().runOnUiThread(() -> showMessage(response));
                        }

                    }
                }
            }

            private void updateLoadState(ArrayList<BBSActBean> resultList) {
                // Example: a result of 10 items re-enables load-more, and a result of 7 disables
                // it.
                if (resultList != null && resultList.size() == pageSize) {
                    recyclerView.reenableLoadmore();
                } else {
                    recyclerView.disableLoadmore();
                }
                adapter.notifyDataSetChanged();
                // If the list is empty after the update, the empty view is shown instead of the
                // list.
                if (actList != null && actList.size() == 0) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.refreshComplete();
                }

            }

            private void showMessage(HttpResult response) {
                ToastUtils.showText(getActivity(), response.optString("message"));
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                if (null != getActivity()) {
                    getActivity().runOnUiThread(this::showNetworkError);
                }
            }

            private void showNetworkError() {
                recyclerView.refreshComplete();
                ToastUtils.showText(getActivity(), getString(R.string.network_error));
            }

        });
    }

    @Override
    public void onTabReselected() {
        // Skipped if the tab is reselected before the view, and so the list, has been created.
        if (recyclerView != null) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                loadActs(1);
            } else {
                recyclerView.scrollVerticallyToPosition(0);
            }
        }
    }

    @Override
    public void onTypeChanged(String keyword) {

    }
}
