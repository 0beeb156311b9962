/*
 * Defines the forum search contract. The presenter loads search history from a Context, runs a
 * search by category, key, topic name, name and tag, and saves or clears history. The view shows
 * popular keywords, a history string array and a search result, and can navigate to another
 * screen.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Context;

import mvp.BaseView;

import com.zalvolio.sitech.model.bean.PopularSearchKeyword;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.presenter.PresenterContract;

public class SearchContract {
    public interface SearchPresenter extends PresenterContract<SearchView> {
        /**
         * 加载初始信息
         * 包括 搜索历史，热门搜索
         */
        void loadSearchHistory(Context context);

        /**
         * 根据关键字加载搜索结果
         */
        void search(String category, String key, String topicname, String name, String tag);
        /**
         * 保存搜索记录
         *
         * @param context
         */
        public void saveSearch(Context context, String key, String category);
        /**
         * 清空搜索记录
         */
        void clearSearchHistory();
    }

    public interface SearchView extends BaseView {
        /**
         * 显示热门搜索关键字
         *
         * @param data
         */
        void showPopularKeywords(PopularSearchKeyword data);

        /**
         * 显示搜索关键字
         *
         * @param data
         */
        void showHistory(String[] data);

        /**
         * 热门 搜索历史
         * 跳转到搜索结果展示界面
         */
        void showSearchResult(SearchKeyword info);

        void navigateTo(Class cls);
    }
}
