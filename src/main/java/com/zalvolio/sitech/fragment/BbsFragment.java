/*
 * Builds the forum screen as a ViewPager of list fragments with a custom tab strip, one page per
 * entry in tabTypes. initViews reads a cached membership flag and a cached member-info JSON
 * string, both keyed by the current user's id. When the flag is set, it uses the member tab set.
 * If the flag is unset or no info is cached, loadMemberInfo asks the server. A member reply is
 * cached and then refresh rebuilds the tabs with the member set. The fragments list, tabTypes and
 * the tab strip must stay aligned index for index, because tab selection, page selection and the
 * EventBus and activity-result handlers all look tabs up by position in tabTypes.
 */
package com.zalvolio.sitech.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.MainPagerAdapter;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.fragment.act.BbsActListFragment;
import com.zalvolio.sitech.model.bean.FriendByCarMemberInfoBean;
import com.zalvolio.sitech.model.bean.FriendByCarMemberInfoHttpBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.bbs.BBSSearchActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.BbsFunsPopupWindow;
import com.zalvolio.sitech.view.TabLayout;

import app.api.ForumApi;

import listener.TopicTabListener;

import app.http.HttpResult;

import app.session.UserInfoStore;

import common.ResultCallback;
import common.PreferenceHelper;
import common.ThreadUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BbsFragment extends Fragment {
    /**
     * onActivityResult matches this code. With RESULT_OK it switches to the tab whose type is
     * "new".
     */
    public static final int REQUEST_CODE_NEW_POST = 3011;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * The fragment at index i is the page for tabTypes[i]. resetTabs clears and refills this same
     * list instance, which the adapter was given.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private View rootView;

    /**
     * createTabView tells the two tab sets apart by reference identity, so this field must only
     * ever hold one of the two AppConstants arrays, never a copy.
     */
    private String[] tabTypes = AppConstants.BBS_TAB_TYPES;

    /**
     * The network result is handled on the UI thread. Only a 200 reply whose data says the user is
     * a member changes anything: it is cached under the user-keyed preference keys, stored in
     * UserInfoStore, and then the tabs are rebuilt.
     */
    private void loadMemberInfo() {

        ForumApi.getMemberInfo(new ResultCallback() {
            @Override
            public void onFailure(final Object failure) {
                super.onFailure(failure);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onSuccess(final Object response) {

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the fragment has left its activity, and the
                        // preference writes below need that activity as a context.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response instanceof HttpResult) {
                            HttpResult result = (HttpResult) response;
                            if (result.getCode() == 200) {
                                FriendByCarMemberInfoHttpBean bean = GsonUtils.fromJson(result.getResponseText(), FriendByCarMemberInfoHttpBean.class);
                                // A non-member reply writes nothing and leaves the current tabs,
                                // which initViews already cleared of member info, as they are.
                                if (bean.getData().isMember()) {
                                    // 缓存友车会VIP信息
                                    PreferenceHelper.putBoolean(getActivity(),
                                            "tag_friend_by_car_" + UserInfoStore.getInstance().getUser().getUserId(),
                                            true);
                                    // The member info is saved as fastjson text. initViews parses
                                    // it back into FriendMemberInfo on the next start.
                                    PreferenceHelper.putString(getActivity(),
                                            "tag_friend_member_info" + UserInfoStore.getInstance().getUser().getUserId(),
                                            com.alibaba.fastjson.JSON.toJSONString(bean.getData().getMemberInfo()));
                                    UserInfoStore.getInstance().setFriendMemberInfo(bean.getData().getMemberInfo());
                                    refresh();
                                }


                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * pos indexes the title array that belongs to the current tab set, so that array needs at
     * least as many entries as tabTypes.
     */
    private View createTabView(int pos) {
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab, null);

        TextView tabIconView = tabView.findViewById(R.id.tab_item_textview);
        tabIconView.setText(tabTypes == AppConstants.BBS_TAB_TYPES ? AppConstants.BBS_TAB_TITLES[pos] : AppConstants.BBS_MEMBER_TAB_TITLES[pos]);

        return tabView;
    }

    /**
     * Order matters: cached state decides tabTypes, then fragments are built, then the pager,
     * listeners and adapter are wired, and only then are the tabs decorated and the default tab
     * selected.
     */
    private void initViews() {

        // The user id is appended to the key, so each signed-in user has a separate cache entry.
        // Both keys depend on UserInfoStore returning a user here.
        boolean hasVipOne = PreferenceHelper.getBoolean(getActivity(),
                "tag_friend_by_car_" + UserInfoStore.getInstance().getUser().getUserId(),
                false);

        String friendMemberInfo = PreferenceHelper.getString(getActivity(),
                "tag_friend_member_info" + UserInfoStore.getInstance().getUser().getUserId());

        // Cached info, if it parses, is restored into UserInfoStore straight away. A string that
        // parses to null is ignored.
        if (!TextUtils.isEmpty(friendMemberInfo)) {
            FriendByCarMemberInfoBean.FriendMemberInfo vip = com.alibaba.fastjson.JSON.parseObject(friendMemberInfo, FriendByCarMemberInfoBean.FriendMemberInfo.class);
            if (vip != null) {
                UserInfoStore.getInstance().setFriendMemberInfo(vip);
            }
        }

        // Only the boolean flag chooses the member tab set. The info string can be present or
        // missing independently.
        if (hasVipOne) {
            tabTypes = AppConstants.BBS_MEMBER_TAB_TYPES;
        }

        buildFragments();

        View toolbarRoot = rootView.findViewById(R.id.new_pub);
        toolbarRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new popup and toggles it against the publish button.
                new BbsFunsPopupWindow(getActivity()).toggle(toolbarRoot);
            }
        });

        rootView.findViewById(R.id.id_iv_search).setOnClickListener((view) -> openSearch(view));

        viewPager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again is forwarded to its fragment when that fragment
                // implements TopicTabListener.
                if (fragments.get(tab.getPosition()) instanceof TopicTabListener) {
                    ((TopicTabListener) fragments.get(tabLayout.getSelectedTabPosition()))
                            .onTabReselected();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Custom views are set in selectInitialTab, so getCustomView can be null before
                // then. Both animate methods return early on null.
                View view = tab.getCustomView();
                animateTabSelected(view);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                animateTabDeselected(view);
            }
        });

        // The adapter shares the fragments list, so later changes to the list need only
        // notifyDataSetChanged.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the newly shown page implements TopicTabListener, its "type" argument is
                // broadcast through onTypeChanged to every fragment in the list, not just the
                // visible one.
                if (fragments.get(position) instanceof TopicTabListener) {
                    String type = fragments.get(position).getArguments().getString("type");
                    for (int fragmentIndex = 0; fragmentIndex < fragments.size(); fragmentIndex++) {
                        ((TopicTabListener) fragments.get(fragmentIndex)).onTypeChanged(type);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The default tab is chosen only after the adapter is attached. This method walks
        // tabLayout's tabs and indexes them against tabTypes.
        selectInitialTab();

        // The server is asked whenever the cache is incomplete. For example, a flag of true with
        // an empty info string still clears the stored info and reloads it; a flag of false always
        // reloads.
        if (!hasVipOne || TextUtils.isEmpty(friendMemberInfo)) {
            UserInfoStore.getInstance().setFriendMemberInfo(null);
            loadMemberInfo();
        }
    }

    /**
     * Appends one fragment per tab type, in tabTypes order. It does not clear the list first, so
     * callers that rebuild must clear it themselves, as resetTabs does.
     */
    private void buildFragments() {
        for (int tabIndex = 0; tabIndex < tabTypes.length; tabIndex++) {
            Bundle bundle = new Bundle();
            // "act" gets BbsActListFragment and "recommend-2" gets BBSPostListFragment. "member"
            // and every other type get BbsListFragment. All of them receive their type string and
            // show_read_num set to true.
            switch (tabTypes[tabIndex]) {
                case "act":
                    bundle.putString("type", tabTypes[tabIndex]);
                    bundle.putBoolean("show_read_num", true);
                    Fragment fragmentAct = new BbsActListFragment();
                    fragmentAct.setArguments(bundle);
                    fragments.add(fragmentAct);
                    break;
                case "member":
                    bundle.putString("type", tabTypes[tabIndex]);
                    bundle.putBoolean("show_read_num", true);
                    Fragment fragmentBbs = new BbsListFragment();
                    fragmentBbs.setArguments(bundle);
                    fragments.add(fragmentBbs);
                    break;
                case "recommend-2":
                    bundle.putString("type", tabTypes[tabIndex]);
                    bundle.putBoolean("show_read_num", true);
                    Fragment fragmentMember = new BBSPostListFragment();
                    fragmentMember.setArguments(bundle);
                    fragments.add(fragmentMember);
                    break;
                default:
                    bundle.putString("type", tabTypes[tabIndex]);
                    bundle.putBoolean("show_read_num", true);
                    Fragment fragmentDefault = new BbsListFragment();
                    fragmentDefault.setArguments(bundle);
                    fragments.add(fragmentDefault);
                    break;
            }

        }
    }

    /**
     * Always switches to the member tab set, because its only caller runs after the server has
     * confirmed membership. It rebuilds the shared list in place, tells the adapter, then
     * redecorates the tabs and reselects the default.
     */
    private void resetTabs() {
        fragments.clear();
        tabTypes = AppConstants.BBS_MEMBER_TAB_TYPES;
        buildFragments();
        pagerAdapter.notifyDataSetChanged();
        selectInitialTab();
    }

    /**
     * Every tab first gets a fresh custom view with its title. Then the tab whose type equals
     * BBS_DEFAULT_TAB_TYPE is selected and also animated directly here. If no type matches,
     * nothing is selected by this method.
     */
    private void selectInitialTab() {
        for (int tabIndex = 0; tabIndex < tabLayout.getTabCount(); tabIndex++) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null) {
                tab.setCustomView(createTabView(tabIndex));
            }
        }

        for (int tabIndex = 0; tabIndex < tabTypes.length; tabIndex++) {
            if (tabTypes[tabIndex].equals(AppConstants.BBS_DEFAULT_TAB_TYPE)) {
                tabLayout.getTabAt(tabIndex).select();
                animateTabSelected(tabLayout.getTabAt(tabIndex).getCustomView());
            }
        }
    }

    private void openSearch(android.view.View view) {
        startActivity(new Intent(getActivity(), BBSSearchActivity.class));
    }

    /**
     * Turns the label black, then scales the tab view up over 300 ms on both axes in one
     * AnimatorSet.
     */
    private void animateTabSelected(View view) {
        if (view == null) {
            return;
        }
        TextView textView = view.findViewById(R.id.tab_item_textview);
        textView.setTextColor(getResources().getColor(R.color.black));

        ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "ScaleX", 1f, 1.5f).setDuration(300);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "ScaleY", 1f, 1.5f).setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setTarget(view);
        // On each frame of the X animator, this listener also writes 1.3 to both scale axes of the
        // view.
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX(1.3f);
                view.setScaleY(1.3f);
            }
        });
        animatorSet.start();
    }

    /**
     * Mirrors animateTabSelected: the label is dimmed and the view is scaled from 1.5 back to 1.
     * On each X frame, the listener writes 1 to both axes.
     */
    private void animateTabDeselected(View view) {
        if (view == null) {
            return;
        }
        TextView textView = view.findViewById(R.id.tab_item_textview);
        textView.setTextColor(getResources().getColor(R.color.black40p));
        ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "ScaleX", 1.5f, 1f).setDuration(300);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "ScaleY", 1.5f, 1f).setDuration(300);

        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setTarget(view);
        animatorSet.start();
    }

    private static String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static final int REQUEST_CODE_STORAGE_PERMISSION = 5000;

    /**
     * Only the write permission is checked, but a request asks for both storage permissions
     * together. Any exception during the check or request is printed and swallowed.
     */
    public static void requestStoragePermission(Activity activity) {
        try {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS,
                        REQUEST_CODE_STORAGE_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from loadMemberInfo after a member reply. It always applies the member tab set.
     */
    public void refresh() {
        resetTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_NEW_POST:
                if (resultCode == Activity.RESULT_OK) {
                    for (int tabIndex = 0; tabIndex < tabTypes.length; tabIndex++) {
                        // Selecting the "new" tab switches the pager to that page. If tabTypes has
                        // no "new" entry, nothing changes.
                        if (tabTypes[tabIndex].equals("new")) {
                            tabLayout.getTabAt(tabIndex).select();
                        }
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field and reused when the view is recreated, so initViews
        // runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bbs, null);
            initViews();
        }

        // A reused root can still be attached to its previous container. It must be detached
        // before being returned, or adding it to the new container would fail.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Registration is guarded because onCreateView can run again on the same instance.
        // onDestroyView undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent event) {
        // The "bbs_refresh_tab_new" event does the same as a successful new-post result: it moves
        // to the "new" tab.
        if (event.getType().equals("bbs_refresh_tab_new")) {
            for (int tabIndex = 0; tabIndex < tabTypes.length; tabIndex++) {
                if (tabTypes[tabIndex].equals("new")) {
                    tabLayout.getTabAt(tabIndex).select();
                }
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            for (int index = 0; index < grantResults.length; index++) {
                int grantResult = grantResults[index];
            }
        }
    }
}
