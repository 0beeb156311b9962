/*
 * Supplies year cells to a RecyclerView, where each holder gets a YearView built once and then
 * rebound per position with a YearItem's year and month and the shared cell size. The view is a
 * DefaultYearView, or the custom class the delegate names. setDelegate must run before the first
 * holder is created, because creation reads the delegate. setCellSize must run before binding, or
 * every cell receives 0 by 0.
 */
package com.zalvolio.sitech.view.calendar.project;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;

final class YearAdapter extends BaseYearAdapter<YearItem> {

    private YearViewDelegate delegate;

    private int cellWidth;
    private int cellHeight;

    YearAdapter(Context context) {
        super(context);
    }

    @Override
    void onBindYearViewHolder(RecyclerView.ViewHolder holder, YearItem data, int pos) {
        YearView yearView = ((YearViewHolder) holder).yearView;
        yearView.init(data.getYear(), data.getMonth());
        // Applied on every bind, so a later setCellSize reaches recycled cells only as they are
        // rebound.
        yearView.setViewSize(cellWidth, cellHeight);
    }

    final void setCellSize(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    final void setDelegate(YearViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    RecyclerView.ViewHolder onCreateYearViewHolder(ViewGroup parent, int viewType) {
        View yearView;
        // 未配置自定义年视图时使用默认视图，否则通过反射创建
        if (TextUtils.isEmpty(delegate.getYearViewClassPath())) {
            yearView = new DefaultYearView(context);
        } else {
            // The custom class needs a public constructor taking only a Context; any exception
            // here, including a failed cast to YearView, falls back to the default view.
            try {
                Constructor constructor = delegate.getYearViewClass()
                        .getConstructor(Context.class);
                yearView = (YearView) constructor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
                yearView = new DefaultYearView(context);
            }
        }
        // Each year view fills its item slot.
        yearView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new YearViewHolder(yearView, delegate);
    }

    private static class YearViewHolder extends RecyclerView.ViewHolder {

        YearView yearView;

        YearViewHolder(View itemView, YearViewDelegate delegate) {
            super(itemView);
            yearView = (YearView) itemView;
            // setup runs once per holder; per-position data arrives later through init in
            // onBindYearViewHolder.
            yearView.setup(delegate);
        }
    }
}
