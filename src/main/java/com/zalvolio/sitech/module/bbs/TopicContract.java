/*
 * Pairs a topic presenter, which joins a topic by id and queries topics by a search string, with a
 * view that shows a created topic or the queried GetTopic with its search string, or navigates to
 * a screen.
 */
package com.zalvolio.sitech.module.bbs;

import mvp.BaseView;

import com.zalvolio.sitech.model.bean.CreateTopic;
import com.zalvolio.sitech.model.bean.GetTopic;
import com.zalvolio.sitech.presenter.PresenterContract;

public class TopicContract {
    public interface TopicPresenter extends PresenterContract<TopicView> {
        void joinTopic(String topicId);

        void queryTopic(String searchStr);
    }

    public interface TopicView extends BaseView {
        /**
         * 展示创建话题成功
         */
        void showCreatedTopic(CreateTopic info, String topicName);

        void showTopic(GetTopic info, String searchStr);

        void navigateTo(Class cls);
    }

}
