/*
 * Pairs a view contract with a presenter contract for a car status screen, and
 * PresenterContract<View2> binds the presenter to that view type. The view takes display commands.
 * The presenter adds entry points for loading and for errors.
 */
package com.zalvolio.sitech.fragment;

import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvHttpBeanV2;
import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

public class CarStatusContract {
    public interface View2 extends BaseView {
        void openActivity(Class activity);

        void showEmpty();

        void showProductKey(ProductKey productKey);

        void showAdvert(AdvHttpBeanV2 advHttpBean);

        void showLoading(boolean isShow);

        void showMessage(String message);
    }

    public interface Presenter extends PresenterContract<View2> {
        void setLoading(boolean isReadProductKey);

        void showError(String refresh, String startCharge);
    }
}
