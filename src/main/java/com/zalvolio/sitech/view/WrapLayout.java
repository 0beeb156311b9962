/*
 * Flow layout that turns a list of strings into clickable text or button views and places them
 * left to right, wrapping to a new row when the next child would pass the available width.
 * setStyle chooses the view kind and must run before setItems or setItemsArray adds items. In
 * checkable mode a tap recolors every child so only the tapped one looks checked, and setItemCheck
 * does the same by child index. onMeasure and onLayout both size rows from margin-inclusive child
 * sizes, and each tap reports the item's index to the listener set by setMarkClickListener.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvolio.sitech.R;

import java.util.ArrayList;
import java.util.List;

public class WrapLayout extends ViewGroup {

    private List<List<View>> rows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();

    //三种布局
    public int MODE_TEXT = 0;
    public int MODE_BUTTON = 1;
    public int MODE_CHECKABLE = 2;
    /**
     * Defaults to 0, the text mode. It is read when views are created and again on every click, so
     * set it before adding items.
     */
    private int style;

    private static final String TAG = "WrapLayout";
    private OnItemClickListener onItemClickListener;
    private View currentView;


    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private void addItems(String[] items, final Context context, int textSize, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (items == null) {
            return;
        }
        // Items are appended after any children already present. Each view's reported position is
        // its index within this call, not its child index.
        for (int x = 0; x < items.length; x++) {
            String item = items[x];
            //判断是按钮布局还是普通的布局
            if (style == MODE_TEXT || style == MODE_CHECKABLE) {
                //普通的样式
                currentView = new TextView(context);
                ((TextView) currentView).setGravity(Gravity.CENTER);
                ((TextView) currentView).setText(item);
                ((TextView) currentView).setTextSize(textSize);
                //选择模式
                if (style == MODE_CHECKABLE) {
                    ((TextView) currentView).setTextColor(getResources().getColor(R.color.color_bg_cart_change_item));//设置选择模式下的默认字体颜色
                    ((TextView) currentView).setBackground(getResources().getDrawable(R.drawable.cart_prop_bg));
                    // The tag holds the item's index in this call. The click handler matches the
                    // tapped view itself to pick the checked item.
                    currentView.setTag(x);
                } else {
                    //非Checkable模式
                    ((TextView) currentView).setTextColor(getResources().getColor(R.color.colorPrimary_light_text_sec));
                }
            } else if (style == MODE_BUTTON) {
                //按钮的样式
                currentView = new Button(context);
                ((Button) currentView).setGravity(Gravity.CENTER);
                ((Button) currentView).setText(item);
                ((Button) currentView).setTextSize(textSize);
                ((Button) currentView).setTextColor(getResources().getColor(R.color.colorPrimary_light_text_sec));
            }
            final int position = x;
            currentView.setClickable(true);
            // This background is set for every style after the mode-specific one, so checkable
            // items also start with it until updateItemCheck swaps it.
            currentView.setBackgroundResource(R.drawable.bbs_search_bg);
            // Padding arguments are in dp and converted here, while the margins below are used as
            // raw pixels.
            currentView.setPadding(dpToPx(context, paddingLeft), dpToPx(context, paddingTop), dpToPx(context, paddingRight), dpToPx(context, paddingBottom));
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            //设置上下左右的间距
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            currentView.setLayoutParams(params);
            currentView.setOnClickListener(new OnClickListener() {//为items添加点击事件
                @Override
                public void onClick(View view) {
                    if (style == MODE_CHECKABLE) {
                        for (int i = 0; i < getChildCount(); i++) {
                            updateItemCheck(getChildAt(i), getChildAt(i) == view);
                        }
                    }
                    // The listener is called without a null check, so setMarkClickListener must
                    // run before any item is tapped.
                    onItemClickListener.onItemClick(position);
                }
            });
            this.addView(currentView);
        }
    }

    private int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, cast to 8 px; without the 0.5
        // the cast alone would give 7.
        return (int) (dpValue * scale + 0.5f);//+0.5是为了防止精度丢失 四舍五入
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML children get MarginLayoutParams so the casts in onMeasure and onLayout hold;
        // children created in code get them in addItems.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            lineWidth += childWidth;
            // A row wraps once its running width passes this view's measured width. For example,
            // with width 300 and children 120 wide, the third child brings the row to 360, so it
            // starts a new row at x 0 and y equal to the first row's height.
            if (lineWidth > getMeasuredWidth()) {
                width = 0;
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // Positions are relative to this view's own left and top; its padding and the l, t
            // arguments are not used.
            int l1 = width + params.leftMargin;
            int t1 = height + params.topMargin;
            child.layout(l1, t1, l1 + child.getMeasuredWidth(), t1 + child.getMeasuredHeight());
            width += childWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width, height;

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int childCount = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalWidth = 0;
        int totalHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // measureChild accounts for this view's padding but not the child margins, which are
            // added afterward for the row sums.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            // A child wider than widthSize starts a row of its own. If it comes first, the empty
            // row before it adds 0 height.
            if (lineWidth + childWidth > widthSize) {
                totalWidth = Math.max(lineWidth, totalWidth);
                lineWidth = childWidth;
                totalHeight += lineHeight;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last row is never closed by the wrap branch, so its width and height are added
            // here. With no children the totals stay 0.
            if (i == childCount - 1) {
                totalHeight += lineHeight;
                totalWidth = Math.max(totalWidth, lineWidth);
            }
        }

        // Outside EXACTLY the widest row is reported, so an AT_MOST parent gets the width the rows
        // actually need.
        width = (widthMode == MeasureSpec.EXACTLY) ? widthSize : totalWidth;
        height = (heightMode == MeasureSpec.EXACTLY) ? heightSize : totalHeight;

        setMeasuredDimension(width, height);
    }


    public void setItems(List<String> items, Context context, int textSize, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // A null list becomes a null array, which addItems treats as nothing to add.
        String[] itemArray = null;
        if (items != null) {
            itemArray = new String[items.size()];
            int i = 0;
            for (String x : items) {
                itemArray[i] = x;
                i++;
            }
        }

        setItemsArray(itemArray, context, textSize, paddingLeft, paddingTop, paddingRight, paddingBottom, marginLeft, marginTop, marginRight, marginBottom);
    }

    public void setItemsArray(String[] items, Context context, int textSize, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        addItems(items, context, textSize, paddingLeft, paddingTop, paddingRight, paddingBottom, marginLeft, marginTop, marginRight, marginBottom);
    }

    private void updateItemCheck(View item, boolean check) {
        // Casts to TextView, which matches the views that checkable mode creates.
        if (style == MODE_CHECKABLE) {
            if (check) {
                ((TextView) item).setTextColor(getResources().getColor(R.color.mall_main_color));
                item.setBackground(getResources().getDrawable(R.drawable.cart_prop_item_checked));
            } else {
                ((TextView) item).setTextColor(Color.parseColor("#333333"));
                item.setBackground(getResources().getDrawable(R.drawable.cart_prop_item_normal));
            }
        }
    }

    public void setItemCheck(int index) {
        if (style == MODE_CHECKABLE) {
            // index is a child index counted across every item added so far. An index with no
            // matching child leaves all items unchecked.
            for (int i = 0; i < getChildCount(); i++) {
                updateItemCheck(getChildAt(i), i == index);
            }
        }
    }

    public void setMarkClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
