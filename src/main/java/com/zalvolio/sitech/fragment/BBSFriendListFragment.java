/*
 * Shows the signed-in user's follow list as a picker with sticky section headers, a side index bar
 * and a search box, and closes the screen once a choice is made. The layout, the `type` argument
 * and the presenter are set up only on the first `onCreateView`. After that the presenter drives
 * the screen through the `View2` callbacks, which hop to the UI thread before touching views.
 * Search edits go to `presenter.search`, and the confirm button goes to `presenter.createSession`.
 * The result is then handled by `onSessionCreated` or `openP2pChat`. A row tap instead posts the
 * chosen user on EventBus and finishes the activity.
 */
package com.zalvolio.sitech.fragment;

import common.ThreadUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.FriendListAdapter;
import com.zalvolio.sitech.model.bean.GetFollowerByGroup;
import com.zalvolio.sitech.module.MessageEvent.BBSFriendMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.bbs.FriendListContract;
import com.zalvolio.sitech.module.chat.AddFriendActivity;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.presenter.FriendListPresenter;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.view.CustomBBSSearchTopicEditText;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.LoadingDialog;
import com.zalvolio.sitech.view.TouchableRecyclerView;
import com.zalvolio.sitech.view.ZSideBar;
import com.talririx.trace.AutoTraceViewHelper;

import cn.talririx.library.common.view.ToastUtils;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the user's follow list in sections with a side index bar. The header button and what a row
 * tap does both depend on `type`, read from the "type" argument.
 */
public class BBSFriendListFragment extends BaseFragment implements View.OnClickListener, FriendListContract.View2 {

    /**
     * Cached across `onCreateView` calls so that the layout, the listeners and the presenter are
     * built once per fragment instance, not once per view creation.
     */
    private View rootView;
    private ZSideBar sideBar;
    private TouchableRecyclerView recyclerView;
    private FriendListAdapter adapter;
    private FriendListPresenter presenter;
    private String type;
    private TextView rightText;
    private ImageView rightImage;
    private CustomBBSSearchTopicEditText searchBar;
    /**
     * The list last passed to `showUserList`. Row clicks index into it with the adapter position,
     * so it must stay in step with what the adapter shows.
     */
    private List<? extends GetFollowerByGroup.UserInfo> userList;
    private AppCompatTextView noDataText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates and wires everything. Later calls reuse the same tree and
        // the same presenter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_bbs_friend_list, null);
            if (getArguments() != null) {
                // `type` must be read before `initViews` and before the presenter is built,
                // because both branch on it.
                type = getArguments().getString("type");
            }
            initViews();
            presenter = new FriendListPresenter(getActivity(), type);
            presenter.attachView(this);
            presenter.start();
        }
        // A reused `rootView` can still be attached to the previous container. Adding a view that
        // already has a parent throws, so it is detached first.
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
            presenter.detach();
        }
    }

    @Override
    public void onNoData() {
        // `runOnUiThread` runs the task at once when already on the main thread. It posts the task
        // when called from a worker thread.
        getActivity().runOnUiThread(() -> showEmptyState());
    }

    private void showEmptyState() {
        noDataText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void initViews() {
        rootView.findViewById(R.id.id_img_left).setOnClickListener(this);
        noDataText = (AppCompatTextView) rootView.findViewById(R.id.id_tv_no_data);

        rightText = (TextView) rootView.findViewById(R.id.id_text_right);
        searchBar = (CustomBBSSearchTopicEditText) rootView.findViewById(R.id.search_bar);
        // The three group modes get a text confirm button that starts disabled until
        // `updateRightButton` enables it. The friend mode gets an add-friend icon instead. Any
        // other type gets neither button.
        if ("type_create_group".equals(type) || "type_group_member_add".equals(type) || "type_group_member_del".equals(type)) {
            rightText.setOnClickListener(this);
            rightText.setVisibility(View.VISIBLE);
            rightText.setEnabled(false);
            rightText.setText("确定");

        } else if ("type_friend".equals(type)) {
            rightImage = (ImageView) rootView.findViewById(R.id.id_img_right);
            rightImage.setImageResource(R.drawable.ic_addfriend_light);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setOnClickListener(this);
        }
        ((TextView) rootView.findViewById(R.id.id_tv_maintitle)).setText("@好友");

        sideBar = (ZSideBar) rootView.findViewById(R.id.contact_zsidebar);
        recyclerView = (TouchableRecyclerView) rootView.findViewById(R.id.contact_list);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Fires on every edit, deletions included, and always sends the whole current text
                // rather than the changed part.
                presenter.search(editable.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Records the tap for tracing before dispatching on the view id.
        AutoTraceViewHelper.trackViewOnClick(view);
        int id = view.getId();
        if (id == R.id.id_img_left) {
            getActivity().finish();
        } else if (id == R.id.id_text_right) {
            presenter.createSession();
        } else if (id == R.id.id_img_right) {
            startActivity(new Intent(getActivity(), AddFriendActivity.class));
        }
    }


    /**
     * A null or empty list switches to the empty state and returns before any adapter exists. The
     * first non-empty list is therefore the one that builds the adapter.
     */
    private void showUserList(List<? extends GetFollowerByGroup.UserInfo> list) {
        this.userList = list;
        if (userList == null || userList.size() == 0) {
            onNoData();
            return;
        }

        noDataText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // On the first non-empty list this sets up the adapter, the layout manager, the
        // sticky-header decoration and the side bar. Later lists only call `updateData`, so the
        // decoration and the listeners are never added twice.
        if (adapter == null) {
            adapter = new FriendListAdapter(getActivity(), type, list);
            CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(decoration);
            // The decoration caches its header views. Clearing them on every data change keeps the
            // section labels matched to the new rows.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    decoration.invalidateHeaders();
                }
            });
            sideBar.setupWithRecycler(recyclerView);
            adapter.setOnItemClickListener(new FriendListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // The adapter position is used directly as an index into `userList`, which
                    // assumes one row per list entry with no extra header rows.
                    int position = recyclerView.getChildAdapterPosition(view);
                    if (userList != null) {
                        BBSFriendMessageEvent event = new BBSFriendMessageEvent(AppConstants.BBS_FRIEND_SELECT);
                        event.setUserInfo(userList.get(position));
                        EventBus.getDefault().post(event);
                    }
                    // Finishes whether or not an event was posted.
                    getActivity().finish();

                }

                @Override
                public void onItemChecked(int state, boolean chacked) {
                }
            });
        } else {
            adapter.updateData(list);
        }
    }

    @Override
    public void showLoading(boolean status) {
        // The presenter may call this from a background thread, so showing and dismissing the
        // dialog is posted to the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    LoadingDialog.getInstance().show(getActivity());
                } else {
                    LoadingDialog.getInstance().dismiss();
                }
            }
        });
    }

    @Override
    public void showToast(final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(getActivity(), message);
            }
        });
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onUserListLoaded(final List<? extends GetFollowerByGroup.UserInfo> list) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUserList(list);
            }
        });
    }

    @Override
    public void onSessionCreated(final SessionTypeEnum type, final String id) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Creating a group opens the new chat. Adding or removing members only broadcasts
                // a change event. In every mode the picker then closes.
                if ("type_create_group".equals(BBSFriendListFragment.this.type)) {
                    ChatActivity.start(getContext(), type, id);
                }

                if ("type_group_member_del".equals(BBSFriendListFragment.this.type) || "type_group_member_add".equals(BBSFriendListFragment.this.type)) {
                    EventBus.getDefault().post(new MessageEvent("type_im_group_member_change"));
                }
                getActivity().finish();
            }
        });
    }

    @Override
    public void updateRightButton(String text, boolean canClick) {
        rightText.setText(text);
        rightText.setEnabled(canClick);
        // With `canClick` true the text uses the primary colour and accepts taps. With it false it
        // uses the background colour and stays disabled.
        rightText.setTextColor(canClick ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorMainBg));
    }

    @Override
    public void openP2pChat(String accid) {
        ChatActivity.start(getActivity(), SessionTypeEnum.P2P, accid);
        getActivity().finish();
    }

}
