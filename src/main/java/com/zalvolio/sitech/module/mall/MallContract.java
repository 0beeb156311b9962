/*
 * Declares both sides of the mall search. The presenter loads and saves the search history,
 * searches keywords and stations and loads the product key. It reports back through the View2 it
 * is bound to, which has one callback for each kind of answer.
 */
package com.zalvolio.sitech.module.mall;

import android.content.Context;

import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.model.bean.Stations;
import com.zalvolio.sitech.presenter.PresenterContract;

/**
 * View and presenter of the mall keyword search (MallSearchPresenter).
 */
public class MallContract {
    public interface View2 extends mvp.BaseView {

        void setLoading(boolean loading);

        void showMessage(String message);

        void showHistory(String[] history);

        void openPage(Class target);

        void showSearchResult(SearchKeyword result);

        void showStations(Stations stations);

        void onProductKeyLoaded(ProductKey productKey);
    }

    public interface Presenter extends PresenterContract<View2> {

        void loadSearchHistory(Context context);

        void saveSearchHistory(Context context, String keyword, String userId);

        /**
         * Paging sizes, page number and type are all passed as Strings, not numbers.
         */
        void searchKeywords(String currentPage, String newsPageSize, String userPageSize, String searchKey, String type);

        void loadProductKey();

        void searchStations(String keyword);
    }
}
