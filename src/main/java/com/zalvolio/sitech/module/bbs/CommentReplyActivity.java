/*
 * Shows the replies under one forum comment, whose id comes from the intent extras, and lets the
 * user answer the comment or one of its replies. loadComments fetches pages of pageSize items
 * through ForumApi and merges them into replies, a list the adapter shares and that only changes
 * on the UI thread; pull-to-refresh asks for page 1 and load-more asks for the stored next page.
 * The composer's target lives in replyPosition, where -1 means the comment itself, and the same
 * value picks the draft key that saveCurrentDraft and restoreDraft use. sendReply posts the text,
 * inserts the new reply locally at index 1 and broadcasts a BBSMessageEvent.
 */
package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import bbs.cache.BbsCacheManager;
import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.CommentReplyAdapter;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.GetReply;
import com.zalvolio.sitech.model.bean.PostInfoComment;
import com.zalvolio.sitech.model.bean.ReplyAdd;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.CacheMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.KeyboardHeightAdjuster;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomCommentView;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import listener.TopicTabListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ResultCallback;
import common.StringUtils;

public class CommentReplyActivity extends BaseActivity implements TopicTabListener, View.OnClickListener {
    /**
     * Not assigned anywhere else in this class; it is handed to the adapter and compared against
     * cache event filenames and tab names.
     */
    private String cacheFilename = "";
    private XTPtrRecyclerView recyclerView;
    private CommentReplyAdapter commentAdapter;
    /**
     * Next page to request. loadComments resets it to 1 on a page-1 load and then increments it,
     * so after a refresh it holds 2.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private ArrayList<GetReply.Reply> replies = new ArrayList<>();
    private boolean typeMatched = false;
    private CustomCommentView commentView;
    private String commentId;
    private RelativeLayout sayLayout;
    /**
     * Index into replies of the reply being answered, or -1 when the composer targets the main
     * comment; onSubmit, saveCurrentDraft, sendReply and the draft keys all branch on it.
     */
    private int replyPosition = -1;
    /**
     * Latest parsed page response. Its forum comment supplies the target user and the draft key
     * when replyPosition is -1, and it stays null until the first page arrives.
     */
    private GetReply replyData;
    private View headerView;

    /**
     * Wires the list, adapter and composer. replyData is still null here, so the adapter receives
     * the comment later through setForumComment, while replies is the same list object the loaders
     * fill.
     */
    private void initViews() {
        commentView =  findViewById(R.id.id_comment_view);
        sayLayout = findViewById(R.id.id_rl_say);
        sayLayout.setOnClickListener(this);
        recyclerView =  findViewById(R.id.list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore);
        recyclerView.setOnLoadMoreListener((itemCount, maxLastVisiblePosition) -> {
            onLoadMore(itemCount, maxLastVisiblePosition);
        });
        recyclerView.setRefreshListener(frame -> {
            onRefresh(frame);
        });
        commentAdapter = new CommentReplyAdapter(this, cacheFilename,replies,replyData);
        commentAdapter.setItemClickListener((view, position) -> {
            onReplyClick(view, position);
        });
        recyclerView.setAdapter(commentAdapter);
        recyclerView.showEmptyView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Posted to the view's queue, so the refresh starts after this setup and onCreate return
        // rather than in the middle of them.
        recyclerView.post(() -> {
            refreshList();
        });
        commentView.setOnClickListener(this);

        commentView.setMyOnClickListener(new CustomCommentView.OnCommentListener() {
            @Override
            public void onSubmit(String comment) {
                try {
                    if (StringUtils.isEmpty(comment)) {
                        return;
                    }
                    // A non-negative replyPosition answers that reply with its comment id and
                    // author. Otherwise the reply goes to the main comment, whose getters throw
                    // while replyData is unloaded, and the catch absorbs that.
                    if (replyPosition >= 0) {
                        sendReply(replies.get(replyPosition).getCommentId(), comment,
                                replies.get(replyPosition).getUserId());
                    } else {
                        sendReply(replyData.getData().getForumComment().getCommentId(),
                                comment, replyData.getData().getForumComment().getUserId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



            @Override
            public void onCancel() {
                ScreenUtils.hideKeyboard(commentView.getEditText());
                commentView.setVisibility(View.GONE);
                // The draft is saved before replyPosition is reset because saveCurrentDraft builds
                // its key from the current target.
                saveCurrentDraft();
                replyPosition = -1;
            }

            @Override
            public void onDismiss() {
                // Dismissing behaves exactly like cancelling, draft saving included.
                this.onCancel();
            }
        });
    }


    /**
     * Requests one page of replies for commentId: page 1 replaces the list and any other page
     * appends. Parsing and page bookkeeping run in the callback, and list and view changes are
     * posted to the UI thread.
     */
    private void loadComments(int pageIdx) {
        int loadedTotal = 0;
        if (pageIdx != 1) {
            if (replies != null) {
                loadedTotal = replies.size();
            }
        }
        ForumApi.getReplyList(commentId,pageIdx, pageSize, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                runOnUiThread(() -> {
                    recyclerView.refreshComplete();
                    ToastUtils.showToast(CommentReplyActivity.this, getString(R.string.network_error));
                });
            }

            @Override
            public void onSuccess(final Object response) {
                runOnUiThread(() -> {
                    // The refresh indicator is stopped on every success, whatever the response
                    // code turns out to be.
                    recyclerView.refreshComplete();
                });
                if (response instanceof HttpResult) {
                    HttpResult result = (HttpResult) response;
                    int code = result.getCode();
                    if (code == 200) {
                        List<GetReply.Reply> loadedData;
                        replyData = GsonUtils.fromJson(result.getResponseText(),GetReply.class);
                        // When the body does not parse or has no data, an empty list stands in, so
                        // a page-1 load then clears the list and shows the empty view.
                        if(replyData != null && replyData.getData() != null){
                            loadedData = replyData.getData().getReplyList();
                        }else{
                            loadedData = new ArrayList<>();
                        }

                        if (replies == null) {
                            replies = new ArrayList<>();
                        }
                        // Example: loading page 1 sets pageIndex to 1 and the increment makes it
                        // 2; a later load-more of page 2 leaves it at 3.
                        if (pageIdx == 1) {
                            pageIndex = pageIdx;
                        }
                        pageIndex++;
                        runOnUiThread(() -> {
                            // The list is the adapter's, so it changes on the UI thread only.
                            if (pageIdx == 1) {
                                replies.clear();
                            }
                            replies.addAll(loadedData);
                            // A full page of exactly 10 items keeps load-more on. With 7 or 0
                            // items the end was reached and load-more is turned off; the 10
                            // matches pageSize.
                            if (loadedData != null && loadedData.size() == 10) {
                                recyclerView.reenableLoadmore();
                            } else {
                                recyclerView.disableLoadmore();
                            }
                            // Gives the adapter the latest response, which carries the comment
                            // shown above the replies.
                            commentAdapter.setForumComment(replyData);
                            if (replies != null && replies.size() == 0) {
                                recyclerView.showEmptyView();
                            } else {
                                recyclerView.hideEmptyView();
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            // Any code other than 200 leaves the list and pageIndex untouched and
                            // shows the server's message.
                            ToastUtils.showToast(CommentReplyActivity.this, result.optString("message"));
                        });
                    }

                }

            }
        });
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        toolbarHelper.setTitleRes(R.string.comment_reply_title);
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);

        toolbarHelper.setLeftIconClick(R.drawable.bbs_search_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private boolean isRecommendType() {
        return cacheFilename == "recommend-2"
                || cacheFilename == "con"
                || cacheFilename == "follow"
                || cacheFilename == "new";
    }

    /**
     * The listener's counts are ignored; the stored next page is always requested.
     */
    private void onLoadMore(int itemCount, int maxLastVisiblePosition) {
        loadComments(pageIndex);
    }

    private void onRefresh(PtrFrameLayout frame) {
        // The empty view is hidden before page 1 reloads; loadComments shows it again if the
        // result is empty.
        recyclerView.hideEmptyView();
        loadComments(1);
    }

    private void onReplyClick(View view, int position) {
        // Position 0 is the comment header, so only taps on actual replies switch the composer
        // target.
        if (position > 0) {
            replyPosition = position;
            // Draft key for a reply: its message id, this comment's id, its reply user id and its
            // reply id, concatenated in that order. saveCurrentDraft builds the same string.
            restoreDraft(replies.get(replyPosition).getMessageId()+commentId+replies.get(replyPosition).getReplyUserId()+replies.get(replyPosition).getReplyId());
            String string = "回复"+replies.get(position).getUserNickName();
            commentView.getEditText().setHint(string);
            ScreenUtils.showKeyboard(this,commentView.getEditText());
        }

    }

    private void refreshList() {
        recyclerView.refresh();
    }

    /**
     * Stores msg as the draft under key in the comment-history preference. The JSON list is read,
     * every entry with the same key is removed, the new entry is appended, and the oldest is
     * dropped once there are more than 10. An empty msg returns early and leaves any stored draft
     * alone.
     */
    private void saveDraft(String key, String msg) {
        if (StringUtils.isEmpty(msg)) {
            return;
        }
        String oldJson = AppPrefs.getPostInfoCommentHistory(CommentReplyActivity.this);
        PostInfoComment oldPostCommentSave = null;
        if (!StringUtils.isEmpty(oldJson)) {
            oldPostCommentSave = GsonUtils.fromJson(oldJson, PostInfoComment.class);
        }
        if (oldPostCommentSave == null) {
            oldPostCommentSave = new PostInfoComment();
        }
        List<PostInfoComment.Comment> commentList = oldPostCommentSave.getCommentList();
        if (commentList == null) {
            commentList = new ArrayList<>();
        }
        PostInfoComment.Comment newComment = new PostInfoComment().new Comment();
        newComment.setMessageId(key);
        newComment.setComment(msg);
        try {
            // i steps back after each removal so the element that shifted into slot i is checked
            // too.
            for (int i = 0; i < commentList.size(); i++) {
                if (newComment.getMessageId().equals(commentList.get(i).getMessageId())) {
                    commentList.remove(i);
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        commentList.add(newComment);
        // Example: 10 saved drafts plus a new key make 11, and removing index 0 drops the oldest,
        // leaving 10.
        if (commentList.size() > 10) {
            commentList.remove(0);
        }
        oldPostCommentSave.setCommentList(commentList);
        AppPrefs.savePostInfoCommentHistory(CommentReplyActivity.this, GsonUtils.toJson(oldPostCommentSave));

    }

    /**
     * Saves the composer text under the current target's key. When replyPosition is -1 and no
     * response has loaded yet, nothing is saved.
     */
    private void saveCurrentDraft(){
        if (replyPosition >= 0) {
            saveDraft(replies.get(replyPosition).getMessageId()+commentId+replies.get(replyPosition).getReplyUserId()+replies.get(replyPosition).getReplyId(), commentView.getEditText().getText().toString());
        } else if (replyData != null && replyData.getData() != null && replyData.getData().getForumComment() != null) {
            // Comment draft key: message id, user id, then commentId. onClick restores using the
            // same order.
            saveDraft(replyData.getData().getForumComment().getMessageId()+replyData.getData().getForumComment().getUserId()+commentId, commentView.getEditText().getText().toString());
        }
    }

    /**
     * Fills the composer with the text AppPrefs returns for key and shows it; callers set the hint
     * and the keyboard.
     */
    private void restoreDraft(String key){
        String comment = AppPrefs.getCommentText(CommentReplyActivity.this,key);
        commentView.setEditText(comment);
        commentView.setVisibility(View.VISIBLE);
    }





    @Override
    public void onTabReselected() {
        // At the top, where the first fully visible item is 0, a reselect reloads page 1; anywhere
        // else it only scrolls back to the top.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
            loadComments(1);
        } else {
            recyclerView.scrollVerticallyToPosition(0);

        }
    }

    @Override
    public void onTypeChanged(String filename) {
        typeMatched = filename.equals(cacheFilename);

    }

    @Override
    public void onClick(View v) {
        // Tapping the say bar targets the main comment. Before the first page loads, replyData is
        // null, the hint line throws, and the catch turns the tap into a no-op.
        if (v.getId() == R.id.id_rl_say) {
            try {
                commentView.getEditText().setHint("回复"+replyData.getData().getForumComment().getUserNickName());
                restoreDraft(replyData.getData().getForumComment().getMessageId()+replyData.getData().getForumComment().getUserId()+commentId);
                 ScreenUtils.showKeyboard(this,commentView.getEditText());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_comment_reply);

        StatusBarUtils.initStatusBar(this);


        Bundle bundle = getIntent().getExtras();
        try {
            // A missing extras bundle throws here and is caught, which leaves commentId null for
            // the requests.
            commentId = bundle.getString("commentId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initTitleBar();

        typeMatched = AppConstants.BBS_CACHE_FILENAME.equals(cacheFilename);

        // initViews must come before this first load because the callback uses the list view and
        // adapter it creates.
        initViews();
        loadComments(pageIndex);


        KeyboardHeightAdjuster.install(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent event) {


    }

    /**
     * Subscribe to the cache change event.
     *
     * @param event The event that pass in EventBus.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(CacheMessageEvent event) {
        // Runs on a background thread; only events whose filename equals cacheFilename are written
        // through BbsCacheManager.
        if (event != null && cacheFilename.equals(event.getFilename())) {
            BbsCacheManager.saveBbsList(this, event.getFilename(), (List) event.getData());
        }
    }

    @Override
    protected void onPause() {
        // Saving before super.onPause keeps unsent text as a draft when the screen is left.
        saveCurrentDraft();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        // The listener removes itself on its first layout pass. The width is therefore read once
        // per onStart, after the list is measured, and the adapter uses it for images.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = recyclerView.getMeasuredWidth();
                commentAdapter.setImageWidth(width);
            }
        });

    }

    /**
     * Posts replyInfo to the given comment id, addressed to replyUserId. The commentId parameter
     * shadows the field, so every commentId inside this method is the int argument. On a 200
     * response the method builds a local Reply from the server's id and text plus the signed-in
     * user's profile, and inserts it just below the header.
     */
    public void sendReply(int commentId, String replyInfo,String replyUserId) {
        showLoading2();
        ForumApi.addReply(commentId,replyInfo, replyUserId, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                runOnUiThread(() -> {
                    hideLoading2();
                    ToastUtils.showToast(CommentReplyActivity.this, XTBaseApplication.getInstance().getString(R.string.network_error1));
                });
            }

            @Override
            public void onSuccess(final Object response) {
                hideLoading2();
                if (response instanceof HttpResult) {
                    HttpResult result = (HttpResult) response;
                    int code = result.getCode();
                    if (code == 200) {
                        ReplyAdd replyAdd = null;
                        try {
                            replyAdd = GsonUtils.fromJson(result.getResponseText(),ReplyAdd.class);
                            GetReply.Reply reply = new GetReply().new Reply();

                            reply.setReplyId(replyAdd.getData().getReplyId());
                            reply.setCommentId(commentId);
                            reply.setReplyInfo(replyAdd.getData().getReplyInfo());

                            // A reply answered from the list names that reply's author as its
                            // target; otherwise the main comment's author is used.
                            if (replyPosition > 0) {
                                reply.setReplyUserNickName(replies.get(replyPosition).getUserNickName());
                                reply.setReplyUserId(replies.get(replyPosition).getUserId());
                            } else {
                                reply.setReplyUserNickName(replyData.getData().getForumComment().getUserNickName());
                                reply.setReplyUserId(replyData.getData().getForumComment().getUserId());
                            }
                            reply.setUserNickName(UserInfoStore.getInstance().getUser().getNickName());
                            reply.setUserId(UserInfoStore.getInstance().getUser().getUserId());
                            long now = System.currentTimeMillis();
                            reply.setCreateTime(now);
                            // Display time is the current moment formatted as month-day.
                            reply.setCreateTimeStr(CalendarUtil.formatDate("MM-dd",now));
                            reply.setUserHeadImg(UserInfoStore.getInstance().getUser().getAvatarUrl());
                            reply.setUserLevel(UserInfoStore.getInstance().getUser().getLevel());
                            // The list is the adapter's, so it changes on the UI thread only.
                            runOnUiThread(() -> {
                                // The adapter shows index 0 as the comment; a first reply needs that slot too.
                                if(replies.isEmpty()){
                                    replies.add(null);
                                }
                                replies.add(1,reply);
                                commentAdapter.setReplies(replies);
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Clears the stored draft for the target and resets replyPosition to -1,
                        // so the next submit defaults to the main comment.
                        if (replyPosition >= 0) {
                            AppPrefs.removePostComment(CommentReplyActivity.this,replies.get(replyPosition).getMessageId()+commentId+replies.get(replyPosition).getReplyUserId()+replies.get(replyPosition).getReplyId());
                        } else {
                            AppPrefs.removePostComment(CommentReplyActivity.this,replyData.getData().getForumComment().getMessageId()+replyData.getData().getForumComment().getUserId()+commentId);
                        }
                        replyPosition = -1;
                        runOnUiThread(() -> {
                            commentView.setEditText("");
                            commentView.setVisibility(View.GONE);
                            ScreenUtils.hideKeyboard(commentView.getEditText());
                            commentAdapter.notifyDataSetChanged();
                        });

                        // Tells other screens about the new reply through EventBus. The recipient
                        // fields come from the main comment whatever replyPosition was.
                        BBSBean bean = new BBSBean();
                        bean.setMessageId(commentId);
                        bean.setReplyInfo(replyAdd.getData().getReplyInfo());
                        bean.setUserId(UserInfoStore.getInstance().getUser().getUserId());
                        bean.setUserNickName(UserInfoStore.getInstance().getUser().getNickName());
                        bean.setUserHeadImg(UserInfoStore.getInstance().getUser().getAvatarUrl());
                        bean.setUserLevel(UserInfoStore.getInstance().getUser().getLevel());
                        bean.setReplyUserId(replyData.getData().getForumComment().getUserId());
                        bean.setReplyUserNickName(replyData.getData().getForumComment().getUserNickName());

                        bean.setReplyId(replyAdd.getData().getReplyId());
                        bean.setReplyInfo(replyAdd.getData().getReplyInfo());
                        BBSMessageEvent event = new BBSMessageEvent();
                        event.setBbsBean(bean);
                        event.setType("reply_comment_tag");
                        EventBus.getDefault().post(event);

                    } else {
                        // On a non-200 response the composer keeps its text and stays open.
                        runOnUiThread(() -> {
                            ToastUtils.showToast(CommentReplyActivity.this, result.optString("message"));
                        });
                    }

                }

            }
        });

    }
}
