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
        void deleteComment(int commentId);

        /**
         * 发表评论
         */
        void addComment(String messageId, String content);

        /**
         * 点赞某条评论
         *
         * @param commentId
         */
        void likeComment(int commentId);

        /**
         * 取消评论点赞
         */
        void unlikeComment(int commentId);

        /**
         * 加载评论
         *
         * @param id
         * @param pageNO
         * @param pageSize
         */
        void loadComments(String id, int pageNO, int pageSize, int always);

        /**
         * 回复评论: the comment id, the reply text and the id of the user replied to.
         */
        void replyComment(int commentId, String content, String byReplyUid);

        /**
         * 删除帖子
         */
        void deletePost(BBSBean bbs);

        /**
         * 取消关注
         */
        void unfollowUser(String userId);

        /**
         * 删除回复
         *
         * @param replyId
         */
        void deleteReply(int replyId);

        /**
         * 帖子点赞状态变化; isLike is the current state
         */
        void toggleLike(String messageId, boolean isLike);

        /**
         * 帖子收藏状态变化; isFavorite is the current state
         */
        void toggleFavorite(String messageId, boolean isFavorite);

        /**
         * 关注用户
         * @param bbsUserId
         */
        void followUser(String bbsUserId);

        /**
         * 帖子详情
         */
        void loadPostDetail(String messageId);
    }

    /**
     * Each view method maps to one UI state. The presenter calls them and does not touch widgets.
     */
    public interface CommentView extends BaseView {
        void hideRefresh();

        /**
         * The follow status of the post's author, as the follow and unfollow replies give it.
         */
        void showFollowStatus(int status);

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
