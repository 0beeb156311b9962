/*
 * Contract between the mall search screen's view and presenter. The presenter loads hot keywords,
 * nearby stations for a longitude and latitude, and paged product lists, and answers search and
 * refresh requests. The view shows keywords, search history, stations and product keys, and opens
 * other pages.
 */
package com.zalvolio.sitech.module.mall;

import android.content.Context;

import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.model.bean.Stations;
import com.zalvolio.sitech.presenter.PresenterContract;

public class MallSearchContract {
    public interface View2 extends mvp.BaseView {

        void showKeyword(SearchKeyword list);

        void showHistory(String[] list);

        public void openPage(Class target);

        void showStation(Stations stations);

        void showProductKey(ProductKey productKey);
    }

    public interface Presenter extends PresenterContract<View2> {

        void loadHotKeywords(Context context);

        void loadNearbyStations(Context context, String lon, String lat);

        /**
         * Paging, station and ordering values are all passed as strings.
         */
        void requestProductList(String name, String pageIndex, String pageSize, String stationId, String orderType);

        void searchProducts(String productName);

        void refreshProducts();

    }
}
