/*
 * Lets the user pick a forum topic by searching, or create one from the typed text, then sends the
 * choice over EventBus and closes. onCreate loads an initial list, and every text change in the
 * search field queries again. Results arrive in showTopic, which rebuilds topicList and may put a
 * placeholder for the keyword first. Tapping an existing topic posts TOPIC_SELECTED at once.
 * Tapping the placeholder goes through joinTopic and finishes in showCreatedTopic with the new
 * topic id.
 */
package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.TraceReporter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.TopicSearchAdapter;
import com.zalvolio.sitech.model.bean.CreateTopic;
import com.zalvolio.sitech.model.bean.GetTopic;
import com.zalvolio.sitech.module.MessageEvent.BBSFriendMessageEvent;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.TopicPresenter;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.CustomBBSSearchTopicEditText;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class BBSSearchTopicActivity extends BaseMvpActivity<TopicContract.TopicPresenter> implements TopicContract.TopicView, View.OnClickListener {

    private CustomBBSSearchTopicEditText searchEditText;
    private LinearLayout noDataLayout;
    private RecyclerView recyclerView;
    private TopicSearchAdapter topicAdapter;
    /**
     * Backs both the adapter and the click handler. It is null until the first showTopic, then
     * replaced on each result, with any placeholder at index 0.
     */
    private List<GetTopic.TopicInfo> topicList;
    private final long searchDelay = 200;

    private void setupToolbar() {
        toolbarHelper.setTitle(R.string.bbs_topic_title);
        toolbarHelper.setLeftButton(R.drawable.bbs_search_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void initViews() {
        searchEditText = findViewById(R.id.id_et_search);
        // Every text change sends the current text to queryTopic, so results follow typing;
        // onClear is empty, so clearing triggers nothing of its own.
        searchEditText.setOnMyClickListener(new CustomBBSSearchTopicEditText.TopicSearchListener() {
            @Override
            public void onTextChange(String content) {
                presenter.queryTopic(content);
            }

            @Override
            public void onClear() {
            }
        });
        noDataLayout = findViewById(R.id.id_ll_no_data);
        recyclerView = findViewById(R.id.recycler_view);
        // topicList is still null here; the real list reaches the adapter later through setTopics
        // in showSearchResult.
        topicAdapter = new TopicSearchAdapter(this, topicList);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        noDataLayout.setVisibility(View.GONE);
        topicAdapter.setOnItemClickListener(new TopicSearchAdapter.OnTopicClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The placeholder entry (id -1) creates a new topic instead of selecting one
                if (null != topicList && null != topicList.get(position) && -1 == topicList.get(position).getTopicId() && !StringUtils.isEmpty(topicList.get(position).getTopicName())) {
                    // Creation runs through the presenter; selection and closing happen later in
                    // showCreatedTopic, once the new topic id is known.
                    presenter.joinTopic(topicList.get(position).getTopicName());
                } else {
                    // An existing topic is posted as-is and the screen closes without waiting for
                    // any reply; finish() does not end this method, so the trace call below still
                    // runs.
                    BBSFriendMessageEvent event = new BBSFriendMessageEvent(BbsConstants.TOPIC_SELECTED);
                    event.setTopicInfo(topicList.get(position));
                    EventBus.getDefault().post(event);
                    BBSSearchTopicActivity.this.finish();
                    TraceReporter.reportClickWithParam(BBSSearchTopicActivity.class, "add forum_select topic_topic select", "topicId", topicList.get(position).getTopicId());
                }
            }
        });

        recyclerView.setAdapter(topicAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void showSearchResult(String keyword) {
        recyclerView.setVisibility(View.VISIBLE);
        topicAdapter.setTopics(topicList, keyword);
    }

    @Override
    public void showTopic(GetTopic getTopic, String keyword) {
        // A null response is treated like an empty result: the list becomes a fresh ArrayList
        // below, so a placeholder can still be added.
        if (null == getTopic) {
            topicList = null;
        } else {
            topicList = getTopic.getData();
        }

        boolean isRequest = true;
        if (null != topicList) {
            for (int j = 0; j < topicList.size(); j++) {
                GetTopic.TopicInfo td = topicList.get(j);
                // Matching is exact and case-sensitive on the topic name; one hit anywhere in the
                // list is enough to suppress the placeholder.
                if (!StringUtils.isEmpty(keyword) && null != td && keyword.equals(td.getTopicName())) {
                    isRequest = false;
                }
            }
        } else {
            topicList = new ArrayList<GetTopic.TopicInfo>();
        }

        // Example: keyword "cats" with results "cat" and "cats" gives false, so no placeholder.
        // Results "cat" alone give true, and a TopicInfo named "cats" with id -1 goes to index 0.
        // An empty keyword always gives false.
        isRequest = !StringUtils.isEmpty(keyword) && isRequest;

        // Offer the typed keyword as a new topic when no existing topic matches it
        if (isRequest) {
            GetTopic.TopicInfo topicInfo = new GetTopic().new TopicInfo();
            topicInfo.setTopicName(keyword);
            topicInfo.setTopicId(-1);
            topicList.add(0, topicInfo);
        }

        // The adapter update is posted to the UI thread, so this callback may be invoked from any
        // thread.
        runOnUiThread(() -> showSearchResult(keyword));
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        super.setLoadingVisible(visible);
    }

    @Override
    protected TopicContract.TopicPresenter createPresenter() {
        return new TopicPresenter();
    }

    @Override
    public void navigateTo(Class activity) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_img_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_search_topic);
        setupToolbar();
        initViews();

        // Loads the list before anything is typed.
        presenter.queryTopic(null);
    }

    @Override
    protected void onDestroy() {
        // Hides any keyboard opened for the search field before the base teardown.
        ScreenUtils.hideKeyboard(searchEditText);
        super.onDestroy();
    }

    @Override
    public void showToast5(String content) {
        super.showToast5(content);
    }

    @Override
    public void showCreatedTopic(CreateTopic createTopic, String topic) {
        // If the response has no data or the name is empty, nothing is posted and the screen stays
        // open.
        if (null != createTopic && createTopic.getData() != null && !StringUtils.isEmpty(topic)) {
            GetTopic.TopicInfo topicInfo = new GetTopic().new TopicInfo();
            topicInfo.setTopicId(createTopic.getData().getTopicId());
            topicInfo.setTopicName(topic);
            BBSFriendMessageEvent event = new BBSFriendMessageEvent(BbsConstants.TOPIC_SELECTED);
            event.setTopicInfo(topicInfo);
            EventBus.getDefault().post(event);
            finish();
            TraceReporter.reportClickWithParam(BBSSearchTopicActivity.class, "add forum_select topic_input topic", "topicId", topicInfo.getTopicId());
        }
    }
}
