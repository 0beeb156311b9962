/*
 * Lists users linked to one trip, paging them in from a presenter into a pull-to-refresh list. The
 * trip window and vin come from intent extras. A refresh asks for page 1 and a load-more asks for
 * currentPage + 1; each request also sends type 5, the signed-in user's id and friendType.
 * Responses return through onTripFriendsLoaded and are merged on the UI thread by
 * handleTripFriends, which replaces the list for page 1, appends otherwise, and advances
 * currentPage only when records came back. Tapping a row opens that user's homepage.
 */
package com.zalvolio.sitech.module.nearby;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.NearbyUserAdapter;
import com.zalvolio.sitech.model.bean.NearbyCurrentv3;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.presenter.NearbyPresenter.TripFriendPresenterImpl;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import app.session.UserInfoStore;

import app.util2.Logger2;

import java.util.ArrayList;
import java.util.List;

public class TripFriendActivity extends BaseMvpActivity<TripFriendContract.TripFriendPresenter> implements TripFriendContract.TripFriendView, View.OnClickListener {

    private XTPtrRecyclerView recyclerView;
    private NearbyUserAdapter adapter;
    private long startTime;
    private long endTime;
    private String vin;
    /**
     * Sent as the isNear argument of loadTripFriends, and fixed at 3 in this code.
     */
    private int friendType = 3;
    private LinearLayout emptyView;

    private void loadFirstPage() {
        requestPage(true);
    }

    /**
     * Last page whose records were applied; starts at 1 and only handleTripFriends changes it.
     */
    int currentPage = 1;

    /**
     * Example: with currentPage at 2, a load-more requests page 3, while a refresh always requests
     * page 1 whatever currentPage holds.
     */
    private void requestPage(boolean reflash) {
        int page;
        if (reflash) {
            //刷新状态拉去最新数据
            page = 1;
        } else {
            //加载更多
            page = currentPage + 1;
        }
        // Times are sent as decimal strings of the longs read from the extras, so missing extras
        // send "0"; the user id comes from the stored session user.
        presenter.loadTripFriends(5, "" + (startTime), "" + (endTime), UserInfoStore.getInstance()
                .getUser()
                .getUserId(), friendType, vin, page);

    }

    private void initTitleBar() {
        titleBar.setTitleText(getResources()
                .getString(R.string.trip_friend_title));
        titleBar.setBackgroundRes(R.color.colorMainBlueBg);
        titleBar.setLeftBackListener(v -> onBackClick(v));
    }


    private void initRecyclerView() {
        recyclerView = findViewById(R.id.id_rv);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore_center_text);
        recyclerView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> onLoadMore(itemsCount, maxLastVisiblePosition));
        recyclerView.showLoadMoreItemNum = 2;
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.empty_tip)).setText("空空如也");
        recyclerView.bindRefreshListener(ptrFrameLayout -> onRefresh(ptrFrameLayout),
                "_trip");
        adapter = new NearbyUserAdapter(this, null);
        // These later calls replace the load-more layout and layout manager set above, so the list
        // ends up with layout_list_loadingmore and a plain vertical LinearLayoutManager.
        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> onItemClick(view, position));
        // Queued on the view so the initial refresh runs after the setup in onCreate completes.
        recyclerView.post(() -> startRefresh());
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onLoadMore(final int itemsCount, final int maxLastVisiblePosition) {
        requestPage(false);
    }

    private void onRefresh(PtrFrameLayout frame) {
        // The empty view is hidden while the page 1 request is in flight; checkEmptyState shows it
        // again if the result is empty.
        recyclerView.hideEmptyView();
        requestPage(true);
    }

    private void onItemClick(View view, int position) {
        // A position outside the list, or a list not loaded yet, throws here; the exception is
        // caught and printed, so the tap does nothing.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("userId", "" + (adapter.datas.get(position)
                    .getUserId()));
            jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRefresh() {
        recyclerView.refresh();
    }

    @Override
    protected TripFriendContract.TripFriendPresenter createPresenter() {
        return new TripFriendPresenterImpl();
    }

    private void handleTripFriends(final NearbyCurrentv3 nearbyCurrentv3, final int curpage) {

        // The refresh indicator is closed for a page 1 response, or based on the page applied
        // before this response, before the result is examined.
        if (currentPage == 1 || curpage == 1) {
            recyclerView.refreshComplete();
        }
        // An empty or missing result leaves the list and currentPage as they were, so the next
        // load-more asks for the same page again.
        if (nearbyCurrentv3 == null || nearbyCurrentv3.getData() == null || nearbyCurrentv3.getData()
                .getRecords()
                .size() == 0) {
            checkEmptyState();
            return;
        }
        // Page 1 starts a fresh list, dropping rows from earlier loads before the new records are
        // appended.
        if (curpage == 1) {
            adapter.datas = new ArrayList<>();
        }
        this.currentPage = curpage;
        List<NearbyCurrentv3.Info> infos = adapter.datas;
        infos.addAll(nearbyCurrentv3.getData()
                .getRecords());

        adapter.setDatas(infos);

        TextView textView = (TextView) adapter.getCustomLoadMoreView()
                .findViewById(R.id.load_more_text);
        recyclerView.refreshComplete();
        // Exactly 10 records counts as a full page, meaning more may follow: 10 records set the
        // loading-more text, while 7 set the no-more-data text.
        if (nearbyCurrentv3.getData()
                .getRecords()
                .size() == 10) {
            textView.setText(getString(R.string.text_loading_more));
        } else {
            textView.setText(getString(R.string.text_no_more_data));
        }
        checkEmptyState();

    }

    private void readIntentArgs() {
        Bundle bd;
        try {
            bd = getIntent().getExtras();

            if (bd != null) {
                // Missing keys read as 0 for the times and null for vin, and without extras all
                // three keep their defaults; any exception is logged, and the screen still opens.
                startTime = bd.getLong("startTime");
                endTime = bd.getLong("endTime");
                vin = bd.getString("vin");
            }
        } catch (Exception ex) {
            Logger2.error(ex);
        }
    }

    @Override
    public void onTripFriendsLoaded(final NearbyCurrentv3 nearbyCurrentv3, final int curpage) {
        // The result and its page number are handed to the UI thread, because handleTripFriends
        // touches views and the adapter.
        runOnUiThread(() -> handleTripFriends(nearbyCurrentv3, curpage));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_friend);
        StatusBarUtils.initStatusBar(this);
        readIntentArgs();
        initTitleBar();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void checkEmptyState() {
        // Null or empty adapter data shows the empty view; otherwise the empty view is hidden.
        if (adapter.datas == null || adapter.datas.size() == 0) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            recyclerView.showEmptyView();
        } else {
            recyclerView.hideEmptyView();
        }
    }
}
