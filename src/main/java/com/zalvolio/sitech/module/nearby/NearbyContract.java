/*
 * Pairs a view that receives a loaded NearbyTrip with a presenter that queries a trip by the given
 * vin string.
 */
package com.zalvolio.sitech.module.nearby;

import com.zalvolio.sitech.model.bean.NearbyTrip;
import com.zalvolio.sitech.presenter.BasePresenter3;

import mvp.BaseView;

public class NearbyContract {

    public interface View2 extends BaseView {

        void onTripLoaded(NearbyTrip nearbyTrip);
    }

    public interface Presenter extends BasePresenter3<View2> {
        void queryTrip(String vin);
    }
}
