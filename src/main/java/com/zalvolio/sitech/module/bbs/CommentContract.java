package com.zalvolio.sitech.module.bbs;

import mvp.BaseView;

import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.CommentAdd;
import com.zalvolio.sitech.model.bean.ReplyAdd;
import com.zalvolio.sitech.presenter.PresenterContract;

/**
 * Groups the presenter and view for the comment list of a post.
 */
public class CommentContract {
    public interface CommentPresenter extends PresenterContract<CommentView> {
        void loadPage(int pageNum);

        /**
         * 回复内容
         *
         * @param id
         */
        void replyComment(String commentId, String id);

        /**
         * 点赞某条评论
         *
         * @param commentId
         */
        void likeComment(String commentId);

        /**
         * 加载评论
         *
         * @param id
         * @param pageNO
         * @param pageSize
         */
        void loadComments(String id, int pageNO, int pageSize, int always);

        /**
         * The report takes the message id, the comment id and the reason text.
         */
        void reportComment(int msgId, String commentId, String reportReason);

        /**
         * 点击论坛访问详情
         */
        void onBbsClicked(BBSBean bbs);

        /**
         * 删除 评论
         *
         * @param commentId
         */
        void deleteComment(String commentId);

        /**
         * 删除回复
         *
         * @param replyId
         */
        void deleteReply(int replyId);

        /**
         * 关注状态变化
         *
         * @param bbsUserId
         * @param isFollowed
         */
        void setFollowState(String bbsUserId, boolean isFollowed);

        /**
         * 评论点赞状态
         * @param commentId
         * @param b
         */
        void setCommentLikeState(String commentId, boolean b);

        /**
         * 关注用户
         * @param bbsUserId
         */
        void followUser(String bbsUserId);
    }

    /**
     * Each view method maps to one UI state. The presenter calls them and does not touch widgets.
     */
    public interface CommentView extends BaseView {
        void hideRefresh();

        /**
         * The total page count lets the view know when to stop paging.
         */
        void showPageCount(int totalPageCount);

        /**
         * 回复评论
         *
         * @param commentAdd
         */
        void showCommentAdded(CommentAdd commentAdd);


        /**
         * 展示回复
         *
         * @param info
         */
        void showReplyAdded(ReplyAdd info);

        /**
         * 显示错误提示信息
         *
         * @param error
         */
        void showError(String error);

        /**
         * 隐藏键盘
         */
        void hideKeyboard();

        /**
         * 跳转页面
         *
         * @param cls
         */
        void navigateTo(Class cls);

        /**
         * 显示加载进度条
         */
        void showLoading();

        /**
         * 设置回复提示
         *
         * @param nickName
         */
        void showReplyHint(String nickName);

        /**
         * 显示空页面
         */
        void showEmpty();

        /**
         * 隐藏空页面
         */
        void hideEmpty();

        /**
         * 显示加载失败页面
         */
        void showRetry();

        /**
         * 成功 的 消息提示
         *
         * @param message
         */
        void showMessage(String message);

    }
}
