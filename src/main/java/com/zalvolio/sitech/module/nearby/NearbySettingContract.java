/*
 * Pairs a view told when the setting is loaded and when it is updated with a presenter that
 * queries a setting by code and sends a new value.
 */
package com.zalvolio.sitech.module.nearby;

import com.zalvolio.sitech.model.bean.NearbySettingBean;
import com.zalvolio.sitech.presenter.BasePresenter3;

import mvp.BaseView;

public class NearbySettingContract {

    public interface NearbySettingView extends BaseView {

        void onSettingLoaded(NearbySettingBean nearbySettingBean);

        void onSettingUpdated(NearbySettingBean nearbySettingBean);

    }

    public interface NearbySettingPresenter extends BasePresenter3<NearbySettingView> {

        void querySetting(String code);

        void updateSetting(String value);
    }
}
