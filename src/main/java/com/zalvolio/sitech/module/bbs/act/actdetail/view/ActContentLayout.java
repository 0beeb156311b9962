/*
 * Shows an activity's content list in a RecyclerView that does not scroll, capped at 600dp behind
 * a "more" control until the user expands it. Nothing is built until setData runs: it derives the
 * items from the bean, creates the adapter and registers a one-shot global layout listener. After
 * the first layout, that listener gives the adapter this view's width, records the list's measured
 * height and applies the limited state. Tapping moreText switches to the expanded state, which
 * removes the cap.
 */
package com.zalvolio.sitech.module.bbs.act.actdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.act.ActContentBean;
import com.zalvolio.sitech.model.bean.act.actbean.ActBeanOperator;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.ScreenUtils;

import java.util.ArrayList;

public class ActContentLayout extends RelativeLayout {

    private static final int STATE_LIMITED = 0;
    private static final int STATE_EXPANDED = 1;

    private RecyclerView recyclerView;
    private LinearLayout moreLayout;
    private TextView moreText;

    private ArrayList<ActContentBean> contents;
    private BaseActivity activity;
    /**
     * Measured height of the RecyclerView after its first layout, compared against the 600dp cap.
     * It is 0 before that.
     */
    private int contentHeight = 0;

    public ActContentLayout(Context context) {
        super(context);
        initView();
    }

    public ActContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Only inflates and finds the views. The list is not configured until setData provides the
     * activity and the contents.
     */
    private void initView() {
        inflate(getContext(), R.layout.layout_act_content,this);

        moreLayout = findViewById(R.id.layout_act_content_more);
        moreText = findViewById(R.id.tv_act_content_more);
        recyclerView = findViewById(R.id.rv_act_content_list);



    }

    private void initRecyclerView() {

        // Vertical scrolling is turned off here and nested scrolling below, so the list never
        // scrolls on its own. Content beyond the cap stays hidden until it is expanded.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ActContentAdapter adapter = new ActContentAdapter(activity);
        adapter.setItems(contents);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(adapter);

        //设置图片宽度为内容宽度，高度通过比例适配
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once. Otherwise the relayout caused by
                // setLayoutParams in updateLayout would fire it again and re-apply the limited
                // state, undoing an expansion.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The width of this whole layout, not of the RecyclerView, becomes the image
                // width.
                int actContentWidth = getMeasuredWidth();
                adapter.setImageWidth(actContentWidth);
                // Read in the same callback, this is the height from the layout that just
                // finished, before the rebind triggered by setImageWidth.
                contentHeight = recyclerView.getMeasuredHeight();
                //内容超过限制高度时只显示限制高度，并显示展开
                updateLayout(STATE_LIMITED);

            }
        });
    }

    private void bindListeners() {

        moreText.setOnClickListener(this::onMoreClick);

    }

    private void onMoreClick(View view) {
        updateLayout(STATE_EXPANDED);
    }

    private void updateLayout(int state) {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        switch (state) {
            case STATE_LIMITED:
                // If 600dp converts to 1800 px, content 2500 px tall is capped at 1800 with "more"
                // shown, while content 1500 px tall wraps and hides it.
                if (this.contentHeight > ScreenUtils.dp2px(activity, 600)) {
                    params.height = ScreenUtils.dp2px(activity, 600);
                    moreText.setVisibility(VISIBLE);
                    moreLayout.setVisibility(VISIBLE);

                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    moreText.setVisibility(GONE);
                    moreLayout.setVisibility(GONE);
                }
                break;
            case STATE_EXPANDED:
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                moreText.setVisibility(GONE);
                moreLayout.setVisibility(GONE);
                break;
            default:
                break;
        }
        // The modified params must be set back on the view to trigger a relayout with the new
        // height.
        recyclerView.setLayoutParams(params);
    }


    /**
     * Each call builds a new adapter and adds another one-shot layout listener. The click listener
     * is replaced, not added.
     */
    public void setData(BaseActivity activity, BBSActBean actBean) {
        this.contents = ActBeanOperator.getActContents(actBean);
        this.activity = activity;
        initRecyclerView();
        bindListeners();
    }
}
