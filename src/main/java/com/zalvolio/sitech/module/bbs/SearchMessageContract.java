/*
 * Pairs a paged message search presenter, which takes the page, page size, category, search
 * string, topic id and a canReplace flag, with a view that shows a SearchKeyword result or
 * navigates to a screen class.
 */
package com.zalvolio.sitech.module.bbs;

import mvp.BaseView;

import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.presenter.PresenterContract;

public class SearchMessageContract {
    public interface SearchMessagePresenter extends PresenterContract<SearchMessageView> {
        /**
         * 根据关键字加载搜索结果
         */
        void searchMessages(int page, int pageSize, int category, String searchStr,
                            String topicId, boolean canReplace);
    }

    public interface SearchMessageView extends BaseView {
        /**
         * 热门 搜索历史
         * 跳转到搜索结果展示界面
         */
        void showSearchResult(SearchKeyword info);

        void navigateTo(Class cls);
    }
}
