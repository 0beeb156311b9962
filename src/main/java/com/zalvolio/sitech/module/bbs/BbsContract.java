/*
 * Declares the contract between the forum screen and its presenter: the view opens pages and shows
 * a user's statistics and posts, and the presenter publishes a post with text, topic id and pick
 * id.
 */
package com.zalvolio.sitech.module.bbs;

import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.UserAllNum;
import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

import java.util.List;

public class BbsContract {

    public interface View2 extends BaseView {

        void openPage(Class cls);

        /**
         * 展示用户数据统计
         */
        void showUserStats(UserAllNum userAllNum);

        /**
         * 展示用户的帖子
         */
        void showUserPosts(List<BBSBean> bbsList);

    }

    public interface Presenter extends PresenterContract<View2> {

        /**
         * 发布文章
         */
        void publishPost(String text,int topicId,int pickId);

    }
}
