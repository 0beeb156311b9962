/*
 * Shows the member's points screen. The header holds sign-in figures read from SignInState, and
 * below it a tab pager holds one ClassifyItemFragment per key in tabKeys. onCreate must run
 * parseIntent before findViews, because findViews uses isTodayFirst to show or hide the top view.
 * initContent then builds the fragments, links the TabLayout to the ViewPager, sets the adapter,
 * and only then installs custom tab views and highlights the tab at index. Tab selection events
 * recolour the tab labels, and destroying the screen clears MainApi's points cache.
 */
package com.zalvolio.sitech.module.member.integral;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.FragmentTabAdapter;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.view.TabLayout;

import app.api.MainApi;
import app.session.SignInState;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人中心 积分相关 界面
 */
public class MemberIntegralActivity extends BaseActivity {

    private RelativeLayout topView = null; // 头部视图
    /**
     * Read from the "isTodayFirst" extra. It decides whether the header's top view is visible.
     */
    private boolean isTodayFirst = false; //是否今日首次签到
    private TextView integralNumberView = null;
    private TextView integralTextView = null;
    private TextView integralDaysView = null;
    private TextView tomorrowView = null;
    private TextView descChangeView = null;
    public static final String TITLE_EXTRA = "title";
    /**
     * Paired with tabKeys by position. The first title goes with "integral_info" and the second
     * with "integral_rule".
     */
    private String[] tabTitles = {"积分明细", "积分规则"};
    private String[] tabKeys = {"integral_info", "integral_rule"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab to highlight at start, read from the "index" extra. It only changes the label colour and
     * does not move the pager.
     */
    private int index = 0;
    private List<Fragment> fragments = new ArrayList<>();


    private View createTabView(int position) {
        View view = View.inflate(this, R.layout.layout_tab_integral, null);
        TextView textView = view.findViewById(R.id.tab_item_textview);
        textView.setText(tabTitles[position]);
        return view;
    }

    private void initContent() {

        // Points are shown with a leading plus sign, so an integral of 5 displays as "+5".
        integralNumberView.setText(String.format("+%s", SignInState.getInstance().getIntegral()));
        integralTextView.setText(String.valueOf(SignInState.getInstance().getTotalPoints()));
        integralDaysView.setText(String.format("已连续签到%s天", SignInState.getInstance().getDays()));
        tomorrowView.setText(String.format("明日签到可获得%s积分", SignInState.getInstance().getNextIntegral()));

        // Creates one fragment per key, in the same order as the titles.
        for (int i = 0; i < tabKeys.length; i++) {
            fragments.add(new ClassifyItemFragment(tabKeys[i]));
        }
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                selectTab(view);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                deselectTab(view);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);

        // The tabs exist only after the pager has an adapter, so custom views are installed after
        // setAdapter.
        setupTabs();
    }

    private void setupTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(createTabView(i));
            }
        }

        tabLayout.setOffsetLength(20);
        tabLayout.setRadiusSize(10);

        // Only the label of the starting tab is coloured here. Later changes come through the tab
        // selection listener.
        View customTabView1 = tabLayout.getTabAt(index).getCustomView();
        selectTab(customTabView1);
    }

    private void selectTab(View tabView1) {
        TextView textView1;
        if (tabView1 != null) {
            textView1 = tabView1.findViewById(R.id.tab_item_textview);
            // Selected tabs use this colour, and deselectTab restores the normal one. A tab
            // without a custom view is skipped.
            textView1.setTextColor(Color.parseColor("#518FF3"));
        }
    }

    private void deselectTab(View tabView1) {
        TextView textView1;
        if (tabView1 != null) {
            textView1 = tabView1.findViewById(R.id.tab_item_textview);
            textView1.setTextColor(Color.parseColor("#858484"));
        }
    }

    private void findViews() {
        topView = findViewById(R.id.id_integral_top_view);
        // isTodayFirst must already be set by parseIntent when this runs.
        topView.setVisibility(isTodayFirst ? View.VISIBLE : View.GONE);
        integralNumberView = findViewById(R.id.id_tv_integral_number);
        integralTextView = findViewById(R.id.id_tv_integral_text);
        integralDaysView = findViewById(R.id.id_tv_integral_days);
        tomorrowView = findViewById(R.id.id_integral_tomorrow);
        descChangeView = findViewById(R.id.id_tv_integral_t_desc_change);
        descChangeView.setOnClickListener(this);
        tabLayout = findViewById(R.id.tv_sub_title_tab);
        viewPager = findViewById(R.id.id_integral_viewpager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens MainActivity with pageIndex 4, then closes this screen.
        if (v.getId() == R.id.id_tv_integral_t_desc_change) {
            Intent launchIntent = new Intent();
            launchIntent.putExtra("pageIndex", 4);
            launchIntent.setClass(this, MainActivity.class);
            startActivity(launchIntent);
            finish();
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("我的积分");
        toolbarHelper.setLeftButton(R.drawable.ico_to_left, this::onBackClick);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_integral);
        initTitleBar();
        // parseIntent must come before findViews, which reads isTodayFirst, and before
        // initContent, which reads index.
        parseIntent();
        findViews();
        initContent();
    }

    /**
     * A missing intent or missing extras leave isTodayFirst false and index at 0.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            isTodayFirst = false;
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            isTodayFirst = false;
            return;
        }

        isTodayFirst = bundle.getBoolean("isTodayFirst", false);
        index = bundle.getInt("index", 0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The points cache is cleared when the screen is destroyed, so the next visit does not
        // reuse it.
        MainApi.clearIntegralCache();
    }

}
