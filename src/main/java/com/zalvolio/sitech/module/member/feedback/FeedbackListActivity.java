/*
 * Shows the signed-in user's feedback (complaint) records in a pull-to-refresh list, and links to
 * a new-feedback form, a detail screen per item and an FAQ web page. The first page can come from
 * the launching screen through start: onCreate reads it from the intent, and the first onResume
 * shows it without a request. After that, each resume, pull-down or EventBus event reloads page 1
 * through loadFeedbackList, and pull-up appends the next page. Each response is parsed on the
 * callback thread, then handed to handleResult on the UI thread. handleResult swaps or grows
 * feedbackItems, redraws the FeedbackAdapter, and turns pull-up on only while the server total
 * exceeds the pages loaded.
 */
package com.zalvolio.sitech.module.member.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.FeedBackHTTPData;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.TimeUtils;
import com.zalvolio.sitech.view.feedback.pulltorefreshlayout.PullToRefreshLayout;
import com.zalvolio.sitech.view.feedback.pulltorefreshlayout.PullableRecyclerView;

import app.api.FeedbackApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import app.util2.Logger2;
import common.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackListActivity extends BaseActivity {

    /**
     * Item count passed to start. While it is nonzero, the first onResume shows the passed items
     * instead of requesting. onResume then sets it to 0, so every later resume reloads page 1.
     */
    private int initItemSize;
    /**
     * 1-based page last requested. A refresh resets it to 1, and a load-more increments it before
     * the request is sent.
     */
    private int pageNum=1;
    private int pageSize=10;

    private FeedbackAdapter feedbackAdapter;
    private PullToRefreshLayout refreshLayout;
    private PullableRecyclerView recyclerView;
    /**
     * The adapter holds this same list by reference. Load-more appends to it in place, while a
     * refresh replaces it with the list from the new response.
     */
    private ArrayList<FeedBackHTTPData.FeedbackItemModel> feedbackItems;
    private FrameLayout feedbackButtonLayout;

    private void initListeners() {
        feedbackButtonLayout.setOnClickListener(this::openFeedbackPage);
    }

    private void initRecyclerView() {
        feedbackAdapter = new FeedbackAdapter();
        feedbackAdapter.setItems(feedbackItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(feedbackAdapter);
        Logger2.i("feedback","tag3");
        // Pull-up starts enabled only when the caller reported more items than one page holds. For
        // example, a size of 12 with pageSize 10 enables it, while a size of 10 does not.
        if(initItemSize>pageSize){
            refreshLayout.setPullUpEnable(true);
        }else{
            refreshLayout.setPullUpEnable(false);
        }
        // Pulling down reloads from page 1, and pulling up requests the page after pageNum.
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadFeedbackList(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadFeedbackList(true);
            }
        });
    }

    private void initTitleBar() {
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setTitle("一键投诉");
        toolbarHelper.setLeftClickListener(this::onBackClick);
        toolbarHelper.getRightImage().setVisibility(View.VISIBLE);
        toolbarHelper.setRightText(R.string.feedback_normal_question);
        toolbarHelper.setRightClickListener(this::openFaqPage);
    }

    private void findViews() {
        feedbackButtonLayout = findViewById(R.id.fl_feedback_button);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.layout_refresh);
    }

    private void openFeedbackPage(View view) {
        jumpToActivityPlain(FeedbackActivity.class);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Opens the FAQ page through openUrlWithBundle, passing the current access token, a page title
     * and a flag that turns sharing off.
     */
    private void openFaqPage(View v) {
        Bundle mBundle = new Bundle();
        String token = UserInfoStore.getInstance().getAccessToken();
        mBundle.putString("token",token);
        mBundle.putBoolean("can_share", false);
        mBundle.putString("title", "常见问题");
        String url = "https://help.example/#/commonproblem/index";
        openUrlWithBundle(url, mBundle);
    }

    private void reloadOnSubmit() {
        loadFeedbackList(false);
    }

    private void reloadOnStateChange() {
        loadFeedbackList(false);
    }

    private void showItems(List<FeedBackHTTPData.FeedbackItemModel> items) {
        feedbackAdapter.setItems(items);
        feedbackAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the page before showing the loading indicator. Load-more asks for pageNum + 1, and
     * anything else asks for page 1. The request's result is applied later by the callback below.
     */
    private void loadFeedbackList(boolean isLoadMore) {
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
        }

        showLoading2();
        FeedbackApi.getFeedbackList(pageNum, pageSize, new ResultCallback() {

            private void dismissLoading() {
                hideLoading2();
            }

            @Override
            public void onSuccess(Object result) {
                // The indicator is hidden on the UI thread for every successful callback, even
                // when the body does not parse.
                runOnUiThread(() -> dismissLoading());
                if (result instanceof HttpResult) {
                    HttpResult resultData = (HttpResult)result;
                    Log.e("json",resultData.getResponseText());
                    // If parsing returns null, handleResult is not called and the list keeps its
                    // current rows.
                    FeedBackHTTPData httpData = GsonUtils.fromJson(resultData.getResponseText(), FeedBackHTTPData.class);
                    if (httpData != null) {
                        FeedBackHTTPData.FeedbackData data = httpData.getData();
                        runOnUiThread(() -> handleResult(isLoadMore, data));
                    }
                }
            }

            // Each branch first ends its own gesture, because a refresh and a load-more have
            // separate finish calls on the layout.
            private void handleResult(boolean isLoadMore, FeedBackHTTPData.FeedbackData data) {
                if (isLoadMore) {
                    refreshLayout.finishLoadMore(0);
                    feedbackItems.addAll(data.getFeedbackList());
                    showItems(feedbackItems);
                } else {
                    refreshLayout.finishRefresh(0);
                    feedbackItems = data.getFeedbackList();
                    showItems(feedbackItems);
                }
                // Pull-up stays on while items remain beyond the loaded pages. For example, with
                // total 25 and pageSize 10, page 2 covers 20, so 25 > 20 keeps it on; page 3
                // covers 30, so it turns off.
                if (data.getTotal() > (pageSize * pageNum)) {
                    refreshLayout.setPullUpEnable(true);
                } else {
                  refreshLayout.setPullUpEnable(false);
                }
            }

        });

    }


    /**
     * The items travel as a Serializable intent extra, and the size travels under "initItemSize".
     * onCreate reads both back under the same keys.
     */
    public static void start(Activity activity, int size, ArrayList<FeedBackHTTPData.FeedbackItemModel> items) {
        Intent starter = new Intent(activity, FeedbackListActivity.class);
        Logger2.i("feedback","tag2");
        starter.putExtra("itemModels", items);
        starter.putExtra("initItemSize",size);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        StatusBarUtils.initStatusBar(this);
        // Registered here and unregistered in onDestroy, so events reach this screen for its whole
        // lifetime, even while another screen is on top.
        EventBus.getDefault().register(this);
        initItemSize = getIntent().getIntExtra("initItemSize",0);
        // This list is given to the adapter in initRecyclerView before any request has been made.
        feedbackItems = (ArrayList<FeedBackHTTPData.FeedbackItemModel>) getIntent().getSerializableExtra("itemModels");
        findViews();
        initTitleBar();
        initListeners();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both known event names reload page 1, and any other name is ignored. Posting to recyclerView
     * runs the reload after the current main-thread message finishes, not inside the event
     * dispatch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(FeedbackEvent event) {
        switch (event.getEventName()) {
            case "com.zalvolio.sitech.feedback.submit":
                recyclerView.post(this::reloadOnSubmit);
                break;
            case "com.zalvolio.sitech.feedback.change.state":
                recyclerView.post(this::reloadOnStateChange);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after a launch with items, the passed list is read again and shown.
        // For example, a screen started with 5 items shows those 5, and a return from the detail
        // screen then reloads page 1 from the server.
        if(initItemSize!=0){
            if(getIntent()!=null){
                feedbackItems=(ArrayList<FeedBackHTTPData.FeedbackItemModel>)getIntent().getSerializableExtra("itemModels");
                showItems(feedbackItems);
                initItemSize=0;
            }
        }else{
            loadFeedbackList(false);
        }
    }

    /**
     * Binds feedback rows from the list given to setItems. The header and footer factories return
     * null and every header id is 0, so only plain item rows are built, from item_feedback.
     */
    public class FeedbackAdapter extends UltimateViewAdapter<FeedbackAdapter.FeedbackViewHolder> {

        private List<FeedBackHTTPData.FeedbackItemModel> items;

        @Override
        public FeedbackViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback, parent, false);
            return new FeedbackViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        }

        @Override
        public FeedbackViewHolder onCreateViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindViewHolder(FeedbackViewHolder holder, final int position) {
            // Skips binding when the list is null, empty or shorter than position + 1, so the row
            // keeps whatever it last showed.
            if (items == null || items.size() == 0 || items.size() < position + 1) {
                return;
            }
            final FeedBackHTTPData.FeedbackItemModel model = items.get(position);
            holder.typeText.setText("投诉类型 " + model.getFeedbackTypeName());

            // Status 0 shows the initial icon, and 2 or 3 show the in-progress icon. Every other
            // value, 1 included, shows the completed icon.
            switch (model.getStatus()) {
                case 0:
                    holder.statusImage.setImageResource(R.mipmap.png_feedback_state_init);
                    break;
                case 2:
                case 3:
                   holder.statusImage.setImageResource(R.mipmap.png_feedback_state_ongoing);
                    break;
                default:
                    holder.statusImage.setImageResource(R.mipmap.png_feedback_state_completed);
            }

            holder.descText.setText("问题描述： " + model.getContent());
            holder.timeText.setText("上报时间： " + TimeUtils.formatDateTime(model.getCreateTime()));
            // The listener captures this row's model, so a tap opens the detail screen for that
            // item's id.
            holder.itemView.setOnClickListener(view -> onItemClick(model, view));

        }

        private void onItemClick(FeedBackHTTPData.FeedbackItemModel model, View view) {
           FeedbackDetailActivity.start(FeedbackListActivity.this, model.getId());
        }

        @Override
        public FeedbackViewHolder newHeaderHolder(View v) {
            return null;
        }

        public void setItems(List<FeedBackHTTPData.FeedbackItemModel> data) {
            items = data;
        }

        @Override
        public int getAdapterItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        public class FeedbackViewHolder extends UltimateRecyclerviewViewHolder {

            private TextView typeText;
            private ImageView statusImage;
            private TextView descText;
            private TextView timeText;

            public FeedbackViewHolder(View itemView) {
                super(itemView);
                typeText = itemView.findViewById(R.id.tv_feedback_type);
                statusImage = itemView.findViewById(R.id.tv_feedback_state);
                descText = itemView.findViewById(R.id.tv_feedback_desc);
                timeText = itemView.findViewById(R.id.tv_feedback_time);
            }
        }
    }

}
