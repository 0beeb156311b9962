/*
 * Lists contacts for @-mentioning a friend or picking group members, acting as the view that a
 * GroupFriendPresenter, created in onCreateView, reports back to. initViews sets the title and
 * search box, plus a right-hand action chosen from the "type" argument. The presenter delivers
 * users through onMembersLoaded, which renders them on the UI thread. Tapping a contact posts a
 * BBSFriendMessageEvent with that user and closes the activity. openSession and removeMember end
 * the group and friend flows by opening a chat or posting a member-change event. The root view is
 * built once and detached from any old parent each time it is returned.
 */
package com.zalvolio.sitech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.ToastUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ContactListAdapter;
import com.zalvolio.sitech.model.bean.GetFollowerByGroup;
import com.zalvolio.sitech.module.MessageEvent.BBSFriendMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.bbs.GroupMemberContract;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.presenter.GroupFriendPresenter;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.view.CustomBBSSearchTopicEditText;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.ProgressDialogManager;
import com.zalvolio.sitech.view.TouchableRecyclerView;
import com.zalvolio.sitech.view.ZSideBar;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import common.ThreadUtils;

/**
 * Contact picker whose right-hand action depends on the "type" argument: the group types get a
 * "确定" text button, "type_friend" gets an add-friend image, and any other type gets neither.
 */
public class FriendSelectFragment extends BaseCarFragment implements View.OnClickListener, GroupMemberContract.GroupMemberPresenter {
    private TextView rightText;
    private ImageView rightImage;
    private View rootView;
    private ContactListAdapter adapter;
    private AppCompatTextView emptyView;
    private ZSideBar sideBar;
    private CustomBBSSearchTopicEditText searchBar;
    private TouchableRecyclerView contactList;
    private GroupFriendPresenter presenter;
    /**
     * Last list passed to renderUsers. Item clicks index into it by adapter position, so it must
     * stay in the same order as the adapter's data.
     */
    private List<? extends GetFollowerByGroup.UserInfo> userList;
    /**
     * Taken from the "type" argument before initViews runs, because it picks the right-hand
     * action. It is also passed to the presenter and the adapter.
     */
    private String type;


    private void initViews() {
        rootView.findViewById(R.id.id_img_left).setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.id_tv_no_data);
        rightText = rootView.findViewById(R.id.id_text_right);
        searchBar = rootView.findViewById(R.id.search_bar);
        if ("type_create_group".equals(type)
                || "type_group_member_add".equals(type)
                || "type_group_member_del".equals(type)
        ) {
            rightText.setOnClickListener(this);
            rightText.setVisibility(View.VISIBLE);
            // Starts disabled; updateMemberState later sets its text, enabled state and colour.
            rightText.setEnabled(false);
            rightText.setText("确定");
        } else if ("type_friend".equals(type)) {
            rightImage = rootView.findViewById(R.id.id_img_right);
            rightImage.setImageResource(R.drawable.ic_addfriend_light);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setOnClickListener(this);
        }
        TextView mainTitleText = rootView.findViewById(R.id.id_tv_maintitle);
        mainTitleText.setText("@好友");
        //联系人列表
        sideBar = rootView.findViewById(R.id.contact_zsidebar);
        contactList = rootView.findViewById(R.id.contact_list);
        // Each edit passes the whole search text to presenter.showToast; the other two callbacks
        // do nothing.
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.showToast(s.toString());
            }
        });
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        contactList.setVisibility(View.GONE);
    }

    /**
     * A null or empty list is still stored, then shows the empty view through loadGroupMembers.
     * Otherwise the first call builds the adapter, layout manager, sticky headers and side bar,
     * and later calls only swap in the new data.
     */
    private void renderUsers(List<? extends GetFollowerByGroup.UserInfo> mLists) {
        userList = mLists;
        if (mLists == null || mLists.size() == 0) {
            loadGroupMembers();
            return;
        }
        emptyView.setVisibility(View.GONE);
        contactList.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new ContactListAdapter(getActivity(), type, mLists);
            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            contactList.setLayoutManager(linearLayoutManager);
            contactList.setAdapter(adapter);
            final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
            contactList.addItemDecoration(decoration);
            // The decoration caches header views, so they are invalidated whenever the adapter
            // reports a full data change.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    decoration.invalidateHeaders();
                }
            });
            // 将recycler与zsidebar关联起来
            sideBar.setupWithRecycler(contactList);
            adapter.setOnItemClickListener(new ContactListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // Position of the tapped row, used to fetch the same user from userList.
                    int position = contactList.getChildAdapterPosition(view);
                    //点击事件
                    if (userList != null) {
                        BBSFriendMessageEvent event = new BBSFriendMessageEvent(BbsConstants.EVENT_TYPE_FRIEND);
                        GetFollowerByGroup.UserInfo userInfo = userList.get(position);
                        event.setUserInfo(userInfo);
                        EventBus.getDefault().post(event);
                    }
                    // The activity finishes even when userList is null, in which case no event is
                    // posted.
                    getActivity().finish();
                }

                @Override
                public void onItemCheckChanged(int pos, boolean ischeck) {

                }
            });

        } else {
            adapter.updateContacts(mLists);
        }
    }

    @Override
    public void loadGroupMembers() {
        // Posted through the activity's own UI thread; all it does is show the empty view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showEmptyView();
            }
        });
    }

    @Override
    public void setLoadingVisible(final boolean loading) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    ProgressDialogManager.getInstance().showLoading(getActivity());
                } else {
                    ProgressDialogManager.getInstance().dismiss();
                }
            }
        });
    }

    /**
     * Returns the host activity, so callers of getContext receive an activity context.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onMembersLoaded(final List<? extends GetFollowerByGroup.UserInfo> members) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                renderUsers(members);
            }
        });
    }

    /**
     * Creating a group opens the new chat, and adding or deleting members posts
     * "type_im_group_member_change". In every case the activity then finishes.
     */
    @Override
    public void openSession(final SessionTypeEnum sessionType, final String sessionId) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if ("type_create_group".equals(type)) {
                    ChatActivity.start(getContext(), sessionType, sessionId);
                }
                if ("type_group_member_del".equals(type)
                        || "type_group_member_add".equals(type)
                ) {
                    EventBus.getDefault().post(new MessageEvent("type_im_group_member_change"));
                }
                //刷新列表，finish
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_img_left:
                getActivity().finish();
                break;
            case R.id.id_text_right:
                // The confirm button hands the current selection off through presenter.onDetach.
                presenter.onDetach();//刷新操作
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Type, views and presenter are created only on the first call, and hideLoading is called
        // right after the presenter is bound.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_bbs_friend_list, null);
            if (getArguments() != null) {
                type = getArguments().getString("type");
            }
            initViews();
            presenter = new GroupFriendPresenter(getActivity(), type);
            presenter.bindData(this);
            presenter.hideLoading();
        }
        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();

        }
    }

    /**
     * Unlike the other callbacks, this is not posted to the UI thread, so callers must already be
     * on it. Enabled uses colorPrimary text and disabled uses colorMainBg.
     */
    @Override
    public void updateMemberState(String text, boolean result) {
        rightText.setText(text);
        rightText.setEnabled(result);
        rightText.setTextColor(result ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorMainBg));
    }

    /**
     * Opens a one-to-one chat with the given user id and closes this screen.
     */
    @Override
    public void removeMember(String userId) {
        ChatActivity.start(getActivity(), SessionTypeEnum.P2P, userId);
        getActivity().finish();
    }

    @Override
    public void showToast5(final String msg) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(getActivity(), msg);
            }
        });
    }

}
