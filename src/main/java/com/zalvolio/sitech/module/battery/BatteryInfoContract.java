/*
 * Pairs a battery-info view with its presenter: the view asks for battery info or a product
 * category by virtual number and VIN, and the presenter hands results back through showBatteryInfo
 * and showProductCategory.
 */
package com.zalvolio.sitech.module.battery;

import com.zalvolio.sitech.model.bean.BatteryInfo;
import com.zalvolio.sitech.model.bean.ProductCategory;
import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

public class BatteryInfoContract {
    public interface BatteryPresenter extends PresenterContract<BatteryView> {
        void requestBatteryInfo();
        void queryProductCategory(String virtualNo, String vin);
    }

    public interface BatteryView extends BaseView {
        void showBatteryInfo(BatteryInfo info);
        void showProductCategory(ProductCategory category);
        void openPage(Class page);
    }
}
