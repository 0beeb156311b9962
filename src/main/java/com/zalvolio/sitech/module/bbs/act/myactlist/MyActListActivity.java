/*
 * Shows the user's activities as two swipeable pages, one for activities they signed up for and
 * one for those they published, under a tab strip. onCreate runs its setup in a fixed order:
 * views, title bar, one ActListFragment per entry in types, the pager, then the tabs. The types
 * and titles arrays are parallel, so index i gives fragment i its "type" argument and tab i its
 * label. Tab callbacks restyle and scale the custom tab views, and a page change sends the
 * selected page's type to every fragment.
 */
package com.zalvolio.sitech.module.bbs.act.myactlist;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.MainPagerAdapter;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.NewBBSActivityPublish;
import com.zalvolio.sitech.view.TabLayout;
import listener.TopicTabListener;

import java.util.ArrayList;

public class MyActListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Filled once by initFragments, then read by the pager adapter and by both listeners, which
     * index it by tab or page position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    public static String TYPE_SIGN = "sign";
    /**
     * Holds the same value as TYPE_SIGN, so the selection loop at the end of initTabs picks the
     * sign tab, which is index 0 with the current types array.
     */
    public static String TYPE_SIGN_TAB = "sign";
    public static String TYPE_PUBLISH = "publish";

    /**
     * Must stay in step with titles and with the fragment order; reordering one array alone gives
     * tabs the wrong label or the wrong list type.
     */
    private String[] types = {TYPE_SIGN, TYPE_PUBLISH};
    private String[] titles = {"我参与的", "我发布的"};


    private void initTabs() {
        tabLayout.setupWithViewPager(viewPager);
        // Selected tabs switch to the primary color and grow from scale 1 to 1.5 over 300 ms.
        // Unselected tabs switch to the grey color and shrink from 1.5 back to 1.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //此处修改字体显示
                View tabItem = tab.getCustomView();
                // A tab with no custom view yet is skipped, which avoids a null dereference before
                // createTabView's view is attached.
                if (tabItem != null) {
                    TextView tabContent = tabItem.findViewById(R.id.tab_item_textview);
                    tabContent.setTextColor(getResources().getColor(R.color.colorPrimary_middle));
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(tabItem, "ScaleX", 1f, 1.5f).setDuration(300);
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(tabItem, "ScaleY", 1f, 1.5f).setDuration(300);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animatorX, animatorY);
                    set.setTarget(tabItem);
                    // Besides the animated values, this listener on the X animator writes 1.3 to
                    // both scales on each of its frames.
                    animatorX.addUpdateListener(animation -> {
                        tabItem.setScaleX(1.3f);
                        tabItem.setScaleY(1.3f);
                    });
                    set.start();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //此处修改字体显示
                View tabItem = tab.getCustomView();
                if (tabItem != null) {
                    TextView tabContent = tabItem.findViewById(R.id.tab_item_textview);
                    tabContent.setTextColor(getResources().getColor(R.color.C3C4350));
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(tabItem, "ScaleX", 1.5f, 1f).setDuration(300);
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(tabItem, "ScaleY", 1.5f, 1f).setDuration(300);
                    animatorX.addUpdateListener(animation -> {
                        tabItem.setScaleX(1f);
                        tabItem.setScaleY(1f);
                    });
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animatorX, animatorY);
                    set.setTarget(tabItem);
                    set.start();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Forwards a repeated tap to that page's fragment, but only when the fragment
                // implements TopicTabListener.
                if (fragments.get(tab.getPosition()) instanceof TopicTabListener) {
                    ((TopicTabListener) fragments.get(tabLayout.getSelectedTabPosition())).onTabReselected();
                }
            }
        });
        // Gives every tab a view from createTabView, which holds the R.id.tab_item_textview that
        // the selection callbacks look up.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab item = tabLayout.getTabAt(i);
            if (item != null) {
                item.setCustomView(createTabView(i));
            }
        }

        // Selects every tab whose type equals TYPE_SIGN_TAB. With the current arrays that is only
        // the first tab.
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(TYPE_SIGN_TAB)) {
                TabLayout.Tab item = tabLayout.getTabAt(i);
                if (item != null) {
                    item.select();
                }
            }
        }
    }

    /**
     * Inflates with no parent because the tab hosts the view. The sign tab gets the selected color
     * and scale here, so it already looks selected at start without waiting for onTabSelected.
     */
    private View createTabView(int position) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.layout_tab_my_act, null);
        TextView tv = tabView.findViewById(R.id.tab_item_textview);
        tv.setText(titles[position]);
        if (types[position].equals(TYPE_SIGN)) {
            tv.setTextColor(getResources().getColor(R.color.colorPrimary_middle));
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(tabView, "ScaleX", 1f, 1.5f).setDuration(300);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(tabView, "ScaleY", 1f, 1.5f).setDuration(300);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorX, animatorY);
            set.setTarget(tabView);
            animatorX.addUpdateListener(animation -> {
                tabView.setScaleX(1.3f);
                tabView.setScaleY(1.3f);
            });
            set.start();
        }
        return tabView;
    }

    private void initViewPager() {
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The "type" argument is always present because initFragments sets it. Every
                // fragment is cast to TopicTabListener and told the new type, and the right
                // toolbar text stays visible whichever type is selected.
                if (fragments.get(position) instanceof TopicTabListener) {
                    String type = fragments.get(position).getArguments().getString("type");
                    for (int j = 0; j < fragments.size(); j++) {
                        ((TopicTabListener) fragments.get(j)).onTypeChanged(type);
                        if (type != null && type.equals(TYPE_PUBLISH)) {
                            toolbarHelper.getRightText().setVisibility(View.VISIBLE);
                        } else {
                            toolbarHelper.getRightText().setVisibility(View.VISIBLE);
                        }
                    }


                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void findViews() {
        tabLayout = findViewById(R.id.layout_my_act_list_tab);
        viewPager = findViewById(R.id.vp_my_act_list);
    }

    /**
     * The order matters: the views must be found before use, the fragments must exist before the
     * adapter receives the list, and the pager must have its adapter before initTabs ties the tab
     * layout to it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_act_list);
        findViews();
        initTitleBar();
        initFragments();
        initViewPager();
        initTabs();
    }

    /**
     * Builds one fragment per entry in types, each told its list type through the "type" argument.
     */
    private void initFragments() {
        for (int i = 0; i < types.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("type", types[i]);
            Fragment fragment = new ActListFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

    }

    /**
     * The back arrow finishes this screen, and the right icon opens the publish screen.
     */
    private void initTitleBar() {
        toolbarHelper.setTitle("我的活动");
        toolbarHelper.setLeftBackListener((view -> onBackClick(view)));
        toolbarHelper.setRightIconClick(R.drawable.png_my_act_publish, view -> onPublishClick(view));
        toolbarHelper.getRightText().setVisibility(View.VISIBLE);

    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPublishClick(View view) {
        Intent intent = new Intent(this, NewBBSActivityPublish.class);
        startActivity(intent);
    }

    /**
     * Opens this screen from any BaseActivity. No extras are needed.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, MyActListActivity.class);
        activity.startActivity(intent);
    }
}
