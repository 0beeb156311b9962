/*
 * Sends forum post and comment requests through ForumApi and turns each ResultCallback reply into
 * calls on the attached CommentContract.CommentView. Several actions show the loading indicator
 * before the request and hide it in both callbacks. Every failure callback shows the
 * network_error1 toast, and most non-200 HttpResult replies show their "message" text. A
 * successful reply is parsed with fastjson, GsonUtils or JsonUtils and handed to a matching view
 * method, except loadComments, which goes through deliverData to pick one. deletePost also posts
 * the deletion on the default EventBus, and the like and favorite toggles report a tracking click.
 */
package com.zalvolio.sitech.presenter;

import android.text.TextUtils;

import cn.talririx.library.common.base.XTBaseApplication;

import com.alibaba.fastjson.JSONObject;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.CommentAdd;
import com.zalvolio.sitech.model.bean.ForumPostDetail;
import com.zalvolio.sitech.model.bean.ReplyAdd;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.bbs.CommentContract;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;

import analytics.events.TraceReporter;

import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import common.ResultCallback;

/**
 * Description: forum post requests, results go to {@link CommentContract.CommentView}
 */
public class PostDetailPresenter extends BasePresenter<CommentContract.CommentView>
        implements CommentContract.CommentPresenter {


    /**
     * 分发请求的数据
     * 入参:sortType：为 1 时交给 showReplyHint，其他值交给 showMessage
     * 入参:jsonContent：json从后台请求到的数据
     */
    private void deliverData(int sortType, String jsonContent) {
        // loadComments passes its allReplay argument in as sortType. So allReplay 1 sends the
        // comment data to showReplyHint, and any other value, such as 0 or 2, sends it to
        // showMessage. Each branch does nothing when no view is attached.
        if (sortType == 1) {
            if (this.getView() != null) {
                this.getView().showReplyHint(jsonContent);
            }
        } else {
            if (this.getView() != null) {
                this.getView().showMessage(jsonContent);
            }
        }
    }

    /**
     * Sends ForumApi.followUser for userName. On 200, the "status" of a non-empty data object goes to
     * showFollowStatus, with 3 passed as the default argument to JsonUtils.getValue.
     */
    @Override
    public void followUser(String userName) {
        // The indicator shown here is hidden first thing in both onFailure and onSuccess, even for
        // a success whose object is not an HttpResult, so no path leaves it visible.
        getView().setLoadingVisible(true);
        ForumApi.followUser(userName, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoadingVisible(false);
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() == 200) {
                    String json = result.optString("data");
                    // An empty or missing data string skips parsing, and showFollowStatus is not
                    // called.
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jo = com.alibaba.fastjson.JSON.parseObject(json);
                        int checkState = JsonUtils.getValue(jo, "status", 3);
                        getView().showFollowStatus(checkState);
                    }
                } else {
                    getView().showToast5(result.optString("message"));
                }
            }
        });
    }

    /**
     * Sends ForumApi.unfollowUser. Handling matches followUser, except that data is parsed without
     * the emptiness check.
     */
    @Override
    public void unfollowUser(String userName) {
        getView().setLoadingVisible(true);
        ForumApi.unfollowUser(userName, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoadingVisible(false);
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() == 200) {
                    JSONObject jo = com.alibaba.fastjson.JSON.parseObject(result.optString("data"));
                    int checkState = JsonUtils.getValue(jo, "status", 3);
                    getView().showFollowStatus(checkState);
                } else {
                    getView().showToast5(result.optString("message"));
                }
            }
        });
    }

    /**
     * Likes a comment; the page shows the new state itself, so only errors are reported.
     */
    @Override
    public void likeComment(int commentId) {
        // Like and unlike share the callback built by commentLikeCallback, so their error handling
        // cannot drift apart.
        ForumApi.likeComment(commentId, commentLikeCallback());
    }

    @Override
    public void unlikeComment(int commentId) {
        ForumApi.cancelCommentLike(commentId, commentLikeCallback());
    }

    /**
     * Builds a new callback for each request. Its onFailure does not call super.onFailure and
     * touches no loading indicator, and neither likeComment nor unlikeComment shows one.
     */
    private ResultCallback commentLikeCallback() {
        return new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                // A 200 reply and any object that is not an HttpResult are both ignored. Only a
                // non-200 HttpResult shows its message.
                if (obj instanceof HttpResult && ((HttpResult) obj).getCode() != 200) {
                    getView().showToast5(((HttpResult) obj).optString("message"));
                }
            }
        };
    }

    @Override
    public void addComment(String userName, String content) {
        getView().setLoadingVisible(true);
        ForumApi.addComment(userName, content, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoadingVisible(false);
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() != 200) {
                    getView().showToast5(result.optString("message"));
                } else {
                    // The whole response text, not only its data field, is parsed into CommentAdd
                    // before it is passed to showCommentAdded.
                    CommentAdd commentAdded = GsonUtils.fromJson(result.getResponseText(), CommentAdd.class);
                    getView().showCommentAdded(commentAdded);
                }
            }
        });
    }

    @Override
    public void loadComments(String messageId, int allReplay, int isDanlou, int replayPage) {
        // No loading indicator is shown before this request, yet onFailure still hides it; the
        // view learns of the failure only through the toast.
        ForumApi.getCommentList(messageId, allReplay, isDanlou, replayPage, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() != 200) {
                    // A non-200 reply shows no toast. The view instead gets an empty string
                    // through the same allReplay routing a success would use.
                    deliverData(allReplay, "");
                } else {
                    // The full response is parsed only to pull out its data field, which is
                    // forwarded still as raw JSON text for the view to read.
                    JSONObject jo = com.alibaba.fastjson.JSON.parseObject(result.getResponseText());
                    // A missing data field is passed on as "", so the view never receives the
                    // text "null".
                    String data = jo.getString("data");
                    if (data == null) {
                        data = "";
                    }
                    deliverData(allReplay, data);
                }
            }
        });
    }

    @Override
    public void deleteComment(int replyId) {
        ForumApi.deleteComment(replyId, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() == 200) {
                    // A 200 is reported only as a showRetry call; nothing is parsed from the
                    // reply.
                    getView().showRetry();
                } else {
                    getView().showToast5(result.optString("message"));
                }
            }
        });
    }

    @Override
    public void deletePost(final BBSBean bbsBean) {
        getView().setLoadingVisible(true);
        // The post is identified by its message id converted to text. bbsBean is final so the
        // callback can place the same object in the delete event.
        ForumApi.deletePost(String.valueOf(bbsBean.getMessageId()), new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoadingVisible(false);
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() == 200) {
                    // Subscribers to BBSMessageEvent on the default EventBus receive this event,
                    // typed "delete_post" and carrying the deleted bean. It is posted before
                    // hideRefresh, so a failure in that view call does not stop it.
                    BBSMessageEvent deleteInfo = new BBSMessageEvent();
                    deleteInfo.setBbsBean(bbsBean);
                    deleteInfo.setType("delete_post");
                    EventBus.getDefault().post(deleteInfo);
                    getView().hideRefresh();
                } else {
                    getView().showToast5(result.optString("message"));
                }

            }
        });
    }

    @Override
    public void replyComment(int parentId, String content, String userName) {
        getView().setLoadingVisible(true);
        ForumApi.addReply(parentId, content, userName, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoadingVisible(false);
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() != 200) {
                    getView().showToast5(result.optString("message"));
                } else {
                    // As in addComment, the full response text, not just data, is parsed, here
                    // into ReplyAdd for showReplyAdded.
                    ReplyAdd replyAdded = GsonUtils.fromJson(result.getResponseText(), ReplyAdd.class);
                    getView().showReplyAdded(replyAdded);
                }
            }
        });
    }

    @Override
    public void deleteReply(int replyId) {
        ForumApi.deleteReply(replyId, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() == 200) {
                    // A 200 maps to showEmpty rather than the showRetry call deleteComment uses,
                    // so the view tells the two deletions apart by which method it receives.
                    getView().showEmpty();
                } else {
                    getView().showToast5(result.optString("message"));
                }
            }
        });
    }

    @Override
    public void toggleLike(final String messageId, final boolean isLike) {
        // isLike chooses add or cancel inside ForumApi. Both outcomes end the same way here: a 200
        // calls showLoading and reports the click with messageId under "tipId".
        ForumApi.addOrCancelLike(messageId, isLike, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() == 200) {
                    getView().showLoading();
                    TraceReporter.reportClickWithParam(PostInfoActivity.class, "forum_like","tipId", messageId);
                } else {
                    getView().showToast5(result.optString("message"));
                }
            }
        });
    }

    /**
     * Same shape as toggleLike, but through ForumApi.addOrCancelFavorite. A 200 calls hideEmpty and
     * tracks "forum_collect".
     */
    @Override
    public void toggleFavorite(final String messageId, final boolean isFavorite) {
        ForumApi.addOrCancelFavorite(messageId, isFavorite, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) obj;
                if (result.getCode() == 200) {
                    getView().hideEmpty();
                    // The tracking report is sent only after a 200, so failed toggles are not
                    // counted.
                    TraceReporter.reportClickWithParam(PostInfoActivity.class, "forum_collect", "tipId", messageId);
                } else {
                    getView().showToast5(result.optString("message"));
                }
            }
        });
    }

    @Override
    public void loadPostDetail(String userName) {
        getView().setLoadingVisible(true);
        ForumApi.getPostDetail(userName, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                // Only this failure path also hides the keyboard, matching the non-200 branch
                // below.
                getView().hideKeyboard();

            }

            @Override
            public void onSuccess(Object obj) {
                // The outer try prints any exception from parsing or from the view calls, so the
                // callback itself never throws. The loading indicator is hidden before anything
                // that could throw.
                try {
                    getView().setLoadingVisible(false);
                    if (!(obj instanceof HttpResult)) {
                        return;
                    }
                    HttpResult result = (HttpResult) obj;
                    if (result.getCode() != 200) {
                        getView().showToast5(result.optString("message"));
                        getView().hideKeyboard();
                    } else {
                        // The whole response is parsed into ForumPostDetail. A null result or null
                        // data ends the callback with no further view call.
                        ForumPostDetail forumPostDetail = GsonUtils.fromJson(result.getResponseText(), ForumPostDetail.class);
                        if (forumPostDetail != null && null != forumPostDetail.getData()) {

                            // This inner try keeps an exception from the owner check from skipping
                            // showError. The post is still shown, just without myUserId being set.
                            try {
                                // When the post's userId equals the stored user's id, that id is
                                // copied into myUserId. For any other post myUserId keeps whatever
                                // value was parsed.
                                if (forumPostDetail.getData().getUserId().equals(
                                        UserInfoStore.getInstance().getUser().getUserId())) {
                                    forumPostDetail.getData().setMyUserId(UserInfoStore.getInstance().getUser().getUserId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The detail data is serialized back to JSON text and passed to
                            // showError. That is the only view call made for a successful detail
                            // load.
                            getView().showError(GsonUtils.toJson(forumPostDetail.getData()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
