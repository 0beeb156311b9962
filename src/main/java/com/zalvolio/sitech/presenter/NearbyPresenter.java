package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.NearbyCurrent;
import com.zalvolio.sitech.module.nearby.NearbyContract2;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.VehicleLocationApi;

import app.http.HttpResult;

import common.ResultCallback;

import common.StringUtils;

/**
 * Presenter for nearby users: it uploads the location and loads users within a distance.
 */
public class NearbyPresenter extends BasePresenter<NearbyContract2.View> implements NearbyContract2.Presenter {

    /**
     * This is fire-and-forget. No loading is shown, and both callbacks ignore their result, so an
     * upload failure goes unreported.
     */
    @Override
    public void uploadLocation(double latitude, double longitude, String userId) {
        VehicleLocationApi.uploadLocation(latitude, longitude, userId, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof HttpResult) {

                }
            }

            @Override
            public void onFailure(Object o) {

            }
        });
    }

    @Override
    public void loadNearbyUsers(double latitude, double longitude, int distance, int type) {
        getView().showLoading(true);
        VehicleLocationApi.getCurrentLocations(latitude, longitude, distance, type, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                getView().showLoading(false);
                getView().showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object object) {
                getView().showLoading(false);

                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;
                    NearbyCurrent nearBean = null;
                    nearBean = GsonUtils.fromJson2(httpResult.getResponseText(), NearbyCurrent.class);

                    // On 200 the parsed bean is passed even when parsing returned null, so
                    // showNearbyUsers must accept null.
                    if (httpResult.getCode() == 200) {
                        getView().showNearbyUsers(nearBean);
                    } else {
                        // On an error with an empty or unparseable message, nothing is shown.
                        if (nearBean != null && !StringUtils.isEmpty(nearBean.getMessage())) {
                            getView().showMessage(nearBean.getMessage());
                        }
                    }
                }
            }
        });
    }

}
