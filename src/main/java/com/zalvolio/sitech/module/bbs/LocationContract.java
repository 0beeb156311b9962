/*
 * Couples a POI keyword search presenter, which stores the found PoiItem list and returns one item
 * by position, with a view that displays that list.
 */
package com.zalvolio.sitech.module.bbs;

import mvp.BaseView;

import com.amap.api.services.core.PoiItem;
import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.ArrayList;

public class LocationContract {

    public interface LocationPresenter extends PresenterContract<LocationView> {

        void searchPoi(String keyword);

        void setPoiItems(ArrayList<PoiItem> result);

        PoiItem getPoiItem(int position);
    }

    public interface LocationView extends BaseView {
        void showPoiItems(ArrayList<PoiItem> poiItems);
    }
}
