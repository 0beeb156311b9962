/*
 * Builds a tabbed screen from a ViewPager and a bottom bar of tabs inflated into this
 * LinearLayout. Each add call appends a tab view, its BottomItem and its fragment together, so a
 * tab's position is also its page index. Taps on a tab and page changes both go through selectTab,
 * which shows the matching tab with the selected background and the rest with white. Tab sizing is
 * deferred with post so that it can use the bar's measured height. All state lives in plain lists
 * with no locking, so calls belong on the UI thread.
 */
package com.zalvolio.sitech.view.chat.common.defaultfragmentpagercontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvolio.sitech.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现底部tab和父pager的容器布局．
 * WARIGN：CONTAINER不是线程安全的
 *
 */
public class DefaultPagerContainer extends LinearLayout {
    private ViewPager viewPager;
    private LinearLayout bottomBar;
    /**
     * Position given to the next tab. It rises after each add, so positions run 0, 1, 2 in add
     * order.
     */
    private int itemCount;
    /**
     * Kept in add order, so for each tab the list index, its position and its fragment index are
     * the same.
     */
    private List<BottomItem> bottomItems;
    /**
     * Shared by reference with each FragmentListAdapter built in addFragment.
     */
    private List<Fragment> fragments;
    private Context context;

    /**
     * One tab: its view, its two icon resources, its position and the tag that selectTabByTag
     * matches.
     */
    private class BottomItem {
        private LinearLayout container;
        private int position;
        private int selectedResource;
        private int unselectedResource;
        private ImageView icon;
        private String tag;
        private TextView titleView;
        private String title;

        private BottomItem(
                LinearLayout bottomItem,
                int position,
                int selectedResource,
                int unselectedResource,
                ImageView imageView,
                String fragmentTag,
                TextView tv,
                String title) {
            container = bottomItem;
            this.position = position;
            this.selectedResource = selectedResource;
            this.unselectedResource = unselectedResource;
            icon = imageView;
            this.tag = fragmentTag;
            this.titleView = tv;
            this.title = title;
        }

        /**
         * 不用文字tab的图标构造类
         */
        private BottomItem(
                LinearLayout bottomItem,
                int position,
                int selectedResource,
                int unselectedResource,
                ImageView imageView,
                String fragmentTag
        ) {
            // titleView and title stay null here, so addBottomItem skips the text step for
            // icon-only tabs.
            container = bottomItem;
            this.position = position;
            this.selectedResource = selectedResource;
            this.unselectedResource = unselectedResource;
            icon = imageView;
            this.tag = fragmentTag;
        }
    }

    public DefaultPagerContainer(Context context) {
        super(context);
        init(context);
    }

    /**
     * 把tab加入底部栏并设置初始状态和点击事件
     */
    private void addBottomItem(final BottomItem model) {
        // Appended at the end of the bar, so tabs appear in add order.
        bottomBar.addView(model.container);
        if (model.titleView != null) {
            model.titleView.setVisibility(VISIBLE);
            model.titleView.setText(model.title);
        }
        //第一个tab默认被选中
        if (model.position == 0) {
            model.icon.setBackgroundResource(model.selectedResource);
            model.container.setBackgroundColor(getResources().getColor(R.color.CF5F6F7));
        } else {
            model.icon.setBackgroundResource(model.unselectedResource);
            model.container.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // The listener captures this model, so each tab passes its own position on a tap.
        model.container.setOnClickListener(v -> onBottomItemClick(model, v));
    }

    private void init(Context context) {
        this.context = context;
        // The two lookups below rely on this layout containing both ids.
        inflate(context, R.layout.layout_main_container, this);
        viewPager = findViewById(R.id.layout_main_fragment);
        bottomBar = findViewById(R.id.layout_main_bottom_bar);
        itemCount = 0;
        fragments = new ArrayList<>();
        bottomItems = new ArrayList<>();
    }

    private void onBottomItemClick(BottomItem item, View v) {
        // Marks the tab before moving the pager. If the page actually changes, onPageSelected
        // repeats the same selection and gives the same result.
        selectTab(item.position);
        viewPager.setCurrentItem(item.position);
    }

    /**
     * resize所有tab
     */
    private void resizeBottomItems() {
        // Each tab is made square, with its side equal to the bar's measured height; a 56 px tall
        // bar gives 56 by 56 tabs. Removing and re-adding each child in list order moves every tab
        // to the end once. For tabs A, B the bar goes to B, A and then back to A, B, so when the
        // bar holds only these tabs their order is unchanged.
        for (int i = 0; i < bottomItems.size(); i++) {
            LinearLayout item = bottomItems.get(i).container;
            // The cast holds because children added to a LinearLayout without params get
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams lps = (LayoutParams) item.getLayoutParams();
            //设置为正方形
            lps.height = bottomBar.getMeasuredHeight();
            lps.width = bottomBar.getMeasuredHeight();
            item.setLayoutParams(lps);
            ViewGroup parent = (ViewGroup) item.getParent();
            parent.removeView(item);
            parent.addView(item);
        }
    }

    /**
     * 添加新的fragment
     */
    private void addFragment(Fragment fragment, AppCompatActivity activity) {
        fragments.add(fragment);
        // A new adapter over the whole list is set on every add, so the pager's page count follows
        // the list after each tab.
        FragmentListAdapter adapter = new FragmentListAdapter(
                activity.getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }


    /**
     * 选定tab
     */
    private void selectTab(int position) {
        // Visits every tab, so only tabs whose position equals the argument show as selected. A
        // position with no tab leaves all of them unselected.
        for (BottomItem bottomItem : bottomItems) {
            if (bottomItem.position == position) {
                bottomItem.icon.setBackgroundResource(bottomItem.selectedResource);
                bottomItem.container.setBackgroundColor(getResources().getColor(R.color.CF5F6F7));
            } else {
                bottomItem.icon.setBackgroundResource(bottomItem.unselectedResource);
                bottomItem.container.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * 监听PAGE变化
     */
    private void addPageListener() {
        // onPageSelected fires when the shown page changes, whether by a swipe or by
        // setCurrentItem, which keeps the bar in step with the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * 添加带LOGO的tab
     */
    public void addIconTab(AppCompatActivity activity, Fragment fragment, int selectId, int unSelectId, String tag) {
        // Inflated without a parent so that addBottomItem can attach it. The icon-only constructor
        // leaves the title null.
        LinearLayout itemView = (LinearLayout) inflate(context, R.layout.item_bottom_bar, null);
        ImageView bottomIcon = itemView.findViewById(R.id.iv_bottom_image);
        BottomItem item = new BottomItem(itemView, itemCount, selectId, unSelectId, bottomIcon, tag);
        bottomItems.add(item);

        addBottomItem(item);
        requestRelayout();
        addFragment(fragment, activity);
        // Runs on every add, so each tab registers one more page listener; each of them calls
        // selectTab with the same position.
        addPageListener();
        // Raised last, after the item and its fragment have both used the old value as their
        // shared index.
        itemCount++;
    }

    /**
     * 添加带文字的tab
     */
    public void addTextTab(AppCompatActivity activity, Fragment fragment, String text, int selectId, int unSelectId, String tag) {
        // Uses the activity's inflater instead of the stored context. Otherwise it follows the
        // same steps as addIconTab, and it also passes the text view and the title so that
        // addBottomItem shows the text.
        LinearLayout itemView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.item_bottom_bar, null);
        TextView titleView = itemView.findViewById(R.id.tv_bottom_text);
        ImageView bottomIcon = itemView.findViewById(R.id.iv_bottom_image);
        BottomItem item = new BottomItem(itemView, itemCount, selectId, unSelectId, bottomIcon, tag, titleView, text);
        bottomItems.add(item);
        addBottomItem(item);
        requestRelayout();
        addFragment(fragment, activity);
        addPageListener();
        itemCount++;
    }

    /**
     * 根据tag选择tab
     */
    public void selectTabByTag(String fragmentTag) {
        // There is no early exit: every tab with an equal tag is selected in turn, so when tags
        // repeat the last match wins, and an unknown tag changes nothing. equals is called on each
        // stored tag, so every tab needs a non-null tag.
        for (BottomItem b : bottomItems) {
            if (b.tag.equals(fragmentTag)) {
                selectTab(b.position);
                viewPager.setCurrentItem(b.position);
            }
        }
    }

    public void requestRelayout() {
        // Public so that owners can re-square the tabs after their own size or visibility changes.
        // post queues the resize behind pending UI work, because getMeasuredHeight stays 0 until
        // the bar has been measured.
        post(() -> {
            resizeBottomItems();
        });
    }

    /**
     * Inflation from XML uses this constructor; all three constructors share init.
     */
    public DefaultPagerContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPagerContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
