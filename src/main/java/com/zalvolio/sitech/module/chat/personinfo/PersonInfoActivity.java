/*
 * Shows the chat settings screen for one person: a two-tile member grid, a remark row, a
 * pin-to-top switch, a blacklist switch, clear-history and report rows, and a follow button.
 * onCreate reads person_id and chat_type from the intent, finds the views, then asks the presenter
 * for the pin, user and blacklist states, which come back through showTopState, showFollowState
 * and showBlackState. The remark comes straight from NIMUserNameGetter. EventBus subscribers keep
 * the remark, both switches and the follow button in step with changes posted elsewhere, and close
 * the screen on conversation events.
 */
package com.zalvolio.sitech.module.chat.personinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.CommonDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.nim.event.NIMAlterNameEvent;
import com.zalvolio.sitech.model.nim.event.NIMOtherEvent;
import com.zalvolio.sitech.model.nim.event.NIMRelationEvent;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberConverter;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberModel;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.chat.ChatAlterNameActivity;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.chat.common.GroupMemberAdapter;
import com.zalvolio.sitech.view.chat.common.SettingLayout;

import java.util.ArrayList;
import java.util.List;

import listener.ActionListener;
import listener.TabClickListener;
import app.util2.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonInfoActivity extends BaseMvpActivity<PersonInfoContract.PersonInfoPresenter> implements PersonInfoContract.PersonInfoView {
    private SessionTypeEnum chatType;
    private IMUserBean userBean;

    private RecyclerView recyclerView;
    private GroupMemberAdapter adapter;

    private String personId;


    // 备注
    private SettingLayout remarkLayout;
    // 功能
    private SettingLayout clearLayout;

    private SettingLayout reportLayout;
    // 聊天
    private SettingLayout topLayout;
    // 黑名单
    private SettingLayout blackLayout;

    // 关注
    private TextView attentionView;

    /**
     * Reloads the remark only for a remark change aimed at this person; other event types fall
     * through with no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlterNameEvent(NIMAlterNameEvent event) {
        String evtStr = event.getEventType();
        switch (evtStr) {
            case "com.zalvolio.sitech.chat.alter.remark":
                // 修改昵称了，重新加载昵称
                if (personId.equals(event.getChatId())) {
                    loadRemarkName();
                }
                break;
            default:

        }

    }

    /**
     * Either of these two event types closes the screen, whatever chat id the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(NIMOtherEvent event) {
        String evtStr = event.getEventType();
        switch (evtStr) {
            case "com.zalvolio.sitech.chat.start.activtiy":
            case "com.zalvolio.sitech.chat.remove.conv":
                finish();
                break;
            default:
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_person_info);

        // Registered here and unregistered in onDestroy, so the four subscriber methods receive
        // events only between the two.
        EventBus.getDefault().register(this);

        presenter.bindData(this);

        // 获取参数
        chatType = (SessionTypeEnum) getIntent().getSerializableExtra("chat_type");
        // person_id keys every lookup, event filter and action on this screen, so it is read
        // before any of the loads below.
        personId = getIntent().getStringExtra("person_id");
        // find views
        findViews();
        //init title bar
        initTitleBar();

        //置顶聊天
        presenter.loadTopState();
        // 设置备注
        loadRemarkName();
        // 设置其他
        initSettingItems();
        // 拉取并更新用户信息
        presenter.loadUserInfo();
        // 黑名单
        presenter.loadBlackState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Called from loadRemarkName, so each remark reload builds a new adapter and model list; the
     * grid always holds exactly two tiles, this person built from their friend record and one more
     * tile.
     */
    private void initMemberGrid() {
        adapter = new GroupMemberAdapter(this, personId);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(adapter);

        // 单聊应该是只有头像和添加两个图标
        List<GroupMemberModel> models = new ArrayList<>();
        Friend friend = NIMSDK.getFriendService().getFriendByAccount(personId);
        GroupMemberModel curUserModel = GroupMemberConverter.createMemberModel(friend);
        models.add(curUserModel);
        // Second tile, carrying no member data and the group_add_member marker.
        models.add(new GroupMemberModel(null, "group_add_member"));

        adapter.setItems(models);
        adapter.notifyDataSetChanged();


    }

    private void initTitleBar() {
        toolbarHelper.setTitleRes(R.string.chat_person_info);
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener((v) -> onBackClicked(v));
    }

    private void findViews() {
        remarkLayout = findViewById(R.id.setl_person_info_remark);
        clearLayout = findViewById(R.id.setl_person_info_clear);
        reportLayout = findViewById(R.id.setl_person_info_report);
        topLayout = findViewById(R.id.setl_person_info_top);
        blackLayout = findViewById(R.id.setl_person_info_black);
        attentionView = findViewById(R.id.tv_person_info_attention);
        recyclerView = findViewById(R.id.recycler_view);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Rows created by showRemark, showBlackState and showTopState, kept so later events can update
     * those same rows.
     */
    private LinearLayout remarkItem;
    private LinearLayout blackItem;
    private LinearLayout topItem;

    /**
     * Adds the clear-history and report rows, which need no loaded state, unlike the remark, pin
     * and blacklist rows.
     */
    private void initSettingItems() {
        LinearLayout clearItem = clearLayout.addTextItem(getResources().getString(com.zalvolio.sitech.R.string.string_message_clear_record), "", true);
        ActionListener clearActionListener = new ActionListener() {
            @Override
            protected void onAction(View view) {
                // Nothing is cleared until the OK button fires onDialogConfirm.
                CommonDialog commonDialog = new CommonDialog(PersonInfoActivity.this);
                commonDialog.setTitleText("确认");
                commonDialog.setContentResource(com.zalvolio.sitech.R.string.string_Feedback_Dialog_Content);
                commonDialog.showCancelButton();
                commonDialog.setOkClickListener((v) -> onDialogConfirm(commonDialog, v));
                commonDialog.show();


            }

            private void onDialogConfirm(CommonDialog dialog, View v) {
                dialog.dismissIfShowing();
                // Clears the P2P history, then removes the conversation from the recent list, both
                // keyed by personId.
                NIMClient.getService(MsgService.class).clearChattingHistory(personId, SessionTypeEnum.P2P);
                //delete recent
                NIMClient.getService(MsgService.class).deleteRecentContact2(personId, SessionTypeEnum.P2P);
                // finish only schedules the close, so the event post and toast below still run.
                finish();
                EventBus.getDefault().post(new NIMRelationEvent("com.zalvolio.sitech.chat.clear.record", personId));
                ToastUtils.showToastMessage(PersonInfoActivity.this, "删除成功");
            }
        };
        // 设置记录
        clearLayout.setItemClickListener(clearItem, clearActionListener);

        // 举报
        LinearLayout reportItem = reportLayout.addTextItem("举报", "", false);
        ActionListener reportActionListener = new ActionListener() {
            @Override
            protected void onAction(View view) {
                // Here this is the anonymous ActionListener, not the activity; it is the kind of
                // object showLoading and dismissLoading take.
                presenter.reportUser(this);
            }
        };
        reportLayout.setItemClickListener(reportItem, reportActionListener);

    }

    public static void start(Context context, SessionTypeEnum chatType, String chatId) {
        Intent intent = new Intent(context, PersonInfoActivity.class);
        intent.putExtra("person_id", chatId);
        intent.putExtra("chat_type", chatType);
        context.startActivity(intent);
    }

    /**
     * Puts the same two extras as start.
     */
    public static void startForGroup(Context context, SessionTypeEnum chatType, String chatId, String groupId) {
        Intent intent = new Intent(context, PersonInfoActivity.class);
        intent.putExtra("person_id", chatId);
        intent.putExtra("chat_type", chatType);
        context.startActivity(intent);
    }

    @Override
    public void showFollowState(int state) {
        updateAttentionButton(state); //设置关注按钮
    }

    /**
     * Counts requests begun through onRequestStart; hideLoading hides the indicator only when the
     * count falls back to zero, while showLoading and dismissLoading leave it unchanged.
     */
    private int pendingRequests = 0;

    @Override
    public void hideLoading() {
        pendingRequests--;
        if (pendingRequests == 0) {
            setLoadingVisible(false);
        }
    }

    public void showRemark(String remark) {
        // The row and its click handler are created on the first call only; later calls, such as a
        // reload after the remark changed, just replace the shown value.
        if (this.remarkItem == null) {
            this.remarkItem = remarkLayout.addTextItem("设置备注", remark, true);
            remarkItem.setOnClickListener(new TabClickListener() {
                @Override
                protected void onTabClick(View view) {
                    // Opens the rename screen with chat.alter.remark and the person_id extra this
                    // screen was started with.
                    ChatAlterNameActivity.start(PersonInfoActivity.this, "chat.alter.remark", getIntent().getStringExtra("person_id"));
                }
            });
        } else {
            remarkLayout.setItemValue(remarkItem, remark);
        }
    }

    public void updateAttentionButton(final int state) {
        // Posted to the UI thread so callers off the main thread can still update the button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0 shows 关注; 1 and 2 both show 取消关注 in the same color; any other value leaves
                // text and color as they were, but the button is still shown and given a listener.
                switch (state) {
                    case 0:
                        //未关注的情况
                        attentionView.setText("关注");
                        attentionView.setTextColor(getResources().getColor(R.color.custom_charge_station_info_view_price));
                        break;

                    case 1:
                        attentionView.setText("取消关注");
                        attentionView.setTextColor(getResources().getColor(R.color.charge_station_charging));
                        break;

                    case 2:
                        attentionView.setText("取消关注");
                        attentionView.setTextColor(getResources().getColor(R.color.charge_station_charging));
                        break;
                }
                attentionView.setVisibility(View.VISIBLE);
                // Each call replaces the old listener with a new one; a click hands it to
                // presenter.toggleFollow.
                ActionListener actionListener = new ActionListener() {
                    @Override
                    protected void onAction(View view) {
                        presenter.toggleFollow(this);
                    }
                };
                attentionView.setOnClickListener(actionListener);
            }
        });
    }


    @Override
    protected PersonInfoContract.PersonInfoPresenter createPresenter() {
        return new PersonInfoPresenterImpl(this);
    }

    /**
     * Requests this person's display name as a P2P chat and rebuilds the member grid at once,
     * without waiting for the name; on success the name goes to showRemark, and on failure the row
     * stays as it was, absent if never shown.
     */
    public void loadRemarkName() {
        NIMUserNameGetter.getShowName(personId, SessionTypeEnum.P2P, null, new NIMUserNameGetter.OnNameAwarded() {
            @Override
            public void onAwarded(String remark) {
                showRemark(remark);
            }

            @Override
            public void onFailed() {

            }
        });
        // 显示群组成员
        initMemberGrid();

    }

    /**
     * Cancels the given listener before hiding the indicator; showLoading below does the reverse,
     * showing first and then running execute.
     */
    @Override
    public void dismissLoading(ActionListener cancelAction) {
        cancelAction.cancel();
        setLoadingVisible(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSMessageEvent event) {
        // getUserBean is read for the log on every event, before the type is checked, so each
        // BBSMessageEvent must carry a user bean.
        Logger2.d("xt_log", "status = " + event.getUserBean().getStatus());
        if ("type_user_list_follow_or_fans_change".equals(event.getType())) {
            // 收到关注事件的回调处理，更新关注按钮状态
            updateAttentionButton(event.getUserBean().getStatus());
        }
    }

    @Override
    public void onRequestStart() {
        setLoadingVisible(true);
        pendingRequests++;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void showLoading(ActionListener cancelAction) {
        setLoadingVisible(true);
        cancelAction.execute();
    }

    @Override
    public void showTopState(boolean isTop) {
        // Each call adds another switch row and points topItem at the newest one, so later
        // istop.change events update only that row.
        topItem = topLayout.addSwitchItem("消息置顶", isTop, true);
        ActionListener topActionListener = new ActionListener() {
            @Override
            protected void onAction(View view) {
                presenter.toggleTop(this);
            }
        };
        topLayout.setSwitchClickListener(topItem, topActionListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlterNameEvent(NIMRelationEvent event) {
        Bundle bundle = event.getBundle();
        // Both cases act only when the bundle's chatId equals personId; other event types do
        // nothing.
        switch (event.getEventType()) {
            case "com.zalvolio.sitech.chat.black.change":
                if (personId.equals(bundle.get("chatId"))) {
                    blackLayout.setSwitchState(blackItem, bundle.getBoolean("isBlack"));
                }
                break;
            case "com.zalvolio.sitech.chat.istop.change":
                if (personId.equals(bundle.get("chatId"))) {
                    topLayout.setSwitchState(topItem, bundle.getBoolean("isTop"));
                }
                break;
        }
    }

    @Override
    public void showBlackState(boolean isBlack) {
        // Same pattern as showTopState: a new row on each call, kept in blackItem for black.change
        // events; toggleBlack takes no listener, unlike the other toggles.
        blackItem = blackLayout.addSwitchItem("加入黑名单", isBlack, false);

        ActionListener blackActionListener = new ActionListener() {
            @Override
            protected void onAction(View view) {
                presenter.toggleBlack();
            }
        };
        blackLayout.setSwitchClickListener(blackItem, blackActionListener);
    }
}
