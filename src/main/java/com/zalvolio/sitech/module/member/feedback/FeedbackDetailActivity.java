/*
 * Shows one complaint thread as a paged, chat-style list, with the complaint type above it and, on
 * the first message, either done/append actions or a closing note depending on the complaint's
 * status. onCreate reads the id from the intent and loads page 1. loadFeedback fetches a page,
 * stores the parsed FeedbackMessageData in feedbackData, and then on the UI thread replaces or
 * extends feedbackMessages and redraws FeedbackMessageAdapter. The adapter picks a view type for
 * each message from its sender and position, inflates an own or other layout with the time and
 * action panel shown or hidden, and onBindViewHolder fills only the parts left visible. Pull-down,
 * pull-up, the done action and FeedbackEvent posts on EventBus all lead back into loadFeedback.
 */
package com.zalvolio.sitech.module.member.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseHttpData;
import com.zalvolio.sitech.model.bean.FeedbackMessage;
import com.zalvolio.sitech.model.bean.FeedbackMessageData;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.TimeUtils;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.chat.common.BaseListAdapter;
import com.zalvolio.sitech.view.feedback.pulltorefreshlayout.PullToRefreshLayout;
import com.zalvolio.sitech.view.feedback.pulltorefreshlayout.PullableRecyclerView;

import app.api.FeedbackApi;
import common.ResultCallback;
import app.http.HttpResult;
import app.util2.Logger2;
import analytics.events.TraceReporter;
import app.session.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一键投诉
 */
public class FeedbackDetailActivity extends BaseActivity {
    private PullableRecyclerView recyclerView;
    private PullToRefreshLayout refreshLayout;
    private FeedbackMessageAdapter feedbackAdapter;
    /**
     * Detail from the latest successful load. updateViews, onBindViewHolder (for the status) and
     * onAppendClick (for the type) read it; onSuccess assigns it before updateViews triggers any
     * binding.
     */
    private FeedbackMessageData feedbackData;
    /**
     * List shown by the adapter. After refreshMessages the adapter holds this same reference, so a
     * pull-up load appends into the list being displayed, while a page-1 load replaces it with the
     * fetched list.
     */
    private ArrayList<FeedbackMessage> feedbackMessages;
    private TextView typeText;
    /**
     * Parsed from the string extra in onCreate; every detail request and the done and append
     * actions send it.
     */
    private long feedbackId;

    /**
     * One-based page counter. loadFeedback(true) raises it by one and loadFeedback(false) resets
     * it to 1, in both cases before the request is sent.
     */
    private int pageNum = 1;
    /**
     * Rows per page. It is also multiplied with pageNum in updateViews to decide whether more
     * pages remain.
     */
    private int pageSize = 10;

    /**
     * Must run after setContentView(activity_feedback_detail) so these ids resolve against the
     * inflated layout.
     */
    private void initViews() {
        typeText = findViewById(R.id.tv_item_feedback_message_type);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.layout_refresh);
    }

    /**
     * toolbarHelper is provided by BaseActivity; the back arrow goes through onBackClick to the
     * normal back-press handling.
     */
    private void initTitleBar() {
        toolbarHelper.setTitle("一键投诉");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener(v -> {
             onBackClick(v);
        });
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Grid of one message's image URLs. onBindViewHolder creates a fresh instance for each message
     * row and fills it with message.getImgs().
     */
    public class FeedbackImageAdapter extends BaseListAdapter<FeedbackImageAdapter.FeedbackImageHolder, String> {
        private RecyclerView recyclerView;

        public class FeedbackImageHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public FeedbackImageHolder(View itemView) {
                super(itemView);
                // The inflated root of item_feedback_message_image is cast straight to ImageView,
                // so that layout's root must be an ImageView or the cast throws.
                this.imageView = (ImageView) itemView;
            }
        }

        public FeedbackImageAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        protected void bindItem(FeedbackImageHolder viewHolder, String item, int position) {
            // Marks the cell non-recyclable so RecyclerView does not reuse it for another position
            // once it has been given a URL to load.
            viewHolder.setIsRecyclable(false);
            Logger2.log("feedback", item);
            // Logs the URL under the feedback tag, then loads it into the cell through ChatUtils
            // with this activity as context.
            ChatUtils.loadImageUrlWithListener(FeedbackDetailActivity.this, item, viewHolder.imageView);
        }


        @Override
        public FeedbackImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FeedbackDetailActivity.this).inflate(R.layout.item_feedback_message_image, parent, false);
            return new FeedbackImageHolder(view);
        }
    }

    /**
     * Message list adapter. The view type fixes the layout (own or other) and whether the time
     * line and the action panel (lastLayout) are visible; onBindViewHolder reads those
     * visibilities back instead of recomputing them.
     */
    public class FeedbackMessageAdapter extends UltimateViewAdapter<FeedbackMessageAdapter.FeedbackMessageHolder> {
        private List<FeedbackMessage> messages;

        /**
         * View-type codes. In onCreateViewHolder each maps to a layout and to a pair of
         * visibilities for lastLayout and timeText: own codes use item_feedback_message_own, and
         * other codes use item_feedback_message_other.
         */
        private final int ownLastTimeFirst = 11050;

        private final int ownLastNoTime = 11051;

        private final int ownTimeOnly = 11052;

        private final int ownPlain = 11053;//正常布局
        private final int otherLastTime = 11054;
        private final int otherLastNoTime = 11055;
        private final int otherPlain = 11056;
        private final int otherPlainAlt = 11057;
        private final int ownLastTimeEmpty = 11058;

        private final int ownLastNoTimeAlt = 11059;
        private final int ownTimeAlt = 11060;
        private final int ownPlainAlt = 11061;

        private final int otherLastTimeAlt = 11062;

        private final int otherLastNoTimeAlt = 11063;
        private final int otherPlainB = 11064;
        private final int otherPlainC = 11065;
        private final int hiddenPlaceholder = 11066;



        public class FeedbackMessageHolder extends UltimateRecyclerviewViewHolder {
            private TextView timeText;
            private TextView titleText;
            private ImageView avatarView;
            private TextView descText;
            private RecyclerView imagesView;
            private RelativeLayout lastLayout;
            private LinearLayout buttonsLayout;
            private LinearLayout doneButton;
            private LinearLayout appendButton;
            private TextView tributesText;

            /**
             * Caches the row's child views. setTimeAndLastVisibility and onBindViewHolder
             * dereference timeText, lastLayout, titleText, avatarView, descText and imagesView for
             * every row, so both message layouts need those ids.
             */
            public FeedbackMessageHolder(View itemView) {
                super(itemView);

                timeText = itemView.findViewById(R.id.tv_item_feedback_message_time);
                titleText = itemView.findViewById(R.id.tv_item_feedback_message_title);
                avatarView = itemView.findViewById(R.id.iv_item_feedback_message_avatar);
                descText = itemView.findViewById(R.id.tv_item_feedback_message_desc);
                imagesView = itemView.findViewById(R.id.rv_feedback_message_images);
                lastLayout = itemView.findViewById(R.id.layout_item_feedback_message_last);
                buttonsLayout = itemView.findViewById(R.id.layout_item_feedback_message_buttons);
                doneButton = itemView.findViewById(R.id.ll_item_feedback_message_done);
                appendButton = itemView.findViewById(R.id.ll_item_feedback_message_append);
                tributesText = itemView.findViewById(R.id.tv_item_feedback_message_tributes);
            }
        }


        /**
         * Sets the two visibilities once, when the holder is created. onBindViewHolder later tests
         * them to decide whether to fill the time and the action buttons, which is how the view
         * type reaches the bind step.
         */
        private void setTimeAndLastVisibility(FeedbackMessageAdapter.FeedbackMessageHolder feedbackMessageHolder, boolean isVisiblelastLayout, boolean isVisibletimeText) {
            if (isVisiblelastLayout) {
                feedbackMessageHolder.lastLayout.setVisibility(View.VISIBLE);
            } else {
                feedbackMessageHolder.lastLayout.setVisibility(View.GONE);
            }
            if (isVisibletimeText) {
                feedbackMessageHolder.timeText.setVisibility(View.VISIBLE);
            } else {
                feedbackMessageHolder.timeText.setVisibility(View.GONE);
            }
        }

        /**
         * Marks the complaint done on the server. On success it reloads page 1 so the new status
         * redraws the panel, and it posts EV_FEEDBACK_CHANGE_STATE for subscribers; this
         * activity's onEventListener is one of them and calls loadFeedback(false) as well.
         */
        private void onCompleteClick(View v) {
            FeedbackApi.completeFeedback(feedbackId, new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    loadFeedback(false);
                    EventBus.getDefault().post(new FeedbackEvent(FeedbackEvent.EV_FEEDBACK_CHANGE_STATE, null));
                    TraceReporter.reportClick(FeedbackDetailActivity.class,"complaint_select complaint_solve");
                    Logger2.log("feedback","tag2");
                }
            });
        }


        /**
         * Opens FeedbackActivity to add to this complaint, passing the id and the type taken from
         * the loaded feedbackData.
         */
        private void onAppendClick(View v) {
            FeedbackActivity.start(FeedbackDetailActivity.this, feedbackId, feedbackData.getFeedbackType());
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public int getAdapterItemCount() {
            // A null or empty list both give 0 rows, so no positions are requested before setItems
            // supplies data.
            if (messages == null || messages.size() == 0) {
                return 0;
            }

            return messages.size();
        }

        @Override
        public FeedbackMessageHolder onCreateViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public FeedbackMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            FeedbackMessageHolder feedbackMessageHolder = null;
            // Example of the mapping: ownTimeOnly inflates the own layout with the panel gone and
            // the time visible, while otherLastTime inflates the other layout with both visible.
            switch (viewType) {
                case otherLastTimeAlt:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, true); 
                    break;

                case otherLastNoTimeAlt:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, false); 
                    break;

                case otherPlainB:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, false, false);
                    break;


                case otherPlainC:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, false, false);
                    break;



                // The row is inflated, but its whole item view is hidden. getItemViewType returns
                // this code only for a position not below messages.size().
                case hiddenPlaceholder:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    feedbackMessageHolder.itemView.setVisibility(View.GONE); 
                    break;

                case ownLastTimeFirst:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_own, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, true);
                    break;
                case ownLastNoTime:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_own, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, false);
                    break;

                case ownTimeOnly:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_own, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, false, true);
                    break;

                case ownPlain:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_own, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, false, false);
                    break;

                case otherLastTime:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, true);
                    break;
                case otherLastNoTime:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, false);
                    break;

                case otherPlain:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, false, false);
                    break;


                case otherPlainAlt:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, false, false);
                    break;

                case ownLastTimeEmpty:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_own, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, true);
                    break;
                case ownLastNoTimeAlt:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_own, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, false);
                    break;

                case ownTimeAlt:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_own, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, false, true);
                    break;

                case ownPlainAlt:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_own, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, false, false);
                    break;

                // Any code not listed falls back to the other-party layout with both the panel and
                // the time shown.
                default:
                    feedbackMessageHolder = new FeedbackMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_message_other, parent, false));
                    setTimeAndLastVisibility(feedbackMessageHolder, true, true); 
                    break;
            }
            return feedbackMessageHolder;
        }

        /**
         * Chooses the type from two facts: whether the sender's client id equals the logged-in
         * user's id, and whether the row is position 0. Example: senders [own, staff, own] give
         * ownLastTimeFirst, otherPlain, ownTimeOnly, so only row 0 gets the action panel and,
         * after row 0, only own rows show a time.
         */
        @Override
        public int getItemViewType(int position) {

            // An empty list maps to ownLastTimeEmpty, which onCreateViewHolder builds like
            // ownLastTimeFirst: own layout with both the panel and the time shown.
            if (messages.size() == 0) {
                return ownLastTimeEmpty;
            }

            FeedbackMessage message = messages.get(position);
            // Needs a logged-in user with a non-null id in UserInfoStore, because equals is called
            // on that id.
            boolean isOwnMessage = UserInfoStore.getInstance().getUser().getUserId().equals(message.getClientId());
            int realPosition = position;
            boolean isFrontPositiont;
            
            if (realPosition == 0) {
                isFrontPositiont = true;
            } else {
                isFrontPositiont = false;
            }

            // True for every position below getAdapterItemCount(); hiddenPlaceholder covers
            // anything beyond.
            if (position < messages.size()) {
                if (isOwnMessage) {

                    if (isFrontPositiont) {
                        return ownLastTimeFirst;
                    } else {
                        return ownTimeOnly;
                    }
                } else {

                    if (isFrontPositiont) {
                        return otherLastTime;
                    } else {
                        return otherPlain;
                    }
                }
            }

            return hiddenPlaceholder;
        }

        @Override
        public FeedbackMessageHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public FeedbackMessageHolder newFooterHolder(View view) {
            return null;
        }

        /**
         * Keeps the caller's list reference without copying. Callers must call
         * notifyDataSetChanged afterwards, as refreshMessages does.
         */
        public void setItems(List<FeedbackMessage> itemModels) {
            messages = itemModels;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindViewHolder(FeedbackMessageHolder viewHolder, int position) {
            // Non-recyclable holders keep the visibilities set at creation for their view type,
            // and the checks below rely on that.
            viewHolder.setIsRecyclable(false);

            if (messages == null || messages.size() == 0) {
                return;
            }
            if (position >= messages.size()) {
                return;
            }


            FeedbackMessage message = messages.get(position);

            //显示用的时候才设置
            if (viewHolder.timeText.getVisibility() == View.VISIBLE) {
                viewHolder.timeText.setText(TimeUtils.formatDateTime(message.getCreateTime()));
            }

            // Own rows get the question-description label and the user's avatar. All other rows
            // get the official-reply label and a fixed default head drawable as background.
            if (UserInfoStore.getInstance().getUser().getUserId().equals(message.getClientId())) {
                viewHolder.titleText.setText("问题描述：");
                ChatUtils.loadImageUrl(FeedbackDetailActivity.this, UserInfoStore.getInstance().getUser().getAvatarUrl(), viewHolder.avatarView);
            } else {
                viewHolder.titleText.setText("官方回复：");
                viewHolder.avatarView.setBackgroundResource(R.drawable.defalut_head_icon);
            }

            viewHolder.descText.setText(message.getContent());

            // Each bind builds a new four-column grid and image adapter for this row's URLs.
            // Auto-measure lets the nested grid size itself to its content inside the message
            // item.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(FeedbackDetailActivity.this, 4);
            layoutManager.setAutoMeasureEnabled(true);
            viewHolder.imagesView.setLayoutManager(layoutManager);
            FeedbackImageAdapter feedbackImageAdapter = new FeedbackImageAdapter(viewHolder.imagesView);
            feedbackImageAdapter.setItems(message.getImgs());
            viewHolder.imagesView.setAdapter(feedbackImageAdapter);
            feedbackImageAdapter.notifyDataSetChanged();
            // Only rows created with the panel visible (position 0 from getItemViewType) show
            // actions. Status 0, 2 or 3 shows the done and append buttons and hides tributesText;
            // any other status, e.g. 1, hides the buttons and shows tributesText.
            if (viewHolder.lastLayout.getVisibility() == View.VISIBLE) {

                int status = feedbackData.getStatus();
                if (status == 0 || status == 2 || status == 3) {
                    viewHolder.buttonsLayout.setVisibility(View.VISIBLE);
                    viewHolder.tributesText.setVisibility(View.GONE);
                    viewHolder.doneButton.setOnClickListener(this::onCompleteClick);
                    viewHolder.appendButton.setOnClickListener(this::onAppendClick);
                } else {
                    viewHolder.buttonsLayout.setVisibility(View.GONE);
                    viewHolder.tributesText.setVisibility(View.VISIBLE);
                }
            }


        }
    }


    private void initRecyclerView() {
        feedbackAdapter = new FeedbackMessageAdapter();

 
        RecyclerView.LayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // This call replaces the manager set just above, so the list ends up with a default
        // vertical LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(feedbackAdapter);
        // Pull-down reloads page 1 and replaces the list; pull-up requests the next page and
        // appends it (see updateViews).
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadFeedback(true);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadFeedback(false);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        StatusBarUtils.initStatusBar(this);

        // Paired with unregister in onDestroy, so FeedbackEvent posts stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);

        String feedbackIdString = getIntent().getStringExtra("feedbackId");
        // start() writes the id as a decimal string. A missing or non-numeric extra makes
        // Long.parseLong throw NumberFormatException, and the activity fails to open.
        feedbackId = Long.parseLong(feedbackIdString);

        // Views must be found before the title bar and list are set up, and the adapter must exist
        // before loadFeedback's callback calls refreshMessages.
        initViews();
        initTitleBar();
        initRecyclerView();

        loadFeedback(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers on the UI thread. Both known event names reload page 1; any other
     * name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(FeedbackEvent event) {
        switch (event.getEventName()) {
            case FeedbackEvent.EV_FEEDBACK_CHANGE_STATE:
                loadFeedback(false);
                break;
            case FeedbackEvent.EV_FEEDBACK_SUBMIT:
                loadFeedback(false);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the list to the adapter and redraws every row. Because the reference is shared, an
     * appended page appears once this runs.
     */
    private void refreshMessages(ArrayList<FeedbackMessage> messages) {
        feedbackAdapter.setItems(messages);
        feedbackAdapter.notifyDataSetChanged();
    }


    /**
     * listLoad true means pull-up: pageNum advances and the results are appended. false resets to
     * page 1 and replaces the list. runOnUiThread lets callers on any thread show the loader.
     */
    private void loadFeedback(boolean listLoad) {
        if (listLoad) {
            pageNum++;
        } else {
            pageNum = 1;
        }
        runOnUiThread(() -> {
            showLoading2();
        });
        FeedbackApi.getFeedbackDetail(feedbackId, pageNum, pageSize, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {

                // The loader is hidden as soon as a success callback arrives, even if the body is
                // not an HttpResult or fails to parse.
                runOnUiThread(() -> {
                    hideLoading();
                });
                if (response instanceof HttpResult) {

                    String responseText = ((HttpResult) response).getResponseText();

                    // Gson parses the raw text into the wrapper type. The TypeToken keeps the
                    // generic argument, so getData() yields FeedbackMessageData.
                    BaseHttpData<FeedbackMessageData> feedbackData = GsonUtils.getGson(true).fromJson(responseText, new TypeToken<BaseHttpData<FeedbackMessageData>>() {}.getType());

                    // When parsing yields null, neither the list nor the refresh layout is
                    // touched.
                    if (feedbackData != null) {
                        // Stores into the activity field. The local of the same name is the
                        // wrapper, so the qualified this is needed to reach the field.
                        FeedbackDetailActivity.this.feedbackData = feedbackData.getData();


                        runOnUiThread(() -> {
                            updateViews(listLoad);
                        });
                    }
                }
            }

            private void hideLoading() {
                hideLoading2();
            }

            // Runs on the UI thread and reads the activity field feedbackData, because the
            // onSuccess local is out of scope here.
            private void updateViews(boolean listLoad) {
                typeText.setText("投诉类型：" + feedbackData.getFeedbackTypeName());
                if (listLoad) {
                    // Ends the gesture that started this load (pull-up here, pull-down below)
                    // before the list is updated.
                    refreshLayout.finishLoadMore(0);
                    feedbackMessages.addAll(feedbackData.getFeedbackList());
                    refreshMessages(feedbackMessages);
                } else {
                    refreshLayout.finishRefresh(0);
                    feedbackMessages = feedbackData.getFeedbackList();
                    refreshMessages(feedbackMessages);
                }

                // Compares the total with the rows covered by the pages requested so far, so
                // pull-up is disabled once the last page has been loaded.
                if (feedbackData.getTotal() > pageNum * pageSize) {
                    // Example with total 25 and pageSize 10: page 1 compares 25 > 10 and page 2
                    // compares 25 > 20, so both keep pull-up; page 3 compares 25 > 30, which is
                    // false, so pull-up is turned off.
                    refreshLayout.setPullUpEnable(true);
                } else {
                    refreshLayout.setPullUpEnable(false);
                }
            }
        });
    }

    /**
     * Passes the id as a String extra, matching the getStringExtra and parseLong pair in onCreate.
     */
    public static void start(Activity activity, long feedbackId) {
        Intent intent = new Intent(activity, FeedbackDetailActivity.class);
        intent.putExtra("feedbackId", String.valueOf(feedbackId));
        activity.startActivity(intent);
    }
}
