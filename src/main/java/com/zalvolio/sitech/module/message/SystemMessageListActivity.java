/*
 * Lists the messages of one category chosen in MessageBoxActivity, paging them from the server ten
 * at a time with pull-to-refresh and load-more. Category 10 uses the community request, adapter
 * and list, and every other type uses the system ones; both adapters are created, but only one is
 * attached. loadPage requests a page, switches load-more on or off by reply size, and hands the
 * rows to onMessageLoaded or onBbsLoaded. Those two handlers share currentPage to decide between
 * appending and replacing. Opening a category that has unread messages also marks it read and
 * tells MessageBoxActivity to reload.
 */
package com.zalvolio.sitech.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.BbsMessageAdapter;
import com.zalvolio.sitech.adapter.MessageAdapter;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.bean.MessageList4BBSBean;
import com.zalvolio.sitech.model.bean.MessageListBean;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackDetailActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.session.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

import app.util2.Logger2;

import common.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统消息详细列表
 */
public class SystemMessageListActivity extends BaseActivity {

    private UltimateRecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private BbsMessageAdapter bbsAdapter;
    /**
     * Filled in place by the load handlers, which then call notifyDataSetChanged on an adapter.
     */
    private List<MessageListBean.MsgItemBean.ListBean> messageList = new ArrayList<>();
    private List<MessageList4BBSBean.MsgItemBean.ListBean> bbsMessageList = new ArrayList<>();
    /**
     * Starts at 1 and becomes 2 once the first page is stored.
     */
    private int currentPage = 1;
    /**
     * Set only after onCreate completes setup, so onResume skips loading when the user was sent to
     * login or no category was passed.
     */
    private boolean initialized = false;
    /**
     * The category from the "message" extra: msgType picks the list kind and request type,
     * msgTypeName the title, and count whether to mark it read.
     */
    private MessageBean.MessageBoxBean.DetailsBean detail;

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageAdapter = new MessageAdapter(this, detail.msgType, messageList);
        bbsAdapter = new BbsMessageAdapter(this, detail.msgType, bbsMessageList);

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // currentPage already holds the next page to request; the load handlers advance it.
                loadPage(currentPage);
            }
        });
        recyclerView.reenableLoadmore();
        messageAdapter.setOnMessageClickListener(this::onMessageItemClick);//点击列表监听
        bbsAdapter.setOnItemClickListener(this::onBbsItemClick);
        // 类型 10 为社区互动消息
        if (detail.getMsgType() == 10) {
            recyclerView.setAdapter(bbsAdapter);

        } else {
            recyclerView.setAdapter(messageAdapter);
        }
        recyclerView.setDefaultOnRefreshListener(this::onRefresh);
        // Page 1 is requested first; when the category has unread items (count > 0) it is then
        // marked read, so the message centre can refresh its counts.
        loadPage(1);
        if (detail.count > 0) {
            notifyMessageBoxRefresh();
        }
    }

    /**
     * 列表点击事件
     *
     * @param messageData
     */
    private void onMessageItemClick(MessageListBean.MsgItemBean.ListBean messageData) {

        Logger2.log("itemData", GsonUtils.toJson(messageData));

        //跳转到不同地址列表
        if (!StringUtils.isEmpty(messageData.content.webUrl)) {
            // A non-empty webUrl takes precedence; otherwise appPath chooses between the feedback
            // screen and the plain detail screen, so appPath must not be null when webUrl is
            // empty.
            openUrlWithBundle(messageData.content.webUrl, null);
        } else {//详情
            if (messageData.content.appPath.contains("feedbackId")) {//反馈
                // The id is the text after the last "=", with any "&" removed: "a=1&feedbackId=42"
                // splits into "a", "1&feedbackId" and "42", which yields "42".
                String[] strArys = messageData.content.appPath.split("=");
                String feedbackId = strArys[strArys.length - 1].replace("&", "");
                Intent intent = new Intent(SystemMessageListActivity.this, FeedbackDetailActivity.class);
                intent.putExtra("feedbackId", feedbackId);
                startActivity(intent);
            } else {//资讯
                // Copies the category name onto the item because MessageDetailActivity shows
                // msgTypeName in its title bar.
                messageData.msgTypeName = detail.msgTypeName;
                MessageDetailActivity.start(SystemMessageListActivity.this, messageData);
            }

        }

    }

    /**
     * 列表点击事件
     *
     * @param messageData
     */
    private void onBbsItemClick(MessageList4BBSBean.MsgItemBean.ListBean messageData) {
        Logger2.log("itemData", GsonUtils.toJson(messageData));
        if (messageData != null) {
            // Jump type "1" opens the post by its note id with the club post URL; any other value
            // opens the sender's homepage by user id.
            if ("1".equals(messageData.getJumpType())) {
                //跳转到帖子详情
                Bundle bd = new Bundle();
                bd.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
                bd.putString("message_id", messageData.getNoteId());
                launchActivity(PostInfoActivity.class, bd);
            } else {
                Bundle bd = new Bundle();
                bd.putString("userId", String.valueOf(messageData.getUserId()));
                launchActivity(PersonalHomepageActivity.class, bd);
            }
        }

    }

    private void onRefresh() {
        loadPage(1);
    }

    private void setupTitleBar() {

        titleBar.setBackgroundRes(R.color.colorMainBlueBg);
        if (detail != null) {
            if (StringUtils.isNotEmpty(detail.msgTypeName)) {
                titleBar.setTitle(detail.msgTypeName);
            }
        }

        titleBar.setLeftClickListener(mView -> onBackClick(mView));
        // The list view is looked up here, so this must run before setupList, which configures it.
        recyclerView = this.findViewById(R.id.lv_message_list);
    }

    private void onBackClick(View mView) {
        finish();
    }

    private void onBbsLoaded(int page, MessageList4BBSBean messageListBean) {
        // Appends when the reply is for the page expected next, otherwise treats it as a fresh
        // first page. Trace: currentPage 1, page 1 appends and sets it to 2; load-more page 2
        // appends and sets it to 3; a refresh for page 1 then differs from 3, so the list is
        // cleared and currentPage is reset to 2.
        if (page == currentPage) {
            bbsMessageList.addAll(messageListBean.data.list);
            currentPage++;
        } else {
            bbsMessageList.clear();
            bbsMessageList.addAll(messageListBean.data.list);
            currentPage = 2;
        }

        if (messageAdapter != null) {
            bbsAdapter.notifyDataSetChanged();
        }


    }

    private void onMessageLoaded(int page, MessageListBean messageListBean) {
        // Same page bookkeeping as onBbsLoaded, applied to the system list.
        if (page == currentPage) {
            messageList.addAll(messageListBean.data.list);
            currentPage++;
        } else {
            messageList.clear();
            messageList.addAll(messageListBean.data.list);
            currentPage = 2;
        }

        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }

    }

    private void notifyMessageBoxRefresh() {
        // Marks only this category read, then posts the tag MessageBoxActivity listens for; on
        // failure no event is posted and the message centre keeps its old counts.
        MessageRequest.markRead(detail.msgType, new MessageRequest.ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {

                EventBus.getDefault().post(new MessageEvent("type_refresh_message_box"));
            }

            @Override
            public void onFailure() {

            }
        });

    }

    private void handleBbsPage(int page, MessageList4BBSBean messageList) {
        runOnUiThread(() -> onBbsLoaded(page, messageList));
    }

    /**
     * Each non-empty reply is handled in two main-thread steps: load-more is toggled first, then
     * the rows are stored through handleBbsPage or handleMessagePage.
     */
    private void loadPage(final int page) {

        Log.e("TAG", "----page---->" + page);
        if (detail.msgType == 10) {
            MessageRequest.loadBbsMessages(detail.msgType, page, new MessageRequest.ResultCallback<MessageList4BBSBean>() {
                @Override
                public void onSuccess(MessageList4BBSBean data) {

                    // An empty reply only stops the spinner. Past the first page it also turns off
                    // load-more, while an empty first page shows the empty view; the stored rows
                    // stay as they are.
                    if (data.data.list.size() < 1) {
                        runOnUiThread(() -> {
                            if (page > 1) {
                                recyclerView.setRefreshing(false);
                                recyclerView.disableLoadmore();
                            } else {
                                recyclerView.showEmptyView();
                                recyclerView.setRefreshing(false);
                            }
                        });
                    } else {

                        SystemMessageListActivity.this.runOnUiThread(() -> {
                            // A full page of exactly 10 rows keeps load-more on; a page of 7, for
                            // example, means the end was reached, so load-more is turned off.
                            if (data.data.list.size() == 10) {
                                recyclerView.reenableLoadmore();
                            } else {
                                recyclerView.disableLoadmore();
                            }
                        });
                        handleBbsPage(page, data);
                    }
                }

                // A failure only stops the spinner; currentPage is unchanged, so the next
                // load-more asks for the same page again.
                @Override
                public void onFailure() {
                    runOnUiThread(() -> {
                        recyclerView.setRefreshing(false);
                    });
                }
            });
        } else {
            MessageRequest.loadMessages(detail.msgType, page, new MessageRequest.ResultCallback<MessageListBean>() {
                @Override
                public void onSuccess(MessageListBean data) {

                    // Same empty and page-size handling as the community branch, applied to the
                    // system list.
                    if (data.data.list.size() < 1) {
                        runOnUiThread(() -> {


                            if (page > 1) {
                                recyclerView.setRefreshing(false);
                                recyclerView.disableLoadmore();
                            } else {
                                recyclerView.showEmptyView();
                                recyclerView.setRefreshing(false);
                            }


                        });
                    } else {

                        SystemMessageListActivity.this.runOnUiThread(() -> {
                            if (data.data.list.size() == 10) {
                                recyclerView.reenableLoadmore();
                            } else {
                                recyclerView.disableLoadmore();

                            }
                        });


                        handleMessagePage(page, data);
                    }
                }

                @Override
                public void onFailure() {
                    runOnUiThread(() -> {
                        recyclerView.setRefreshing(false);
                    });
                }
            });
        }

    }


    private void handleMessagePage(int page, MessageListBean messageList) {
        runOnUiThread(() -> onMessageLoaded(page, messageList));
    }

    public static void start(Context context, MessageBean.MessageBoxBean.DetailsBean message) {
        Intent intent = new Intent(context, SystemMessageListActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        StatusBarUtils.setStatusBar(this);

        // Returns right after sending the user to login, so no list is set up and initialized
        // stays false.
        if (UserInfoStore.getInstance() == null || UserInfoStore.getInstance().getUser() == null || !UserInfoStore.getInstance().isLoggedIn()) {
            launchActivity(LoginNewActivity.class);
            finish();
            return;
        }

        detail = (MessageBean.MessageBoxBean.DetailsBean) getIntent().getSerializableExtra("message");
        // Without a category nothing is set up, and initialized stays false, so onResume will not
        // try to load.
        if (detail == null) {
            return;
        }

        initToolbar();
        setupTitleBar();

        setupList();
        initialized = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreate, so page 1 is requested twice at
        // start; whichever reply comes second finds currentPage at 2 and replaces the list instead
        // of appending a duplicate.
        if (initialized) {
            loadPage(1);
        }
    }
}
