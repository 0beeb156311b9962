/*
 * Draws province section headers and one-pixel dividers for a list backed by
 * ServiceStationAdapter, and keeps the current province's header pinned to the top. getItemOffsets
 * leaves a header-tall gap above each group's first row and a one-pixel gap above other rows.
 * onDraw paints those gaps under the content, and onDrawOver paints the pinned header above it.
 * When the next group's first row moves up, the pinned header slides up with it. With any other
 * adapter, nothing is offset or drawn, and onDrawOver also needs a LinearLayoutManager.
 */
package com.zalvolio.sitech.adapter.servicestation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.util.ScreenUtils;

public class StickHeaderDecoration extends RecyclerView.ItemDecoration {
    private Paint headerPaint;
    private Paint textPaint;

    /**
     * header和item的divider
     */
    private Paint dividerPaint;
    /**
     * One Rect is reused to measure each province name, so drawing does not allocate a new one.
     */
    private Rect textBounds;
    /**
     * Added only to the header text baseline in onDraw; the pinned header does not use it.
     */
    private int textTopMargin;
    private int headerHeight;
    /**
     * 文字左边的padding
     */
    private int textLeftPadding;

    /**
     * The sizes are given in dp and converted to pixels once, with the current display density.
     */
    public StickHeaderDecoration(Context context) {
        //分组名距header下边的高度
        textTopMargin = dpToPx(context, 6);
        //header的高度
        headerHeight = dpToPx(context, 40);
        //分组名距左边的位置
        textLeftPadding = dpToPx(context, 14);

        textBounds = new Rect();
        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(0XFFFFFFFF);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ScreenUtils.spToPx(context, 18));
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0XFF272F3D);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The header background is white and the divider is a light grey, so section headers stand
        // out from the dividers.
        dividerPaint.setColor(0XFFF4F5F6);
    }

    private int dpToPx(Context c, float dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 6dp gives
        // 9.5, which truncates to 9, and 14dp gives 21.5, which truncates to 21.
        return (int) (dp * scale + .5f);
    }

    /**
     * 判断是否为分组的第一条数据
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With any other adapter outRect is left as it was, so rows get no extra gap.
        if (parent.getAdapter() instanceof ServiceStationAdapter) {
            if (((ServiceStationAdapter) parent.getAdapter()).isGroupHeader(parent.getChildLayoutPosition(view))) {
                //第一条数据的位置预留出header绘制的地方
                outRect.top = headerHeight;
            } else {
                // This one-pixel gap is where onDraw paints the divider.
                outRect.top = 1;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getAdapter() instanceof ServiceStationAdapter)) {
            return;
        }
        ServiceStationAdapter adapter = (ServiceStationAdapter) parent.getAdapter();
        // Only the child views on screen are visited, so headers are drawn just for visible group
        // starts.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(view);
            boolean isHeader = adapter.isGroupHeader(position);
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            if (isHeader) {
                //header背景
                c.drawRect(left, view.getTop() - headerHeight, right, view.getTop(), headerPaint);

                //header文字，居中显示
                textPaint.getTextBounds(adapter.getProvinceName(position), 0, adapter.getProvinceName(position).length(), textBounds);
                // The baseline sits at the header's vertical middle plus half the text height and
                // the top margin. With a header 80 px tall, a 12 px margin and 36 px of text, the
                // baseline is 80 - 40 - 18 - 12 = 10 px above the row's top.
                c.drawText(adapter.getProvinceName(position), left + textLeftPadding, view.getTop() - headerHeight + headerHeight / 2 + textBounds.height() / 2 + textTopMargin, textPaint);
            } else {
                //divider
                c.drawRect(left, view.getTop() - 1, right, view.getTop(), dividerPaint);
            }

        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        try {
            if (!(parent.getAdapter() instanceof ServiceStationAdapter)) {
                return;
            }
            ServiceStationAdapter adapter = (ServiceStationAdapter) parent.getAdapter();
            LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
            // An empty list returns -1, which yields a null holder. The catch below then ends the
            // draw, and no pinned header appears.
            int position = manager.findFirstVisibleItemPosition();//屏幕上第一个可见的item的位置
            RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(position);
            View view = holder.itemView;
            // If the next row starts a new group, the pinned header has to be pushed up as that
            // row arrives.
            boolean isHeader = adapter.isGroupHeader(position + 1);

            int paddingTop = parent.getPaddingTop();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            if (isHeader) {
                //头布局下面是头部item，即将出现，但还没出现在视野中
                int headerBottom = Math.min(headerHeight, view.getBottom());
                //View可以超出父容器，但超出的部分不会被绘制，所以我们控制view顶部的偏移,顶部的偏移范围-headerHeight到0
                c.drawRect(left, paddingTop + view.getTop() - headerHeight, right, paddingTop + headerBottom, headerPaint);
                textPaint.getTextBounds(adapter.getProvinceName(position), 0, adapter.getProvinceName(position).length(), textBounds);
                //同理，top的范围也是-headerHeight到0，所以文字同样会随着view的移动而滚动
                c.drawText(adapter.getProvinceName(position), left + textLeftPadding, paddingTop + headerHeight / 2 + textBounds.height() / 2 - (headerHeight - headerBottom), textPaint);
            } else {
                //普通状态
                c.drawRect(left, paddingTop, right, paddingTop + headerHeight, headerPaint);
                textPaint.getTextBounds(adapter.getProvinceName(position), 0, adapter.getProvinceName(position).length(), textBounds);
                c.drawText(adapter.getProvinceName(position), left + textLeftPadding, paddingTop + headerHeight / 2 + textBounds.height() / 2, textPaint);
            }
            c.save();
        } catch (Exception e) {
            // Any exception from the casts or lookups is printed, and the pinned header is skipped
            // for that frame.
            e.printStackTrace();
        }
    }
}
