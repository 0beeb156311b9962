/*
 * Defines the contract for a paged post list. BbsListPresenter loads a page, patches the follow
 * and like state of loaded posts, removes a post and reads the cached list. BbsListView shows the
 * list, its empty state, whether more pages exist and the next page index to request.
 */
package com.zalvolio.sitech.module.bbs;

import mvp.BaseView;

import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.List;

public class BbsListContract {
    public interface BbsListPresenter extends PresenterContract<BbsListView> {
        /**
         * 加载社区列表
         */
        void loadPosts(int page);

        /**
         * 更新关注列表用户关注状态
         */
        void updateFollowState(String userId, int isFollow);

        /**
         * 更新点赞状态
         */
        void updateLikeState(int msgId, boolean isLike, String likesNumStr);
        /**
         * 获取缓存中的帖子
         */
        List getCachedPosts();

        /**
         * 移除某一个帖子
         */
        void removePost(int messageId);
    }

    public interface BbsListView extends BaseView {
        void showPosts(List list);

        /**
         * 设置列表无数据状态
         */
        void setEmptyState(boolean b);


        /**
         * True when a further page can be requested after the current one.
         */
        void setHasMore(boolean b);

        /**
         * 设置已加载页数
         *
         * @param size
         */
        public void setPage(int size);

        /**
         * 隐藏加载更多View
         */
        void showLoadingComplete();
    }
}
