/*
 * Loads and saves the nearby-people settings through VehicleLocationApi. Both calls follow one
 * pattern: show loading, send the request and clear loading in whichever callback runs. They then
 * parse the body as NearbySettingBean and pass it to the view on a 200 code, or toast the server
 * message otherwise.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.NearbySettingBean;
import com.zalvolio.sitech.module.nearby.NearbySettingContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.VehicleLocationApi;

import app.http.HttpResult;

import common.ResultCallback;

import common.StringUtils;

/**
 * 附近的人设置
 */
public class NearbySettingPresenter extends BasePresenter<NearbySettingContract.NearbySettingView> implements NearbySettingContract.NearbySettingPresenter {
    /**
     * dateVersion is forwarded to getSettingItems as given, with no empty or null check here.
     */
    @Override
    public void querySetting(String dateVersion) {
        getView().setLoadingVisible(true);
        VehicleLocationApi.getSettingItems(dateVersion, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object object) {
                getView().setLoadingVisible(false);
                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;

                    NearbySettingBean nearByBean = GsonUtils.fromJson(httpResult.getResponseText(), NearbySettingBean.class);

                    if (httpResult.getCode() == 200) {
                        // The bean goes to the view without a null check, unlike the error branch
                        // below.
                        getView().onSettingLoaded(nearByBean);
                    } else {
                        if (nearByBean != null && !StringUtils.isEmpty(nearByBean.getMessage())) {
                            getView().showToast5(nearByBean.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * data is a prepared string passed straight to updateHiddenItem; this presenter neither builds
     * nor checks it.
     */
    @Override
    public void updateSetting(String data) {
        getView().setLoadingVisible(true);
        VehicleLocationApi.updateHiddenItem(data, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object object) {
                getView().setLoadingVisible(false);
                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;

                    NearbySettingBean nearByBean = null;
                    nearByBean = GsonUtils.fromJson(httpResult.getResponseText(), NearbySettingBean.class);

                    if (httpResult.getCode() == 200) {
                        // The view receives the bean parsed from the reply to the update, not the
                        // data string that was sent.
                        getView().onSettingUpdated(nearByBean);
                    } else {
                        if (nearByBean != null && !StringUtils.isEmpty(nearByBean.getMessage())) {
                            // Non-200 replies with no parsed body or an empty message produce no
                            // toast, only the cleared loading state.
                            getView().showToast5(nearByBean.getMessage());
                        }
                    }
                }
            }
        });
    }
}
