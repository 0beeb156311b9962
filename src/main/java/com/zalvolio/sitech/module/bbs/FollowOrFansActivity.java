/*
 * Lists the users a given user follows, or that follow them, as chosen by the "type" extra. The
 * list belongs to the "userId" extra, or to the signed-in user when that is empty. loadUsers pages
 * through ForumApi.getFollowList and fills the users list the adapter shares; the loading flag
 * skips a new request while one is in flight. Tapping a row opens that user's homepage, and
 * follow-status events update the matching row in place.
 */
package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.ForumApi;
import app.http.HttpResult;
import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.FollowUserAdapter;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import app.session.UserInfoStore;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

public class FollowOrFansActivity extends BaseActivity {

    /**
     * Passed to the adapter and the request. Only "type_person_list_follow" gets the follows
     * title; any other value is titled as fans.
     */
    private String listType;
    private String targetUserId;
    private FollowUserAdapter userAdapter;
    private UltimateRecyclerView recyclerView;
    private ArrayList<IMUserBean> users = new ArrayList<>();
    /**
     * Next page to request; a page-1 load resets it to 1 and then increments it, so it holds 2
     * afterwards.
     */
    private int pageIndex = 1;
    /**
     * Set from the request until its callback runs on the UI thread; while it is set loadUsers
     * returns at once, so a refresh during a load-more is dropped.
     */
    boolean loading = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_light);
        EventBus.getDefault().register(this);
        listType = getIntent().getExtras().getString("type");
        try {
            targetUserId = getIntent().getExtras().getString("userId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a userId extra, the list belongs to the signed-in user.
        if(StringUtils.isEmpty(targetUserId)){
            targetUserId = UserInfoStore.getInstance().getUser().getUserId();
        }
        initTitleBar();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent event) {
        // Only follow-status changes are handled. The first user with the event's id takes the new
        // status and the adapter redraws; when nothing matches, the list stays as it is.
        if (event.getType().equals("type_user_list_follow_or_fans_change")) {
            if(event.getUserBean() != null){
                for(int i=0; i < users.size(); i++){
                    if (event.getUserBean().getUserId().equals(users.get(i).getUserId())) {
                        users.get(i).setStatus( event.getUserBean().getStatus());
                        this.userAdapter.notifyDataSetChanged();
                        return;
                    }
                }


                return;
            }

        }

    }


    private void openPage(String url, Bundle bundle){
        openUrlWithBundle(url,bundle);
    }

    /**
     * Requests one page for targetUserId and listType. Page 1 replaces the list and later pages
     * append; all list and view changes happen inside the UI-thread block.
     */
    private void loadUsers(int pageIdx) {
        if (loading) {
            return;
        }
        // The refresh spinner shows for page 1 only; load-more pages keep it hidden.
        recyclerView.setRefreshing(pageIdx == 1);
        loading = true;
        ForumApi.getFollowList(targetUserId, listType,pageIdx, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                runOnUiThread(() -> {
                    recyclerView.setRefreshing(false);
                    loading = false;
                    ToastUtils.showToast(FollowOrFansActivity.this, getString(R.string.network_error));
                });
            }

            @Override
            public void onSuccess(final Object response) {
            runOnUiThread(() -> {
                    recyclerView.setRefreshing(false);
                    loading = false;
                    if (response instanceof HttpResult) {
                        HttpResult result = (HttpResult) response;
                        int code = result.getCode();
                        if (code == 200) {
                            // An empty data field leaves the list, pageIndex and the views
                            // untouched.
                            if (!TextUtils.isEmpty(result.optString("data"))) {
                                try {
                                    JSONArray USERS;

                                    JSONObject jsonObject = result.getResponseJson();
                                    USERS = JSON.parseArray(jsonObject.getString("data"));


                                    if (pageIdx == 1) {
                                        users.clear();
                                        pageIndex = pageIdx;
                                    }
                                    pageIndex++;
                                    users.addAll(USERS.toJavaList(IMUserBean.class));
                                    ThreadUtils.runOnMainThread(() -> {
                                        // Exactly 10 users means another page may exist; fewer
                                        // users turn load-more off.
                                        if (USERS != null && USERS.toJavaList(IMUserBean.class).size() == 10) {
                                            recyclerView.reenableLoadmore();
                                        } else {
                                            recyclerView.disableLoadmore();
                                        }
                                        userAdapter.notifyDataSetChanged();
                                        if (users != null && users.size() == 0) {
                                            recyclerView.showEmptyView();
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            ToastUtils.showToast(FollowOrFansActivity.this, result.optString("message"));
                        }
                    }
            });
        }
    });
    }

    private void onLoadMoreUsers(int itemCount, int maxLastVisiblePosition) {
        loadUsers(pageIndex);
    }

    private void onRefreshUsers() {
        loadUsers(1);
    }

    private void onUserClick(View view, int position) {
        Bundle bundle;
        BBSBean bbsBean = new BBSBean();
        bbsBean.setUserId(users.get(position).getUserId());
        bbsBean.setUserBrief(users.get(position).getUserBrief());
        bbsBean.setUserHeadImg(users.get(position).getUserHeadImg());
        bbsBean.setUserNickName(users.get(position).getShowName());
        bbsBean.setUserLevel(users.get(position).getUserLevel());
        // The signed-in user's own row gets buildSelfBundle and every other row gets
        // buildOtherBundle.
        if (UserInfoStore.getInstance().getUser().getUserId().equals(users.get(position).getUserId())) {
            bundle = BundleUtils.buildSelfBundle(this, bbsBean);
        }else{
            bundle = BundleUtils.buildOtherBundle(this, bbsBean);
        }
        // Adds the list position and user id on top of what the builder filled in.
        bundle.putInt("postion", position);
        bundle.putString("userId", users.get(position).getUserId());
        jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);

    }

    private void onBackClick(View view) {
        finish();
    }

    private void init() {

        recyclerView = findViewById(R.id.view_list);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOnLoadMoreListener((itemCount, maxLastVisiblePosition) -> {
            onLoadMoreUsers(itemCount, maxLastVisiblePosition);
        });
        recyclerView.setDefaultOnRefreshListener(() -> {
            onRefreshUsers();
        });
        recyclerView.addItemDividerDecoration(this);
        userAdapter = new FollowUserAdapter(this, listType, users);
        userAdapter.setOnItemClickListener((view, position) -> {
            onUserClick(view, position);
        });


        recyclerView.showEmptyView();
        // The adapter is attached before the first page-1 load, so the callback's notify reaches
        // it.
        recyclerView.setAdapter(userAdapter);
        loadUsers(1);
    }

    private void initTitleBar() {
        // Own-list wording is used when the target is the signed-in user, and third-person wording
        // otherwise.
        if(!StringUtils.isEmpty(targetUserId) && targetUserId.equals(UserInfoStore.getInstance().getUser().getUserId())){
            toolbarHelper.setTitleText("type_person_list_follow".equals(listType)? "我的关注":"我的粉丝");
        }else {
            toolbarHelper.setTitleText("type_person_list_follow".equals(listType)? "TA的关注":"TA的粉丝");
        }

        toolbarHelper.setLeftClickListener(v -> this.onBackClick(v));
    }

}
