/*
 * Pairs the charging screen with its presenter: the view asks to load data or stop charging, and
 * the presenter answers through the view callbacks.
 */
package com.zalvolio.sitech.module.battery;

import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

public class BatteryContract {
    public interface Presenter extends PresenterContract<View2> {
        void loadData();
        void stopCharging();
    }

    public interface View2 extends BaseView {
        void showCloseButton();
        void onChargeFinished();
        void showStopDialog();
        void openPage(Class page);
    }
}
