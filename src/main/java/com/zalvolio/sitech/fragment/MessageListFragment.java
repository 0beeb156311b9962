/*
 * Shows the instant-messaging conversation list with a connection status line, message tabs, two
 * service shortcuts and an optional advert banner. onCreateView inflates the layout once, wires
 * the views and adapter in initViews, then creates the presenter and binds this fragment as its
 * view; later calls reuse the cached rootView and only detach it from an old parent. The presenter
 * answers through the ChatView methods, most of which post their work to the UI thread. EventBus
 * events, delivered on the main thread, drive the status text and pass relation and message events
 * on to the presenter. Open swipe menus in the adapter are closed after scrolls and after row
 * actions.
 */
package com.zalvolio.sitech.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ImConvsAdapter;
import com.zalvolio.sitech.model.bean.ChatExBean;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.model.nim.event.NIMNetworkEvent;
import com.zalvolio.sitech.model.nim.event.NIMRelationEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.im.ChatContract;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.module.im.PersonListActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.presenter.IMessageListPresenterImpl;
import com.zalvolio.sitech.util.AdvJumpHelper;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.ImFunsPopupWindow;
import com.zalvolio.sitech.view.ProgressDialogManager;
import com.zalvolio.sitech.view.TouchableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util2.Logger2;

import app.session.UserInfoStore;

import common.ThreadUtils;

public class MessageListFragment extends BaseCarFragment implements View.OnClickListener, ChatContract.ChatView {

    private static final String TAG = MessageListFragment.class.getSimpleName();
    /**
     * Inflated once and kept across view recreations; a non-null value is what makes onCreateView
     * skip initialisation on later calls.
     */
    private View rootView;
    private TouchableRecyclerView recyclerView;
    private ImageView funsIcon;
    private ImageView friendsIcon;
    private TextView titleView;
    private TextView statusView;
    private ImageView adImage;

    private IMessageListPresenterImpl presenter;
    private ImConvsAdapter adapter;
    private boolean hasLoaded = false;

    /**
     * Held in fields so the same reference goes to the register call with true and the unregister
     * call with false.
     */
    private Observer<List<IMMessage>> messageObserver =
            messages -> onMessagesReceived(messages);

    private void onMessagesReceived(List<IMMessage> messages) {
        // Only the first message of the batch updates its recent-contact entry, so the list must
        // be non-empty; an empty list throws IndexOutOfBoundsException here.
        NIMSDK.getMsgService().updateRecentByMessage(messages.get(0), false);
        refreshList();
    }

    private void refreshList() {
    }

    private Observer<List<RecentContact>> recentObserver =
            recentContacts -> onRecentContactsChanged(recentContacts);

    private void onRecentContactsChanged(List<RecentContact> recentContacts) {
        refreshList();
    }


    private Observer<List<NimUserInfo>> userInfoObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> infos) {
        }
    };


    /**
     * Passing true adds each of the three observers; unregisterObservers passes false with the
     * same instances.
     */
    private void registerObservers() {
        NIMSDK.getMsgServiceObserve().observeReceiveMessage(messageObserver, true);
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentObserver, true);
        NIMSDK.getUserServiceObserve().observeUserInfoUpdate(userInfoObserver, true);
    }

    private void showConnecting() {
        statusView.setText(R.string.im_st_connecting);
        statusView.setVisibility(View.VISIBLE);
    }

    private void showOffline() {
        statusView.setText(R.string.im_st_offline);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the status line's space, so the layout does not shift when
     * the connection state changes back and forth.
     */
    private void showOnline() {
        statusView.setText(R.string.im_st_online);
        statusView.setVisibility(View.INVISIBLE);
    }

    /**
     * Confirmation for the swipe menu's remove action; index is the adapter position taken from
     * the row's tag. The presenter is reached only from the OK listener, which then dismisses the
     * dialog.
     */
    private void showDeleteSessionDialog(int index) {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setIconResource(R.drawable.ico_exit_login);
        dialog.setContentText("是否要删除会话");
        dialog.showCancelButton();
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onItemClick(index);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The access token is read from UserInfoStore at click time and sent under "token" next to the
     * URL under "openUrl", both as WebActivity extras.
     */
    private void openWebPage(Context ac, String url) {
        Bundle pageParam = new Bundle();
        pageParam.putString("openUrl", url);
        pageParam.putString("token", UserInfoStore.getInstance().getAccessToken());
        Intent pageIntent = new Intent(ac, WebActivity.class);
        pageIntent.putExtras(pageParam);
        ac.startActivity(pageIntent);
    }

    /**
     * Must run after rootView is inflated and before the presenter is bound, because the adapter
     * and views assigned here are used by the ChatView callbacks.
     */
    private void initViews() {
        titleView = rootView.findViewById(R.id.title);
        statusView = rootView.findViewById(R.id.st);
        friendsIcon = rootView.findViewById(R.id.friends);
        funsIcon = rootView.findViewById(R.id.funs);
        recyclerView = rootView.findViewById(R.id.listview);
        adImage = rootView.findViewById(R.id.ad_img);

        rootView.findViewById(R.id.message_tab_system).setOnClickListener(this);
        rootView.findViewById(R.id.message_tab_car).setOnClickListener(this);
        rootView.findViewById(R.id.message_tab_each).setOnClickListener(this);
        rootView.findViewById(R.id.message_tab_activity).setOnClickListener(this);
        rootView.findViewById(R.id.tv_customer_service).setOnClickListener(this);
        rootView.findViewById(R.id.tv_phone_service).setOnClickListener(this);

        friendsIcon.setVisibility(View.VISIBLE);
        friendsIcon.setOnClickListener(this);

        funsIcon.setVisibility(View.VISIBLE);
        funsIcon.setOnClickListener(this);

        recyclerView.setLayoutManager(
                new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Starts with an empty list; showChatList replaces the data when the presenter delivers
        // chats.
        adapter = new ImConvsAdapter(getActivity(), new ArrayList<>());
        // Any scroll-state change, including the start of a drag, closes open swipe menus so no
        // row stays half revealed while the list moves.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                closeSwipeItems();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // One listener serves both swipe-menu buttons and the row body; each view's tag holds the
        // row's adapter position.
        adapter.setOnConvClickListener(new ImConvsAdapter.OnConvClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.remove:
                        showDeleteSessionDialog((Integer) view.getTag());
                        break;
                    case R.id.set_top:
                        presenter.setMessageType((Integer) view.getTag());
                        closeSwipeItems();
                        break;
                    case R.id.top_frame:
                        // a tap on the row whose swipe menu is open only closes it
                        if (!adapter.hasOpenedSwipe() || view.getTag() == null
                                || adapter.getOpenedSwipePosition() != (int) view.getTag()) {
                            Logger2.debug(TAG, "view.getTag() = " + view.getTag());
                            presenter.setLoadMode((Integer) view.getTag());
                        }

                        closeSwipeItems();
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The three checks run in sequence and each match overwrites the status, so if several
        // held at once the last one (logined) would win.
        if (ImManager.isUnlogin()) {
            showOffline();
        }
        if (ImManager.isLogining()) {
            showConnecting();
        }
        if (ImManager.isLogined()) {
            showOnline();
        }
    }

    @Override
    public void closeSwipeItems() {
        // Marshalled to the UI thread so the adapter is only touched there, whichever thread calls
        // this ChatView method.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.closeOpenedSwipes();
            }
        });
    }

    @Override
    public void showLoading(boolean show) {
        // Uses the shared ProgressDialogManager instance; showing needs the current activity,
        // dismissing does not.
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
    public void showAdvert(AdvV2 advert) {
        // Unlike the other ChatView callbacks this one does not post to the UI thread, so it must
        // be called there. A null advert hides the banner with GONE; otherwise the image from
        // getAdCode is loaded and a tap hands the same advert to AdvJumpHelper.
        if (advert != null) {
            Glide.with(getActivity()).load(advert.getAdCode()).into(adImage);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdvJumpHelper.handleAdvJump(getActivity(), advert);
                }
            });
            adImage.setVisibility(View.VISIBLE);
        } else {
            adImage.setVisibility(View.GONE);
        }

    }

    private void unregisterObservers() {
        NIMSDK.getMsgServiceObserve().observeReceiveMessage(messageObserver, false);
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentObserver, false);
        NIMSDK.getUserServiceObserve().observeUserInfoUpdate(userInfoObserver, false);
    }

    private void loadData() {
        refreshList();
    }

    @Override
    public void onClick(View view) {
        // Tabs map to presenter positions system 0, car 1, each 2, activity 3, which is not the
        // order the cases are written in.
        switch (view.getId()) {
            case R.id.funs:
                // A new popup is built on every tap and toggled against the funs icon.
                new ImFunsPopupWindow(getActivity()).toggle(rootView.findViewById(R.id.funs));
                break;
            case R.id.friends: {
                Intent intent = new Intent(getActivity(), PersonListActivity.class);
                Bundle bundle = new Bundle();
                // PersonListActivity receives "type_friend" in its extras, which selects the
                // contact mode of the person list.
                bundle.putString("type", "type_friend");
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            // 选择车主
            case R.id.message_tab_car:
                presenter.setScrollPosition(1);
                break;
            // 选择私信
            case R.id.message_tab_each:
                presenter.setScrollPosition(2);
                break;
            // 选择系统
            case R.id.message_tab_system:
                presenter.setScrollPosition(0);
                break;
            // 选择活动
            case R.id.message_tab_activity:
                presenter.setScrollPosition(3);
                break;
            case R.id.tv_customer_service:
                openWebPage(getActivity(), EnvironmentConfig.webchatUrl);
                break;
            case R.id.tv_phone_service:
                String thePhNum = "4001234567";
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                Intent service = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(String.format("tel:%s", thePhNum)));
                // Starts the dialer in its own task.
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(service);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call initialises; views and adapter are created before bindData and
        // loadData so the presenter finds them in place.
        if (rootView == null) {
            // Inflated without a parent, so the root's layout parameters are not resolved against
            // any container here.
            rootView = inflater.inflate(R.layout.layout_frag_message_list, null);
            initViews();
            presenter = new IMessageListPresenterImpl(getActivity());
            presenter.bindData(this);
            loadData();
        }
        // On view recreation the cached rootView may still sit in the old container; removing it
        // first avoids the IllegalStateException for a child that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // onCreateView runs again on every view recreation and EventBus rejects registering the
        // same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter stays null if no view was ever created.
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Unregistering in onDestroy rather than when the view goes keeps events arriving while
        // the view is detached but the fragment lives.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NIMMessageEvent event) {
        // 消息通知
        String code = event.getEventType();
        // Only the send code is acted on; other codes pass through the switch untouched, while a
        // null type would throw NullPointerException in the string switch.
        switch (code) {
            case "com.zalvolio.sitech.chat.message.send":
                presenter.sendLocation(event.getSessonId());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter is set in onCreateView, which the lifecycle runs before onResume; history is
        // reloaded on every return, before clearHistory.
        presenter.loadChatHistory();
        presenter.clearHistory();
    }

    @Override
    public void showToast(String msg) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(getActivity(), msg);
            }
        });
    }

    @Override
    public void showChatList(List<ChatExBean> chats) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateData(chats);
            }
        });
    }

    @Override
    public void hideLoading() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast requires the hosting activity to be a BaseActivity.
                new ImTipDialog((BaseActivity) getActivity()).show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NIMRelationEvent event) {
        String code = event.getEventType();
        // Mute changes and message deletion share one branch; every case hands the event's bundle
        // or chat id unchanged to the presenter.
        switch (code) {
            case "com.zalvolio.sitech.chat.ismute.change":
            case "com.zalvolio.sitech.chat.message.delete":
                presenter.saveState(event.getBundle());
                break;
            case "com.zalvolio.sitech.chat.istop.change":
                presenter.restoreState(event.getBundle());
                break;
            case "com.zalvolio.sitech.chat.leave.group":
                presenter.onArguments(event.getBundle());
                break;
            case "com.zalvolio.sitech.chat.clear.record":
                presenter.sendText(event.getChatId());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NIMNetworkEvent event) {
        String code = event.getEventName();
        // ThreadMode.MAIN delivers these on the main thread, so the status view is updated
        // directly without posting.
        switch (code) {
            case "com.zalvolio.sitech.chat.connect.st.connecting":
                showConnecting();
                break;
            case "com.zalvolio.sitech.chat.connect.st.normal":
                showOnline();
                break;
            case "com.zalvolio.sitech.chat.connect.st.disconnect":
                showOffline();
                break;
        }
    }
}
