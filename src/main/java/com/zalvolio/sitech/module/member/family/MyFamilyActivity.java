/*
 * Shows two lists fetched from FamilyApi, ownerFamily from getFamilyMembers and sharedFamily from
 * getFamily, or an empty page when both are empty. Loading always fetches the owner list first and
 * then the shared list, and only the shared step ends in refreshView, so the screen is rebuilt
 * once both requests have answered. While registered between onCreate and onDestroy, FamilyEvents
 * from other screens either reload from the server or remove an entry by id locally. The two
 * fragments are created once and swapped by hiding and showing them.
 */
package com.zalvolio.sitech.module.member.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.api.FamilyApi;
import app.http.HttpResult;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MyFamilyMember;
import com.zalvolio.sitech.model.bean.family.FamilyBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import common.ResultCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFamilyActivity extends BaseActivity {

    public static void start(BaseActivity activity){
        activity.startActivity(new Intent(activity,MyFamilyActivity.class));
    }


    private EmptyFamilyFragment emptyFragment = new EmptyFamilyFragment();
    private FamilyListFragment familyListFragment = new FamilyListFragment();
    /**
     * Tracks the fragment last shown so that switchFragment can hide it. It starts as a
     * placeholder that is never added.
     */
    private Fragment currentFragment = new Fragment();
    public String type;
    /**
     * Null until the first successful parse; a failed reload keeps the previous value.
     */
    private MyFamilyMember ownerFamily;
    private MyFamilyMember sharedFamily;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        setContentView(R.layout.activity_my_family);
        try {
            // start() adds no extras, so getExtras() returns null and the exception is caught,
            // which leaves type null.
            type = getIntent().getExtras().getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered before the first load and paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        initTitleBar();
        loadOwnerFamily();
    }

    private void onBackClick(View v) {
        finish();
    }


    private void initTitleBar() {
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setTitle("我的亲情账号");
        toolbarHelper.setLeftClickListener(this::onBackClick);
        toolbarHelper.getRightImage().setVisibility(View.GONE);
    }


    private void refreshFamilyList(){
        // setOwners receives the list from getFamily and setMembers the list from
        // getFamilyMembers.
        familyListFragment.setOwners(sharedFamily);
        familyListFragment.setMembers(ownerFamily);
    }

    private void showMembers(ArrayList<FamilyBean.FamilyMember> members){

    }

    private void showFamilyView(){
        // The empty page is shown only when both lists are null or empty. For example, 0 owner
        // entries and 2 shared entries still show the list fragment.
        if(ownerFamily == null || ownerFamily.getData()==null || ownerFamily.getData().size()==0){
            if(sharedFamily == null || sharedFamily.getData() == null || sharedFamily.getData().size() == 0){
                switchFragment(emptyFragment);
                return;
            }
        }
        switchFragment(familyListFragment);
        // commit() runs asynchronously, so the lists are pushed 200 ms later rather than into a
        // fragment that may not be attached yet.
        new Handler().postDelayed(() -> refreshFamilyList(), 200);
    }

    /**
     * Adds the target only the first time, tagged with its class name, then hides the current
     * fragment and shows the target. An exception, such as committing after the state is saved, is
     * printed and the switch is dropped.
     */
    private void switchFragment(Fragment targetFragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!targetFragment.isAdded()) {
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                transaction.add(R.id.layout_family_fragment, targetFragment, targetFragment.getClass().getName());
            }
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(targetFragment);
            currentFragment = targetFragment;
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(FamilyEvent event) {
        switch (event.getEventName()) {
            case FamilyEvent.EV_FAMILY_MEMBER_ADD:
                // Add and update both reload from the server; the update event carries no payload
                // to apply locally.
                loadOwnerFamily();
                break;
            case FamilyEvent.EV_FAMILY_MEMBER_UPDATE:
                loadOwnerFamily();
                break;
            case FamilyEvent.EV_FAMILY_MEMBER_DELETE:
                // The delete events carry the removed Data, so only the local list changes and no
                // request is made.
                removeOwnerMember((MyFamilyMember.Data) event.getEventObj());
                refreshView();
                break;
            case FamilyEvent.EV_FAMILY_OWNER_DELETE:
                removeSharedMember((MyFamilyMember.Data) event.getEventObj());
                refreshView();
                break;
            case FamilyEvent.EV_FAMILY_RELATION_MQTT:
                // Reloads only the shared list. The loading indicator is not turned on here,
                // though that callback turns it off.
                loadSharedFamily();
                break;
            default:
                break;
        }
    }


    /**
     * 我的亲人们
     */
    private void loadOwnerFamily() {
        // Turned on once here and turned off by the owner failure path or by the shared-list
        // callbacks.
        updateLoadingOnUiThread(true);
        FamilyApi.getFamilyMembers(new ResultCallback() {
            @Override
            public void onFailure(Object msg) {
                super.onFailure(msg);
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                    ToastUtils.showText(MyFamilyActivity.this, XTBaseApplication.getInstance().getString(R.string.network_error1));
                });
                // The shared list still loads after an owner failure, so the screen renders with
                // whatever it has.
                loadSharedFamily();
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    if (result instanceof HttpResult) {
                        HttpResult httpResult = ((HttpResult) result);
                        if (httpResult.getCode() == 200) {
                            // The owner list is replaced only on code 200; a null parse result
                            // keeps the previous owner list.
                            MyFamilyMember parsedOwner = GsonUtils.fromJson(httpResult.getResponseText(), MyFamilyMember.class);
                            if (parsedOwner != null) {
                                ownerFamily = parsedOwner;
                            }
                        } else {
                            runOnUiThread(() -> {
                                ToastUtils.showText(MyFamilyActivity.this, httpResult.optString("message"));
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every outcome, including a caught exception, so the chain always goes
                // on to the shared list.
                loadSharedFamily();
            }
        });
    }

    private void loadSharedFamily() {
        FamilyApi.getFamily(new ResultCallback() {
            @Override
            public void onFailure(Object msg) {
                super.onFailure(msg);
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                    ToastUtils.showText(MyFamilyActivity.this, XTBaseApplication.getInstance().getString(R.string.network_error1));
                    // The view is rebuilt from whatever lists are left from earlier loads.
                    refreshView();
                });
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    updateLoadingOnUiThread(false);
                    if (result instanceof HttpResult) {
                        HttpResult httpResult = ((HttpResult) result);
                        if (httpResult.getCode() == 200) {
                            if (httpResult.getCode() == 200) {
                                MyFamilyMember parsedShared = GsonUtils.fromJson(httpResult.getResponseText(), MyFamilyMember.class);
                                // A null parse result keeps the previous shared list.
                                if (parsedShared != null) {
                                    sharedFamily = parsedShared;
                                }
                            } else {
                                runOnUiThread(() -> {
                                    ToastUtils.showText(MyFamilyActivity.this, httpResult.optString("message"));
                                });
                            }
                        } else {
                            runOnUiThread(() -> {
                                ToastUtils.showText(MyFamilyActivity.this, httpResult.optString("message"));
                            });
                        }
                        // Runs for any HttpResult, whatever its code; a result that is not an
                        // HttpResult skips the rebuild.
                        runOnUiThread(() -> {
                            refreshView();
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes the first non-null entry whose id equals the payload's id and pushes the list to
     * familyListFragment. If nothing matches, or any input is null, nothing changes. refreshView
     * is called afterwards by the event handler.
     */
    private void removeOwnerMember(MyFamilyMember.Data memberData) {
        if (memberData == null || ownerFamily == null || ownerFamily.getData() == null) {
            return;
        }
        for (int i = 0; i < ownerFamily.getData().size(); i++) {
            MyFamilyMember.Data mData = ownerFamily.getData().get(i);
            if (mData == null)
                continue;
            if (memberData.getId() == mData.getId()) {
                ownerFamily.getData().remove(i);
                familyListFragment.setMembers(ownerFamily);
                break;
            }
        }
    }

    /**
     * Does the same as removeOwnerMember for sharedFamily, pushing the result through setOwners.
     */
    private void removeSharedMember(MyFamilyMember.Data memberData) {
        if (memberData == null || sharedFamily == null || sharedFamily.getData() == null) {
            return;
        }
        for (int i = 0; i < sharedFamily.getData().size(); i++) {
            MyFamilyMember.Data mData = sharedFamily.getData().get(i);
            if (mData == null) continue;
            if (memberData.getId() == mData.getId()) {
                sharedFamily.getData().remove(i);
                familyListFragment.setOwners(sharedFamily);
                break;
            }
        }
    }

    private void refreshView() {
        // Can be called from any thread; runOnUiThread runs the task at once when already on the
        // UI thread.
        runOnUiThread(this::showFamilyView);
    }
}
