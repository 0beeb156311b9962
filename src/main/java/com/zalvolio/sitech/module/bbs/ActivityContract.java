/*
 * Pairs two interfaces for an activity filter screen. ActivityPresenter, bound to an ActivityView
 * through PresenterContract, loads activity types, areas, labels, cities and districts, records
 * the chosen type, label, area, city and keyword, and submits them as a string map with a row
 * count. ActivityView receives its results as display strings, shows the filter result with its
 * parameters, row count and province list, and can launch another screen for a result.
 */
package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;

import mvp.BaseView;

import com.zalvolio.sitech.model.bean.ActivityType;
import com.zalvolio.sitech.model.bean.ActivityTypeLabel;
import com.zalvolio.sitech.model.bean.AreaInfo;
import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.HashMap;
import java.util.List;

public class ActivityContract {
    public interface ActivityPresenter extends PresenterContract<ActivityView> {

        void loadActivityTypes();
        void loadAreas();
        void loadLabels();
        void loadCities(String name);
        void loadDistricts(String name);

        //提交筛选结果
        void submitFilter(final HashMap<String, String> params, int nowRows);
        //筛选 success
        void onSubmitSuccess(Object data);
        //筛选结果为空
        boolean isFilterEmpty();

        void selectAreaRange(AreaInfo.Data province, AreaInfo.Data city);
        void setKeyword(String keyword);
        void setArea(String areaName);
        void setCity(String cityName);

        void setIntroduction(Object data);

        void selectLabel(final ActivityTypeLabel.Data.Label label);
        void refreshLabels();

        void onRequestSuccess(Object data);
        void onRequestFailed(Object data);
        void selectActivityType(final ActivityType.Data.Type type);

        void showError(Object data);

        void resetFilter();
    }

    public interface ActivityView extends BaseView {
        void showActivityType(String name);

        void showLabel(String labels);
        void showLabelName(String name);

        void showLoading();
        void showFilterResult(HashMap<String, String> params, int rows,  List<AreaInfo.Data> provinces);

        void showAreaTitle(String allArea);
        void showCity(String cityName);
        void showDistrict(String district);

        void showMessage(String msg);

        /**
         * Launching goes through the view, which takes the target class, a bundle of extras and a
         * request code.
         */
        void startActivityForResult(Class nextClass, Bundle b, int requestCode);
    }
}
