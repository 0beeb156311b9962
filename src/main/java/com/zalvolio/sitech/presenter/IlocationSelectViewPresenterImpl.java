/*
 * Runs a keyword POI search with the AMap PoiSearch service and keeps the result list, so a list
 * position can be turned back into a PoiItem. Each successful search puts a synthetic first entry
 * carrying the raw keyword ahead of the found places.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;

import com.zalvolio.sitech.module.bbs.LocationContract;

import common.StringUtils;

public class IlocationSelectViewPresenterImpl extends BasePresenter<LocationContract.LocationView> implements LocationContract.LocationPresenter {

    /**
     * Always 1 in this class, so each search asks for the first page of 20 items.
     */
    private int pageNum = 1;
    private Context context;
    /**
     * Replaced by setPoiItems or by a successful search. getPoiItem indexes it, so the position
     * must match the list last shown.
     */
    private ArrayList<PoiItem> poiItems;

    public IlocationSelectViewPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public PoiItem getPoiItem(int position) {
        return poiItems.get(position);
    }

    @Override
    public void setPoiItems(ArrayList<PoiItem> items) {
        poiItems = items;
    }

    @Override
    public void searchPoi(final String keyword) {
        // An empty keyword returns before the loading indicator is shown.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        getView().setLoadingVisible(true);
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
        query.setPageNum(pageNum);
        query.setPageSize(20);
        PoiSearch poiSearch = null;
        try {
            poiSearch = new PoiSearch(context, query);
        } catch (AMapException e) {
            e.printStackTrace();
            getView().setLoadingVisible(false);
            return;
        }
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                getView().setLoadingVisible(false);
            }

            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                getView().setLoadingVisible(false);
                // A non-success code or a null result leaves the earlier poiItems unchanged.
                if (i != AMapException.CODE_AMAP_SUCCESS || poiResult == null) {
                    return;
                }
                ArrayList<PoiItem> items = poiResult.getPois();
                // The keyword entry has no point and is placed at index 0, so found places move
                // down by one. For example, 20 results become 21 rows, with the first real place
                // at position 1.
                PoiItem item = new PoiItem("", null, keyword, "");
                items.add(0, item);
                poiItems = items;
                getView().showPoiItems(items);
            }
        });
        poiSearch.searchPOIAsyn();
    }
}
