/*
 * Pairs a view that receives a loaded NearbyCurrent with a presenter that loads it either by
 * coordinates and vin, or as one page by coordinates, page size and page number.
 */
package com.zalvolio.sitech.module.nearby;

import com.zalvolio.sitech.model.bean.NearbyCurrent;
import com.zalvolio.sitech.presenter.BasePresenter3;

import mvp.BaseView;

public class NearbyCurrentContract {

    public interface NearbyCurrentView extends BaseView {

        void onNearbyCurrentLoaded(NearbyCurrent nearbyCurrent);

    }

    public interface NearbyCurrentPresenter extends BasePresenter3<NearbyCurrentView> {
        void loadNearbyCurrent(double longitude, double latitude, String vin);
        void loadNearbyPage(double longitude, double latitude, int pageSize, int pageNum);

    }
}
