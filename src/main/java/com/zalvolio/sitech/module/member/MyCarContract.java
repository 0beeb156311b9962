/*
 * Defines the presenter and view contract for the car list screen. The presenter refreshes and
 * holds the car list. The view exposes its presenter, loading controls, a way to open activities
 * and a callback that shows a list. NewMyCarActivity implements the view side.
 */
package com.zalvolio.sitech.module.member;

import com.zalvolio.sitech.model.bean.UserCarBeanV3;
import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

import java.util.ArrayList;

public class MyCarContract {

    public interface MyCarPresenter extends PresenterContract<MyCarView> {

        void refreshCarList();

        ArrayList<UserCarBeanV3> getCarList();
    }

    public interface MyCarView extends BaseView {

        MyCarPresenter getPresenter();

        void openActivity(Class activity);

        void stopLoading();

        void startLoading();

        void showCarList(ArrayList<UserCarBeanV3> list);
    }

}
