/*
 * Pairs a view that receives a loaded NearbyCurrentv3 page, together with its page number, with a
 * presenter that loads a page from the trip window, user id, isNear flag and vin.
 */
package com.zalvolio.sitech.module.nearby;

import com.zalvolio.sitech.model.bean.NearbyCurrentv3;
import com.zalvolio.sitech.presenter.BasePresenter3;

import mvp.BaseView;

public class TripFriendContract {

    public interface TripFriendView extends BaseView {

        void onTripFriendsLoaded(NearbyCurrentv3 nearbyCurrentv3, int curpage);
    }

    public interface TripFriendPresenter extends BasePresenter3<TripFriendView> {
        void loadTripFriends(int type, String tripStartTime, String tripEndTime, String userId, int isNear, String vin, int page);

    }
}
