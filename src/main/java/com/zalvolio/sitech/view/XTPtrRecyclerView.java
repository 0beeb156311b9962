/*
 * RecyclerView wrapper that plugs a classic pull-to-refresh header into the inherited
 * mPtrFrameLayout and forwards the pull to an OnRefreshListener. bindRefreshListener, or
 * setRefreshListener, must run first. It builds the header, optionally sets the last-update key,
 * and installs the handler that allows a pull only when the content can be pulled down. refresh
 * and refreshComplete then start and end a refresh on that frame.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import common.StringUtils;

public class XTPtrRecyclerView extends CustomUltimateRecyclerview {

    /**
     * Null until initHeader runs, so setLastRefreshTimeKey needs a prior bindRefreshListener call.
     */
    PtrClassicDefaultHeader header;
    private Context context;

    public XTPtrRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    private void initHeader() {
        // Called before mPtrFrameLayout is used, since the frame is set up by the parent class.
        setCustomSwipeToRefresh();
        mPtrFrameLayout.setBackgroundColor(Color.WHITE);
        header = new PtrClassicDefaultHeader(context);
        // The header is both drawn and registered as a UI handler so it follows pull and refresh
        // states. Each bindRefreshListener call creates and adds another header.
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        //关闭条目动画
        setItemAnimator(null);
    }


    public void refresh() {
        mPtrFrameLayout.autoRefresh(true);
    }

    public void refreshComplete() {
        mPtrFrameLayout.refreshComplete();
    }

    /**
     * 设置刷新监听器
     *
     * @param listener
     * @param timeKey
     */
    public void bindRefreshListener(final OnRefreshListener listener, String timeKey) {
        initHeader();
        if (!StringUtils.isEmpty(timeKey)) {
            setLastRefreshTimeKey(timeKey);
        }
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (listener != null) {
                    listener.onRefresh(frame);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates to the library's default check, which allows a pull only when the
                // content view cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });
    }

    /**
     * 设置不同的最后刷新时间key值，已达到区分更新时间的效果
     *
     * @param key
     */
    public void setLastRefreshTimeKey(String key) {
        header.setLastUpdateTimeKey(key);
    }


    /**
     * 设置刷新处理器
     */
    public void setRefreshListener(OnRefreshListener handler) {
        // Delegates with an empty key, so whether a time key is set is decided by
        // StringUtils.isEmpty.
        bindRefreshListener(handler, "");
    }

    public XTPtrRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public XTPtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public interface OnRefreshListener {
        void onRefresh(PtrFrameLayout frame);
    }

}
