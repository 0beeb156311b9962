/*
 * Group-chat settings screen: it shows the member grid, the group name, the user's own nickname,
 * the QR code entry, top and mute switches, and a leave or dismiss button. onCreate binds the
 * presenter and starts the one-time loads, and onResume reloads members each time the screen
 * returns. The presenter answers through the View2 callbacks, which add setting rows and wire
 * their clicks. EventBus events posted elsewhere, including the presenter's own top and mute
 * changes, update those rows in place. The events are matched on the group id read from the
 * intent. A counter keeps the loading overlay up until every counted request has finished.
 */
package com.zalvolio.sitech.module.chat.groupinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.event.NIMAlterNameEvent;
import com.zalvolio.sitech.model.nim.event.NIMRelationEvent;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberModel;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.chat.ChatAlterNameActivity;
import com.zalvolio.sitech.module.chat.groupmembers.GroupMembersActivity;
import com.zalvolio.sitech.module.chat.qrcode.QRCodeActivity;
import com.zalvolio.sitech.view.chat.common.SettingLayout;

import com.zalvolio.sitech.view.chat.common.GroupMemberAdapter;
import adapter.GroupMemberAdapterConfig;
import listener.ActionListener;
import listener.TabClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupInfoActivity extends BaseMvpActivity<GroupInfoContract.Presenter> implements GroupInfoContract.View2 {

    /**
     * Read from the "group_id" extra; event handlers compare it against incoming chat ids, so it
     * must be set before any event arrives.
     */
    private String groupId;
    private RecyclerView membersRecycler;
    private SettingLayout nameLayout;
    private SettingLayout selfNameLayout;
    private SettingLayout qrCodeLayout;
    private SettingLayout muteLayout;
    private SettingLayout topLayout;
    private TextView allMembersText;
    private TextView leaveText;
    /**
     * Built once in initRecycler with the group id; showMembers later replaces its items.
     */
    private GroupMemberAdapter memberAdapter;
    /**
     * Row views returned by the SettingLayouts; event handlers need them to update a row's value
     * or switch state after it was added.
     */
    private LinearLayout nameItem;
    private LinearLayout selfNameItem;
    private LinearLayout qrCodeItem;
    private LinearLayout muteItem;
    private LinearLayout topItem;
    /**
     * Number of counted requests still open: onRequestStart adds one and hideLoading removes one,
     * and the overlay hides only when it returns to zero.
     */
    private int loadingCount = 0;

    @Override
    protected GroupInfoContract.Presenter createPresenter() {
        return new GroupInfoPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // Registered before any load starts, so change events posted while the loads run are not
        // missed; onDestroy unregisters.
        EventBus.getDefault().register(this);
        presenter.bindData(this);
        // The group id must be read before initRecycler, because the adapter receives it at
        // construction.
        readGroupId();
        // Views must be bound before initRecycler and initAllMembersClick use membersRecycler and
        // allMembersText.
        bindViews();
        initTitleBar();
        initRecycler();
        initAllMembersClick();
        // loadGroupName runs first because the presenter sets its own group id there, and the
        // loads after it rely on that id.
        presenter.loadGroupName();
        presenter.loadSelfName();
        presenter.loadTopState();
        presenter.loadMuteState();
    }

    private void initAllMembersClick() {
        allMembersText.setOnClickListener(new TabClickListener() {
            @Override
            protected void onTabClick(View view) {
                GroupMembersActivity.start(GroupInfoActivity.this, groupId);
            }
        });
    }

    private void initRecycler() {
        memberAdapter = new GroupMemberAdapter(this, groupId, new GroupMemberAdapterConfig());
        // Five columns; with the 10-member threshold in showMembers, that is two full rows before
        // the "all members" link appears.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 5);
        membersRecycler.setLayoutManager(linearLayoutManager);
        membersRecycler.setAdapter(memberAdapter);
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("群聊消息");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener((view) -> {
            onBackClick(view);
        });
    }

    private void readGroupId() {
        groupId = getIntent().getStringExtra("group_id");
    }

    private void bindViews() {
        nameLayout = findViewById(R.id.setl_chat_group_info_name);
        selfNameLayout = findViewById(R.id.setl_chat_group_info_self_name);
        qrCodeLayout = findViewById(R.id.setl_chat_group_info_qr_code);
        muteLayout = findViewById(R.id.setl_chat_group_info_mute);
        topLayout = findViewById(R.id.setl_chat_group_info_top);
        membersRecycler = findViewById(R.id.recycler_view);
        allMembersText = findViewById(R.id.tv_group_info_all_members);
        leaveText = findViewById(R.id.tv_chat_group_info_leave);
    }

    private void onLeaveClick(View view) {
        presenter.showLeaveDialog();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Passes the group id under "group_id", the key readGroupId and the presenter both read.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    public void showGroupName(String groupName) {
        // Adds a new row on each call, so it depends on being called once per screen; the returned
        // row is kept for onAlterNameEvent.
        nameItem = nameLayout.addTextItem("群聊名称", groupName, true);
        nameItem.setOnClickListener(new TabClickListener() {
            @Override
            protected void onTabClick(View view) {
                ChatAlterNameActivity.start(GroupInfoActivity.this, "chat.alter.group.name", groupId);
            }
        });
    }

    @Override
    public void showLeaveButton(boolean isOwner) {
        leaveText.setVisibility(View.VISIBLE);
        // The owner gets "dismiss group" text; the click always goes to the presenter, which picks
        // quit or dismiss from its own owner flag.
        if (isOwner) {
            leaveText.setText("解散群组");
        } else {
            leaveText.setText("退出群聊");
        }
        leaveText.setOnClickListener((view) -> {
            onLeaveClick(view);
        });
    }

    @Override
    public void showSelfName(String selfName) {
        selfNameItem = selfNameLayout.addTextItem("我在群中的昵称", selfName, true);
        selfNameItem.setOnClickListener(new TabClickListener() {
            @Override
            protected void onTabClick(View view) {
                ChatAlterNameActivity.start(GroupInfoActivity.this, "chat.alter.group.self.name", groupId);
            }
        });
    }

    @Override
    public void showTitle(String title) {
        toolbarHelper.setTitle(title);
    }

    @Override
    public void hideLoading() {
        // Example: loadSelfName and loadMembers both start, so the count is 2; the first reply
        // brings it to 1 and the overlay stays, and the second brings it to 0 and hides it.
        loadingCount--;
        if (loadingCount == 0) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void showMuteSwitch(boolean isMute) {
        muteItem = muteLayout.addSwitchItem("消息免打扰", isMute, true);
        ActionListener l = new ActionListener() {
            @Override
            protected void onAction(View view) {
                // Passes this listener to the presenter so that the presenter can later call
                // onActionStart and onActionFailed with it.
                presenter.toggleMute(this);
            }
        };
        muteLayout.setSwitchClickListener(muteItem, l);
    }

    @Override
    public void onActionFailed(ActionListener l) {
        // Hides the overlay directly without touching loadingCount, so toggle actions do not
        // affect the counted request loads.
        l.onFinish();
        setLoadingVisible(false);
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, so the row views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlterNameEvent(NIMAlterNameEvent event) {
        String eventType = event.getEventType();
        switch (eventType) {
            case "com.zalvolio.sitech.chat.name.group":
                // Ignores renames for other groups; selfNameItem must already exist, which it does
                // only after showSelfName has run.
                if (groupId.equals(event.getChatId()))
                    selfNameLayout.setItemValue(selfNameItem, event.getNewName());
                break;
            case "com.zalvolio.sitech.chat.alter.group.name":
                if (groupId.equals(event.getChatId()))
                    nameLayout.setItemValue(nameItem, event.getNewName());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(NIMRelationEvent event) {
        String eventType = event.getEventType();
        switch (eventType) {
            // Both membership changes trigger the same full reload of the member list.
            case "com.zalvolio.sitech.chat.add.member":
            case "com.zalvolio.sitech.chat.delete.member":
                presenter.loadMembers();
                break;
            case "com.zalvolio.sitech.chat.istop.change":
                Bundle bundle = event.getBundle();
                // Bundle.get returns Object; the isTop value is cast to Boolean and unboxed by
                // setSwitchState, so the bundle must carry a non-null boolean.
                if (groupId.equals(bundle.get("chatId"))) {
                    // The presenter posts this event after its own successful toggle, so this path
                    // also syncs the switch on this screen.
                    topLayout.setSwitchState(topItem, (Boolean) bundle.get("isTop"));
                }
                break;
            case "com.zalvolio.sitech.chat.ismute.change":
                bundle = event.getBundle();
                if (groupId.equals(bundle.get("chatId"))) {
                    muteLayout.setSwitchState(muteItem, (Boolean) bundle.get("isMute"));
                }
                break;
        }
    }

    @Override
    public void onRequestStart() {
        // Counted with loadingCount so that overlapping loads share one overlay.
        setLoadingVisible(true);
        loadingCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so member changes made on
        // other screens show up on return.
        presenter.loadMembers();
    }

    @Override
    public void showTopSwitch(boolean isTop) {
        // topItem is kept so that onEventListener can set its state when an istop change arrives.
        topItem = topLayout.addSwitchItem("消息置顶", isTop, false);
        ActionListener l = new ActionListener() {
            @Override
            protected void onAction(View view) {
                presenter.toggleTop(this);
            }
        };
        topLayout.setSwitchClickListener(topItem, l);
    }

    @Override
    public void onActionStart(ActionListener l) {
        setLoadingVisible(true);
        // Starts the listener's own in-progress state; onActionFailed later calls onFinish on the
        // same listener.
        l.onStart();
    }

    @Override
    public void showMembers(List<GroupMemberModel> membersToShow, int memberCount) {
        // An empty or null list keeps the adapter's previous items and leaves the "all members"
        // link as it was, only refreshing the grid.
        if (membersToShow == null || membersToShow.size() == 0) {
            memberAdapter.notifyDataSetChanged();
            return;
        }

        memberAdapter.setItems(membersToShow);
        memberAdapter.notifyDataSetChanged();
        // Example: 11 members shows the link to the full list, while 10 members hides it.
        if (memberCount > 10) {
            allMembersText.setVisibility(View.VISIBLE);
        } else {
            allMembersText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showQrCode(int memberCount) {
        // Clears the layout first because this runs after each member reload, which would
        // otherwise stack duplicate QR rows.
        qrCodeLayout.removeAllViews();
        qrCodeItem = qrCodeLayout.addTextItem("群二维码", "", false);
        qrCodeItem.setOnClickListener(new TabClickListener() {
            @Override
            protected void onTabClick(View view) {
                // The member count captured at bind time is passed on; a later reload replaces
                // this row with a new count.
                QRCodeActivity.launchWithMemberNumber(GroupInfoActivity.this,
                        "sitech.qr.code.group", groupId, memberCount);
            }
        });
    }
}
