/*
 * Lists contacts or group members, with the "type" argument deciding the title, the right-hand
 * action, what a row tap does and how the presenter is seeded. onCreateView reads the arguments
 * once, builds the views, creates a GroupSelectPresenter and feeds it the members passed in. The
 * presenter answers through the ImContactView methods; setupContactList builds the adapter, sticky
 * headers and side bar on first delivery and only swaps data later. In selection modes taps toggle
 * selection through the presenter, setMuted enables the confirm button, and onSessionOpened opens
 * a chat or posts a group-change event before finishing the host activity.
 */
package com.zalvolio.sitech.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.ToastUtils;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ContactSortAdapter;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.chat.AddFriendActivity;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.im.ImContactContract;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.module.im.face2face.Face2faceCreateGroup;
import com.zalvolio.sitech.presenter.GroupSelectPresenter;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.ProgressDialogManager;
import com.zalvolio.sitech.view.TouchableRecyclerView;
import com.zalvolio.sitech.view.ZSideBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

/**
 * @describe 展示用户列表 好友和群成员都用此类展示
 */
public class PersonListFragment extends BaseCarFragment
        implements View.OnClickListener, ImContactContract.ImContactView {

    /**
     * Inflated once; its presence makes later onCreateView calls skip argument reading and setup.
     */
    private View rootView;
    private ZSideBar sideBar;
    private TouchableRecyclerView recyclerView;
    private ContactSortAdapter adapter;

    private GroupSelectPresenter presenter;
    /**
     * One of type_friend, type_create_group, type_group_member_add, type_create_group_video_chat
     * or type_group_member_del; any other value gets no title, no right-hand action and row taps
     * that do nothing.
     */
    private String listType;
    /**
     * Shows the face-to-face entry only together with type_create_group.
     */
    private boolean face2faceMode;

    private TextView rightTextView;
    /**
     * Selection limit for video-chat mode, read with getInt, so a missing argument gives 0, and
     * with 0 every tapped row is toggled back.
     */
    private int maxSelect = 0;

    private ImageView rightIconView;
    private EditText searchBar;

    private Observer<List<NimUserInfo>> userInfoObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> infos) {
        }
    };

    /**
     * Finishes the host activity after starting the chat so back does not return to this list;
     * posted to the UI thread because startChatWith can call it from a login callback.
     */
    private void openP2PChat(final String account) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatActivity.start(getActivity(), SessionTypeEnum.P2P, account);
                getActivity().finish();
            }
        });
    }

    private void initViews() {
        rootView.findViewById(R.id.id_img_left).setOnClickListener(this);
        if ("type_create_group".equals(listType) && face2faceMode) {
            rootView.findViewById(R.id.face2face).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.face2face).setVisibility(View.GONE);
        }

        rightTextView = rootView.findViewById(R.id.id_text_right);
        searchBar = rootView.findViewById(R.id.search_bar);
        // All four selection modes share a confirm text button that starts disabled until setMuted
        // enables it; friend mode gets an add-friend icon instead.
        if ("type_create_group".equals(listType)
                || "type_group_member_add".equals(listType)
                || "type_create_group_video_chat".equals(listType)
                || "type_group_member_del".equals(listType)) {
            rightTextView.setOnClickListener(this);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setEnabled(false);
            rightTextView.setText("确定");
        } else if ("type_friend".equals(listType)) {
            rightIconView = rootView.findViewById(R.id.id_img_right);
            rightIconView.setImageResource(R.drawable.ic_addfriend_light);
            rightIconView.setVisibility(View.VISIBLE);
            rightIconView.setOnClickListener(this);
        }

        TextView tvTitle = rootView.findViewById(R.id.id_tv_maintitle);
        if ("type_friend".equals(listType)) {
            tvTitle.setText("联系人");
        } else if ("type_create_group".equals(listType)) {
            tvTitle.setText("选择联系人");
        } else if ("type_group_member_add".equals(listType)) {
            tvTitle.setText("选择联系人");
        } else if ("type_create_group_video_chat".equals(listType)) {
            tvTitle.setText("选择联系人");
        } else if ("type_group_member_del".equals(listType)) {
            tvTitle.setText("移除群成员");
        }

        sideBar = rootView.findViewById(R.id.contact_zsidebar);
        recyclerView = rootView.findViewById(R.id.contact_list);
        // Every edit passes the whole current text to presenter.showError.
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.showError(editable.toString());
            }
        });
    }

    /**
     * The first call builds the adapter and attaches the layout manager, decoration, observer,
     * side bar and click listener; later calls only replace the contacts, so nothing is attached
     * twice.
     */
    private void setupContactList(List<? extends IMUserBean> mLists) {
        if (adapter == null) {
            adapter = new ContactSortAdapter(getActivity(), listType, mLists);
            CustomLinearLayoutManager linearLayout =
                    new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayout);
            recyclerView.setAdapter(adapter);
            final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(decoration);
            // The decoration caches header views, so a full data change must invalidate them or
            // stale section headers would be drawn.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    decoration.invalidateHeaders();
                }
            });
            // The side bar is tied to this RecyclerView, so it can only be set up once the adapter
            // is in place.
            sideBar.setupWithRecycler(recyclerView);
            adapter.setOnItemClickListener(new ContactSortAdapter.ContactItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // The position comes from the tapped row view at click time, so it matches the
                    // data the adapter currently shows.
                    final int position = recyclerView.getChildAdapterPosition(view);
                    if ("type_friend".equals(listType)) {
                        presenter.onLoadState(position);
                    } else if ("type_group_member_del".equals(listType)
                            || "type_group_member_add".equals(listType)
                            || "type_create_group".equals(listType)) {
                        presenter.setSelectedIndex(position);
                    } else if ("type_create_group_video_chat".equals(listType)) {
                        // A tap that would take the count past the limit is toggled back. For
                        // example, with maxSelect 3 and 3 selected, the toast reads "最多可选择3人".
                        presenter.setSelectedIndex(position);
                        // With maxSelect 3: two selected, a tap makes three, which is kept; three
                        // selected, a tap makes four, so the second setSelectedIndex undoes it.
                        if (!(maxSelect > 0 && presenter.getSelectedCount() <= maxSelect)) {
                            presenter.setSelectedIndex(position);
                            showToast("最多可选择" + maxSelect + "人");
                        }
                    }
                }

                @Override
                public void onItemCheckChanged(int position, boolean isChecked) {
                }
            });
        } else {
            adapter.updateContacts(mLists);
        }
    }

    /**
     * Uses the same observer instance as unregisterUserObserver, which passes false.
     */
    private void registerUserObserver() {
        NIMSDK.getUserServiceObserve().observeUserInfoUpdate(userInfoObserver, true);
    }

    private void unregisterUserObserver() {
        NIMSDK.getUserServiceObserve().observeUserInfoUpdate(userInfoObserver, false);
    }

    @Override
    public void showRecentUsers(List<? extends IMUserBean> users) {
        // Posted to the UI thread because it builds or updates the adapter and touches views.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupContactList(users);
            }
        });
    }


    @Override
    public void setLoadingVisible(boolean show) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    ProgressDialogManager.getInstance().showLoading(getActivity());
                } else {
                    ProgressDialogManager.getInstance().dismiss();
                }
            }
        });
    }

    @Override
    public void showSearchResults(List<? extends IMUserBean> data) {
        // Search results are not shown directly but sent back through presenter.showUserList.
        presenter.showUserList(data);
    }

    /**
     * Returns the host activity, which is null before the fragment is attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onSessionOpened(final SessionTypeEnum sessionType, final String account) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only create-group mode opens the new chat; member add and delete post
                // type_im_group_member_change on EventBus for subscribers elsewhere, and every
                // mode then finishes the activity.
                if ("type_create_group".equals(listType)) {
                    ChatActivity.start(getContext(), sessionType, account);
                }
                if ("type_group_member_del".equals(listType)
                        || "type_group_member_add".equals(listType)) {
                    EventBus.getDefault().post(new MessageEvent("type_im_group_member_change"));
                }
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_img_left: {
                getActivity().finish();
                break;
            }
            case R.id.id_img_right:
                Intent it = new Intent(getActivity(), AddFriendActivity.class);
                startActivity(it);
                break;
            case R.id.id_text_right:
                // The presenter decides what confirm does for the current mode.
                presenter.onConfirm();
                break;
            case R.id.face2face:
                // 面对面建群
                Intent intent = new Intent(getActivity(), Face2faceCreateGroup.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read only on first creation; with no arguments the host activity is
        // finished and no view is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_personlist, null);
            Bundle bundle = getArguments();
            if (bundle == null) {
                getActivity().finish();
                return null;
            }
            listType = bundle.getString("type");
            face2faceMode = bundle.getBoolean("face2face", false);
            maxSelect = bundle.getInt("max");
            String gid = bundle.getString("group_id");
            // member_info must hold a serializable List of IMUserBean; a missing key yields null,
            // which is passed on to the presenter as is.
            List<IMUserBean> members = (List<IMUserBean>) bundle.getSerializable("member_info");
            initViews();
            presenter = new GroupSelectPresenter(getActivity(), listType);
            presenter.bindData(this);
            presenter.setGroupId(gid);
            // Member-delete mode converts the members through convertToSelectable before
            // showGroupSelect, video-chat mode hands them to showMembers and all other modes to
            // updateUsers.
            if ("type_group_member_del".equals(listType)) {
                presenter.showGroupSelect(presenter.convertToSelectable(false, members));
            } else if ("type_create_group_video_chat".equals(listType)) {
                presenter.showMembers(members);
            } else {
                presenter.updateUsers(members);
            }
        }
        // A cached rootView may still be attached to the old container after view recreation;
        // detaching it avoids the IllegalStateException when it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter stays null when no view was ever created or the arguments were missing.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void setMuted(String content, boolean change) {
        // rightTextView is looked up in every mode, so this never meets a null view; change true
        // enables the button in colorPrimary, false disables it in colorMainBg.
        rightTextView.setText(content);
        rightTextView.setEnabled(change);
        rightTextView.setTextColor(change == true ? getResources().getColor(R.color.colorPrimary) :
                getResources().getColor(R.color.colorMainBg));
    }

    @Override
    public void startChatWith(final String account) {
        // A non-empty account opens the chat at once; otherwise a login runs first with loading
        // shown, hidden again in both callbacks, and failure shows the service error toast instead
        // of opening a chat.
        if (StringUtils.isNotEmpty(account)) {
            openP2PChat(account);
        } else {
            setLoadingVisible(true);
            ImManager.loginWithCallback(new ResultCallback() {
                @Override
                public void onFailure(Object failObj) {
                    super.onFailure(failObj);
                    setLoadingVisible(false);
                    showToast(getString(R.string.im_message_service_error));
                }

                @Override
                public void onSuccess(Object successObj) {
                    setLoadingVisible(false);
                    openP2PChat(account);
                }
            });
        }
    }

    @Override
    public void showToast(final String msg) {
        // Posted to the UI thread so callbacks arriving on other threads can show toasts.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(getActivity(), msg);
            }
        });
    }
}
