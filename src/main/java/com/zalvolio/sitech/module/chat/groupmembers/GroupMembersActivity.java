/*
 * Shows the members of one chat group in a five-column grid and titles the screen with the member
 * count. The group id arrives as the group_id intent extra, which start() sets. On every resume
 * the presenter queries the members and calls back showMembers and showTitle. onRequestStart and
 * hideLoading share a counter, so the loading indicator stays up until each started request has
 * reported back.
 */
package com.zalvolio.sitech.module.chat.groupmembers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.eventlibrary.BaseEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberModel;
import com.zalvolio.sitech.module.base.BaseMvpActivity;

import java.util.List;

import com.zalvolio.sitech.view.chat.common.GroupMemberAdapter;
import adapter.GroupMemberAdapterConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMembersActivity extends BaseMvpActivity<GroupMembersContract.GroupMembersPresenter> implements GroupMembersContract.GroupMembersView {
    private RecyclerView recyclerView;
    private GroupMemberAdapter adapter;
    private String groupId;

    /**
     * Requests begun through onRequestStart and not yet ended through hideLoading; two starts give
     * 2, the first hideLoading leaves 1 with the indicator still shown, and the second brings it
     * to 0 and hides it.
     */
    private int pendingRequests = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);

        // EventBus register requires the class to declare at least one @Subscribe method, which
        // onEventListener below supplies; it is unregistered again in onDestroy.
        EventBus.getDefault().register(this);

        presenter.bindData(this);
        // 获取参数
        readIntentExtras();
        // find views
        findViews();
        //init title bar
        initTitleBar();
        //init recycle
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    private void setupRecyclerView() {
        adapter = new GroupMemberAdapter(this, groupId, new GroupMemberAdapterConfig());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(adapter);
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("群聊消息");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener((v) -> onBackClicked(v));
    }

    /**
     * 从intent获取参数
     */
    private void readIntentExtras() {
        groupId = getIntent().getStringExtra("group_id");
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    public void showMembers(List<GroupMemberModel> accounts) {
        // With no members the adapter keeps its current items and is only asked to redraw.
        if (accounts == null || accounts.size() == 0) {
            // 没有成员
            adapter.notifyDataSetChanged();
            return;
        }
        adapter.setItems(accounts);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected GroupMembersContract.GroupMembersPresenter createPresenter() {
        return new GroupMembersPresenterImpl(this);
    }

    @Override
    public void showTitle(String title) {
        toolbarHelper.setTitle(title);
    }

    @Override
    public void hideLoading() {
        pendingRequests--;
        if (pendingRequests == 0) {
            setLoadingVisible(false);
        }
    }

    /**
     * Receives every posted BaseEvent on a background thread and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventListener(BaseEvent event) {

    }

    @Override
    public void onRequestStart() {
        setLoadingVisible(true);
        pendingRequests++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadMembers();
    }
}
