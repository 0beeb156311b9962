/*
 * Lists the user's favourited chat messages page by page and forwards a tapped one into the chat
 * session given by the id and type extras. Pages come from ForumApi2.queryMessageCollects and are
 * merged into messages by responseCallback, which also turns load-more off after a short page. A
 * tap is screened first, then showForwardDialog asks for confirmation, naming the user or team. On
 * OK the message is taken from the entry or looked up through ImManager. forwardMessage then sends
 * a forwarded copy, and on success it posts a send event and closes the screen.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talririx.library.common.view.CommonDialog;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.FavoriteMessageAdapter;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNameStringGetter;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import app.api.ForumApi2;
import app.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ResultCallback;
import common.ThreadUtils;

public class MyIMFavoriteActivity extends BaseActivity {

    private UltimateRecyclerView recyclerView;
    private LinearLayout noDataLayout;

    private FavoriteMessageAdapter adapter;

    /**
     * Backs the adapter. Refresh swaps this reference, and updateList hands it back.
     */
    private List<ImCollectMessageBean.Message> messages = new ArrayList<>();

    private Context context;
    private MyIMFavoriteActivity activity;
    /**
     * Next page to request; raised only after a 200 reply that carries data.
     */
    private int page = 1;
    private int pageSize = 10;
    private Handler handler6;
    /**
     * 页面数据加载完成后设置为true；
     */
    private boolean dataLoaded = false;
    private boolean pendingFlag = false;
    /**
     * Target session of a forward, read from the id extra along with sessionType.
     */
    private String sessionId = "";
    /**
     * SessionTypeEnum value from the type extra, 0 when absent. The tap handler matches it against
     * P2P and Team.
     */
    private int sessionType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_my_favorite);
        context = this;
        activity = this;
        sessionId = getIntent().getStringExtra("id");
        sessionType = getIntent().getIntExtra("type", 0);
        setupToolbar();
        initViews();
        EventBus.getDefault().register(this);
        // page is 1 here, so the refresh indicator shows for the first load.
        recyclerView.setRefreshing(page == 1);
        updateLoadingOnUiThread(true);
        ForumApi2.queryMessageCollects(page, pageSize, responseCallback);
    }

    private void setupToolbar() {
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setTitleRes(R.string.my_favorite_title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    private void initViews() {
        noDataLayout = findViewById(R.id.id_ll_no_data);
        handler6 = new Handler();
        recyclerView = findViewById(R.id.recycler_view);

        adapter = new FavoriteMessageAdapter(getActivity(), messages);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Asks for the current page, which the last successful reply already advanced. A
                // short page turns load-more off, so this stops firing at the end of the list.
                ForumApi2.queryMessageCollects(page, pageSize, responseCallback);
            }
        });
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                // Swaps in a copy of the list instead of clearing it. updateList later passes the
                // new list to the adapter, and taps meanwhile find the items shown.
                messages = new ArrayList<>(messages);
                recyclerView.setRefreshing(page == 1);
                ForumApi2.queryMessageCollects(page, pageSize, responseCallback);
            }
        });
        recyclerView.setAdapter(adapter);
        TextView emptyTip = recyclerView.getEmptyView().findViewById(R.id.empty_tip);
        emptyTip.setText("暂无收藏");
        // The empty view stays until updateList finds entries.
        recyclerView.showEmptyView();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter.setItemListener(new FavoriteMessageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Checks run in order: expired entries first, then voice messages, then the
                // session kind picks the name shown in the dialog.
                if (messages.get(position).isMissing) {
                    cn.talririx.library.common.view.ToastUtils.showText(context, "该收藏已失效不能转发");
                } else if (messages.get(position).getMessageType() == MsgTypeEnum.audio.getValue()) {
                    cn.talririx.library.common.view.ToastUtils.showText(context, "收藏的语音消息不能转发");
                } else if (sessionType == SessionTypeEnum.P2P.getValue()) {
                    // For a one-to-one session, sessionId names the user whose display name is
                    // shown.
                    String userBlockShowName = NIMUserNameGetter.getShowNameBlock(sessionId, "");
                    showForwardDialog(position, userBlockShowName);
                } else if (sessionType == SessionTypeEnum.Team.getValue()) {
                    // For a team session, sessionId is the team whose name is shown.
                    String teamName = NIMNameStringGetter.getTeamName(sessionId);
                    showForwardDialog(position, teamName);

                }
            }
        });
        adapter.setEmptyListener(new FavoriteMessageAdapter.EmptyStateListener() {
            @Override
            public void onEmptyStateChanged(boolean showempty) {
                // Only the empty case is acted on; updateList handles hiding the empty view.
                if (showempty) {
                    recyclerView.showEmptyView();
                }
            }
        });
    }

    private void forwardMessage(IMMessage imMessage) {
        // Builds a forwarded copy of the stored message addressed to sessionId, turning the stored
        // integer type back into the SDK enum.
        IMMessage message = MessageBuilder.createForwardMessage(imMessage, sessionId, SessionTypeEnum.typeOfValue(sessionType));
        // Every outcome moves to the UI thread to hide the loading view shown in
        // showForwardDialog.
        NIMSDK.getMsgService().sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        cn.talririx.library.common.view.ToastUtils.showText(MyIMFavoriteActivity.this, "发送成功");
                        // Posts a send event carrying the target session id before the screen
                        // closes.
                        EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.send", sessionId));
                        // One successful forward closes the screen.
                        finish();
                    }
                });

            }

            @Override
            public void onFailed(int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        cn.talririx.library.common.view.ToastUtils.showText(MyIMFavoriteActivity.this, "发送失败");
                    }
                });
            }

            @Override
            public void onException(Throwable exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        cn.talririx.library.common.view.ToastUtils.showText(MyIMFavoriteActivity.this, "发送失败");
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation before forwarding. The loading view shown on OK is hidden by
     * forwardMessage's callbacks or by a failed message lookup.
     */
    private void showForwardDialog(final int position, String sendTip) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setContentText("是否发送给" + sendTip + "？");
        dialog.showCancelButton();

        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. The loading view then stays until forwardMessage or a
                // failed lookup hides it.
                dialog.dismissIfShowing();
                showLoading2();
                // The entry is read when OK is tapped, using the position captured when the row
                // was tapped.
                IMMessage imMsg = messages.get(position).getImMsg();
                // With no cached message, the original is looked up by its collected id, session,
                // type and publish time. It is forwarded only if the lookup succeeds.
                if (imMsg == null) {
                    ImManager.findMessageByUuid(messages.get(position).getCollectMsgId(), messages.get(position).getSessionId(), messages.get(position).getMessageType(), messages.get(position).getPublishTime(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object t) {
                            // The result is cast to IMMessage. forwardMessage's own callbacks
                            // return to the UI thread.
                            forwardMessage((IMMessage) t);
                        }

                        @Override
                        public void onFailure(Object failObj) {
                            super.onFailure(failObj);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading2();
                                    cn.talririx.library.common.view.ToastUtils.showText(MyIMFavoriteActivity.this, "发送失败");
                                }
                            });
                        }
                    });

                } else {
                    // A cached message is forwarded directly, without a lookup.
                    forwardMessage(imMsg);
                }

            }
        });
        dialog.show();
    }

    /**
     * The extra keys id and type must match those read in onCreate.
     */
    public static void start(Context context, String id, int type) {
        Intent intent = new Intent(context, MyIMFavoriteActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 列表请求回调，用于更新列表显示
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Object failObj) {
            super.onFailure(failObj);
            // Redraws with the list already held and shows a network error. page is not changed,
            // so a retry asks for the same page.
            activity.runOnUiThread(() -> {
                activity.hideLoading2();
                updateList();
                cn.talririx.library.common.view.ToastUtils.showText(activity, getString(R.string.network_error1));
            });
        }

        @Override
        public void onSuccess(final Object t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    if (t instanceof HttpResult) {
                        final HttpResult httpResult = (HttpResult) t;
                        // Parsed first so that a server message is available for non-200 replies.
                        final ImCollectMessageBean imCollectMessageBean = GsonUtils.fromJson(httpResult.getResponseText(), ImCollectMessageBean.class);
                        if (imCollectMessageBean == null) {
                            updateList();
                            return;
                        }
                        if (httpResult.getCode() == 200) {
                            // A first-page reply clears the list, so a refresh replaces entries
                            // instead of appending them.
                            if (page == 1) {
                                messages.clear();
                            }

                            if (imCollectMessageBean.getData() != null) {
                                // This already runs on the UI thread, so the inner runnable runs
                                // at once and the items are in place before dataLoaded is set.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messages.addAll(imCollectMessageBean.getData().getForumCollects());
                                        // A page shorter than pageSize (for example 7 of 10) takes
                                        // the disableLoadmore branch. A full page of 10 takes reenableLoadmore.
                                        if (imCollectMessageBean.getData().getForumCollects().size() < pageSize) {
                                            recyclerView.disableLoadmore();
                                        } else {
                                            recyclerView.reenableLoadmore();
                                        }

                                        // For example, page 1 returns 10 items and page becomes 2.
                                        // Page 2 then returns 7, load-more is disabled and page
                                        // becomes 3.
                                        page++;
                                        updateList();
                                    }
                                });
                            }

                        } else {
                            // Non-200 replies redraw what is held and show the server's message.
                            updateList();
                            ToastUtils.showToastMessage(activity, imCollectMessageBean.getMessage());
                        }
                    }
                    // Set after any success callback, whatever its content.
                    dataLoaded = true;
                }
            });
        }
    };

    /**
     * Passes the current reference each time, since onRefresh swaps it. The empty view follows the
     * list size.
     */
    private void updateList() {
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setMessages(messages);
        if (messages == null || messages.size() == 0) {
            recyclerView.showEmptyView();
        } else {
            recyclerView.hideEmptyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }


    /**
     * Used as the context for the adapter and the layout manager.
     */
    private MyIMFavoriteActivity getActivity() {
        return this;
    }

}
