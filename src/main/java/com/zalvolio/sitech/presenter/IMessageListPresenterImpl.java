/*
 * Presenter behind a chat list screen that shows header rows built from a message box's details,
 * followed by recent IM conversations with pinned ones first. Conversations flow from
 * setUnreadCount (NIM recent contacts, minus P2P contacts whose id contains "call_user_") through
 * fillUserInfo (profile extensions) and applyTopOrder (pinning) into refreshList, which prepends
 * the header rows and hands the result to the view. chatList, topList and messageBox are shared by
 * every method. View positions count the header rows, so methods taking a position go through
 * toListIndex. bindData seeds a default messageBox, and loadChatHistory later replaces it with
 * server data.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.database.annotations.NotNull;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.model.bean.ChatExBean;
import com.zalvolio.sitech.model.bean.CustomServiceBean;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvHttpBeanV2;
import com.zalvolio.sitech.model.nim.event.NIMOtherEvent;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.im.ChatContract;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.module.message.MessageRequest;
import com.zalvolio.sitech.module.message.SystemMessageListActivity;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.util.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.api.AdvApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

public class IMessageListPresenterImpl extends BasePresenter<ChatContract.ChatView> implements ChatContract.ChatPresenter {
    final private static String TAG = "IMessageListPresenterImpl";
    /**
     * Sentinel msgType for the customer-service header entry; setLoadMode compares against it to
     * open customer service instead of a system message list.
     */
    final int CUSTOM_SERVICE_TYPE = -100;
    /**
     * Conversation rows shown after the header rows. Many methods mutate this list in place and
     * then call refreshList(chatList); refreshList replaces it only with a non-empty list.
     */
    private List<ChatExBean> chatList = new ArrayList<>();
    /**
     * Pinned conversations in display order. While it is non-empty, applyTopOrder uses it instead
     * of the pin list stored in the user's profile extension.
     */
    private List<ChatExBean> topList = new ArrayList<>();
    private Context context;

    /**
     * Its details become the header rows, while systemDetails feeds setScrollPosition; it is
     * created by initMessageBox and replaced in loadChatHistory.
     */
    private MessageBean.MessageBoxBean messageBox;

    public IMessageListPresenterImpl(Context context) {
        super();
        this.context = context;

    }

    /**
     * 应用上次置顶顺序
     */
    private void applyTopOrder(final List<ChatExBean> msgs0) {
        // The pin source is chosen in order: the in-memory topList if it has entries, otherwise
        // the top list parsed from the signed-in user's NIM profile extension; if neither applies,
        // msgs is shown in the order received.
        List<ChatExBean> msgs = msgs0;
        Logger2.debug(TAG, "getToplist  ");
        if (topList != null && topList.size() > 0) {
            msgs = prependTopConvs(msgs);
            refreshList(msgs);
            return;
        }
        // A null profile, an empty extension or an empty top list leaves msgs unpinned.
        NimUserInfo userInfo = NIMSDK.getUserService().getUserInfo(UserInfoStore.getInstance().getUser().getUserId());
        if (userInfo != null) {
            String exs = userInfo.getExtension();
            if (StringUtils.isNotEmpty(exs)) {
                IMConvsInfoEx imConvsInfoEx = GsonUtils.fromJson(exs, IMConvsInfoEx.class);
                if (imConvsInfoEx != null && imConvsInfoEx.getTop() != null
                        && imConvsInfoEx.getTop().size() > 0) {
                    msgs = mergeTops(msgs, imConvsInfoEx.getTop());
                }
            }

        }
        refreshList(msgs);
    }

    /**
     * 置顶会话按时间排序，只有一个时原样返回
     */
    private List<ChatExBean> sortTops(@NotNull List<ChatExBean> arg) {
        // Lists of zero or one entry are returned unchanged; larger lists are sorted newest first
        // in place.
        if (arg != null && arg.size() <= 1) {
            return arg;
        }
        arg = sortByTime(arg);
        return arg;
    }

    /**
     * Builds the default box used before server data arrives: four fixed entries go into
     * systemDetails, and details holds only the customer-service entry, so the header shows one
     * row. The final refreshList draws that header even when no conversations are loaded yet.
     */
    private void initMessageBox() {
        messageBox = new MessageBean.MessageBoxBean();
        List<MessageBean.MessageBoxBean.DetailsBean> detailsBeans;
        List<MessageBean.MessageBoxBean.DetailsBean> systemDetailBeans;
        detailsBeans = new ArrayList<>();
        systemDetailBeans = new ArrayList<>();

        MessageBean.MessageBoxBean.DetailsBean message5 = new MessageBean.MessageBoxBean.DetailsBean();
        message5.setMsgType(5);
        message5.setMsgTypeName("系统通知");
        systemDetailBeans.add(message5);
        MessageBean.MessageBoxBean.DetailsBean message3 = new MessageBean.MessageBoxBean.DetailsBean();
        message3.setMsgType(3);
        message3.setMsgTypeName("车辆提醒");
        systemDetailBeans.add(message3);
        MessageBean.MessageBoxBean.DetailsBean message10 = new MessageBean.MessageBoxBean.DetailsBean();
        message10.setMsgType(10);
        message10.setMsgTypeName("互动消息");
        systemDetailBeans.add(message10);
        MessageBean.MessageBoxBean.DetailsBean message4 = new MessageBean.MessageBoxBean.DetailsBean();
        message4.setMsgType(4);
        message4.setMsgTypeName("最新活动");
        systemDetailBeans.add(message4);


        // Only details become header rows, so the system entries above are not listed directly.
        detailsBeans.add(createCustomServiceDetail());

        messageBox.setDetails(detailsBeans);
        messageBox.setSystemDetails(systemDetailBeans);
        refreshList(chatList);
    }

    /**
     * 创建“客服” item
     */
    private MessageBean.MessageBoxBean.DetailsBean createCustomServiceDetail() {
        MessageBean.MessageBoxBean.DetailsBean customService = new MessageBean.MessageBoxBean.DetailsBean();
        //-100 是客服id
        customService.setMsgType(CUSTOM_SERVICE_TYPE);
        customService.setMsgTypeName("EVH客服");

        return customService;
    }

    /**
     * 将 details 中的条目转换为列表头部的 item
     */
    private List<ChatExBean> buildDetailItems() {
        // Each details entry becomes one TYPE_SYS row, in order. If messageBox exists but its
        // details are null or empty, details is reset to a new empty list; a missing messageBox is
        // created.
        List<ChatExBean> query = new ArrayList<>();
        if (messageBox == null || messageBox.details == null || messageBox.details.size() == 0) {
            if (messageBox == null) {
                messageBox = new MessageBean.MessageBoxBean();
            } else {
                messageBox.details = new ArrayList<>();
            }
        }

        // The number of rows added here equals details.size(), the offset toListIndex subtracts
        // from view positions.
        for (int i = 0; i < messageBox.details.size(); i++) {
            MessageBean.MessageBoxBean.DetailsBean detailsBean = messageBox.details.get(i);
            ChatExBean chatExBean = new ChatExBean();
            chatExBean.setSystemMessage(detailsBean);
            chatExBean.setItemType(ChatExBean.TYPE_SYS);
            query.add(chatExBean);
        }


        return query;

    }


    /**
     * Linear scan by contact id; its result decides which way setMessageType flips the pin.
     */
    private boolean isTopped(String convId) {

        for (int i = 0; i < topList.size(); i++) {
            if (topList.get(i).getNimConvs().getContactId().equals(convId)) {
                return true;
            }
        }
        return false;
    }

    private void showNetworkError(ChatContract.ChatView view) {
        view.showToast(context.getString(R.string.network_error1));
    }

    private void hideLoading() {
        getView().showLoading(false);
    }

    /**
     * Posts a NIMOtherEvent for other subscribers, redraws, then hides the spinner 500 ms later;
     * onItemClick calls this after its own 800 ms delay.
     */
    private void onConvRemoved() {
        EventBus.getDefault().post(new NIMOtherEvent("com.zalvolio.sitech.chat.remove.conv"));
        refreshList(chatList);
        ThreadUtils.runDelayed(this::hideLoading, 500);
    }

    /**
     * Moves each conversation whose contact id matches a TopBean session id out of msgs, flags it
     * top, sorts those newest first and inserts them at the front of msgs, which is mutated in
     * place. Example: msgs [A,B,C], tops {C,A}, times A=5, C=9 gives [C,A,B]. topList is replaced
     * only when at least one conversation matched.
     */
    private List<ChatExBean> mergeTops(List<ChatExBean> msgs, List<IMConvsInfoEx.TopBean> topBeans) {
        //top 列表
        List<ChatExBean> topListTmp = new ArrayList<>();
        Iterator<ChatExBean> chatExBeanIterator = msgs.iterator();
        while (chatExBeanIterator.hasNext()) {
            ChatExBean exBean = chatExBeanIterator.next();
            for (IMConvsInfoEx.TopBean topBean : topBeans) {
                if (exBean.getNimConvs().getContactId().equals(topBean.getSessionId())) {
                    topListTmp.add(exBean);
                    exBean.setTop(true);
                    // Removing through the iterator keeps the loop valid; break ends the inner
                    // scan after the first matching pin.
                    chatExBeanIterator.remove();
                    break;
                }
            }
        }
        if (topListTmp.size() > 0) {
            topListTmp = sortTops(topListTmp);
            msgs.addAll(0, topListTmp);
            topList = topListTmp;
        }

        return msgs;
    }

    /**
     * 根据本地置顶列表，将置顶会话放到最前
     */
    private List<ChatExBean> prependTopConvs(List<ChatExBean> msgs) {
        //top 列表
        List<ChatExBean> topListTmp = new ArrayList<>();
        // Each conversation that is already pinned replaces its own entry in topList, so the
        // pinned row shows the freshly loaded bean, and is taken out of msgs.
        Iterator<ChatExBean> chatExBeanIterator = msgs.iterator();
        while (chatExBeanIterator.hasNext()) {
            ChatExBean exBean = chatExBeanIterator.next();
            for (int k = 0; k < topList.size(); k++) {
                ChatExBean topBean = topList.get(k);
                if (exBean.getNimConvs().getContactId().equals(topBean.getNimConvs().getContactId())) {
                    topListTmp.add(exBean);
                    exBean.setTop(true);
                    topList.set(k, exBean);
                    chatExBeanIterator.remove();
                    break;
                }
            }
        }

        // Prepends topList in its stored order, without resorting. Example: topList [X,Y], msgs
        // [A,Y',B] gives topList [X,Y'] and msgs [X,Y',A,B].
        msgs.addAll(0, topList);
        return msgs;
    }

    /**
     * 刷新列表：头部 item 加上会话列表
     */
    private void refreshList(List<ChatExBean> msgs) {
        // A new list is built on each call: header rows first, then chatList, so the view never
        // receives chatList itself from here.
        Logger2.debug(TAG, "refreshList ");
        List<ChatExBean> list = new ArrayList<>();
        list.addAll(buildDetailItems());
        if (msgs != null && msgs.size() > 0) {
            // An empty or null input keeps the previous rows; for example, a reload that finds no
            // contacts leaves the old conversations on screen.
            chatList = msgs;
        }
        if (chatList == null) {
            chatList = new ArrayList<>();
        }

        list.addAll(chatList);
        Logger2.debug(TAG, "refreshList  notifyDataChanged");
        // With no bound view, only the state is updated.
        if (getView() != null) {
            getView().showChatList(list);
        }
    }

    /**
     * 移除客服会话
     */
    private List<ChatExBean> removeCustomService(List<ChatExBean> msgs) {
        // Removes at most one entry: the first P2P conversation whose contact id contains
        // "call_user_".
        Iterator<ChatExBean> beanIterator = msgs.iterator();
        while (beanIterator.hasNext()) {
            ChatExBean item = beanIterator.next();
            if (item.getNimConvs().getSessionType() == SessionTypeEnum.P2P
                    && item.getNimConvs().getContactId().contains("call_user_")) {

                Logger2.debug(TAG, item.getNimConvs().getContactId() + " is custom serivce, remove!");
                beanIterator.remove();
                break;
            }
        }
        return msgs;

    }

    /**
     * 新消息排在top
     */
    private List<ChatExBean> sortByTime(List<ChatExBean> arg) {
        // Sorts in place by NIM conversation time, descending, because the comparator passes t2
        // before t1. Example: times 3, 9, 5 become 9, 5, 3. A null or empty input returns a new
        // empty list.
        if (arg != null && arg.size() > 0) {
            Collections.sort(arg, new Comparator<ChatExBean>() {
                @Override
                public int compare(ChatExBean o1, ChatExBean o2) {

                    long t1 = o1.getNimConvs().getTime();
                    long t2 = o2.getNimConvs().getTime();
                    return Long.compare(t2, t1);
                }
            });
            return arg;
        }
        return new ArrayList<>();
    }


    /**
     * 填充单聊会话的扩展信息
     */
    private void fillUserInfo(List<ChatExBean> msgs) {
        // P2P contact ids are gathered and looked up in one batch. Each profile's extension JSON
        // is parsed into IMConvsInfoEx and attached to the first conversation with the same id,
        // then applyTopOrder continues the pipeline.
        Logger2.debug(TAG, "getConsvInfo ");

        List<String> uidList = new ArrayList<>();
        List<String> teamList = new ArrayList<>();
        for (int i = 0; i < msgs.size(); i++) {
            if (msgs.get(i).getNimConvs().getSessionType() == SessionTypeEnum.P2P) {
                uidList.add(msgs.get(i).getNimConvs().getContactId());
            } else if (msgs.get(i).getNimConvs().getSessionType() == SessionTypeEnum.Team) {
                teamList.add(msgs.get(i).getNimConvs().getContactId());
            }

        }

        if (uidList.size() > 0) {
            List<NimUserInfo> userInfoList = NIMSDK
                    .getUserService()
                    .getUserInfoList(uidList);
            for (int i = 0; i < userInfoList.size(); i++) {
                for (int j = 0; j < msgs.size(); j++) {
                    if (msgs.get(j).getNimConvs().getContactId().equals(userInfoList.get(i).getAccount())) {
                        IMConvsInfoEx imConvsInfoEx = GsonUtils.fromJson(userInfoList.get(i).getExtension(), IMConvsInfoEx.class);
                        msgs.get(j).setInfoEx(imConvsInfoEx);
                        break;
                    }

                }
            }
        }
        applyTopOrder(msgs);
    }

    /**
     * 将列表位置转换为会话列表下标，位于头部 item 时返回 -1
     */
    private int toListIndex(int position) {
        // Converts a view position to a chatList index by subtracting the header row count.
        // Example: with one header row, position 3 maps to 2 and position 0 returns -1.
        int i = 0;
        if (messageBox != null && messageBox.getDetails() != null) {
            i = messageBox.details.size();
        }
        if (messageBox != null && messageBox.getDetails() != null && messageBox.getDetails().size() > 0 && position < messageBox.getDetails().size()) {
            return -1;
        }
        // The computed index must be in range for chatList; a null entry at that index also yields
        // -1.
        if (chatList.get(position - i) != null) {
            return position - i;
        }
        {
            return -1;
        }

    }

    @Override
    public void loadChatHistory() {
        // Fetches the message box from the server. A failure is only logged, so the default box
        // from initMessageBox stays in use.
        Logger2.debug(TAG, "getSystemMessage----");
        MessageRequest.loadMessageBox(new MessageRequest.ResultCallback<MessageBean.MessageBoxBean>() {
            @Override
            public void onFailure() {
                Logger2.debug(TAG, "getSystemMessage---onLoadFailed");
            }

            @Override
            public void onSuccess(MessageBean.MessageBoxBean messageBoxBean) {
                List<MessageBean.MessageBoxBean.DetailsBean> detailsBeanList = new ArrayList<>();
                List<MessageBean.MessageBoxBean.DetailsBean> systemDetailsBeanList = new ArrayList<>();
                //先将系统消息中不应该显示的过滤掉
                for (int i = 0; i < AppConstants.SYSTEM_MSG_TYPES.length; i++) {
                    for (MessageBean.MessageBoxBean.DetailsBean detailsBean : messageBoxBean.getDetails()) {
                        if (AppConstants.SYSTEM_MSG_TYPES[i] == detailsBean.getMsgType()) {
                            systemDetailsBeanList.add(detailsBean);
                            break;
                        }
                    }
                }
                // Server details are discarded; the header again holds only the customer-service
                // entry.
                detailsBeanList.add(createCustomServiceDetail());

                messageBoxBean.setDetails(detailsBeanList);
                messageBoxBean.setSystemDetails(systemDetailsBeanList);

                // After the box is swapped, the header is redrawn over the current conversations.
                messageBox = messageBoxBean;
                refreshList(chatList);
                Logger2.debug(TAG, "getSystemMessage---SUCCESS ");
            }
        });

    }

    /**
     * 顶置
     */
    @Override
    public void restoreState(Bundle bundle) {


        // Reads "chatId" and "isTop", the values that setMessageType puts in after the server
        // accepts a pin change. Pinning appends the bean to topList and moves it to the front of
        // chatList; unpinning drops it from topList and reloads. A null bundle does nothing.
        if (bundle != null) {
            //根据当前item 生成重新插入的bean，并插入到 top list
            boolean isTop = bundle.getBoolean("isTop");
            String sessionId = bundle.getString("chatId");
            if (topList == null) {
                topList = new ArrayList<>();
            }
            ChatExBean topBeanInserted = null;
            for (ChatExBean exBean : chatList) {
                if (exBean == null || exBean.getNimConvs() == null) {
                    continue;
                }
                if (exBean.getNimConvs().getContactId().equals(sessionId)) {
                    exBean.setTop(isTop);
                    if (isTop) {
                        topList.add(exBean);
                        topBeanInserted = exBean;
                        // Removing inside the for-each is followed at once by the break below, so
                        // iteration does not continue over the changed list.
                        chatList.remove(topBeanInserted);
                    } else {
                        Iterator<ChatExBean> i = topList.iterator();
                        while (i.hasNext()) {
                            ChatExBean item = i.next();
                            if (item.getNimConvs().getContactId()
                                    .equals(exBean.getNimConvs().getContactId())) {
                                i.remove();
                                break;
                            }
                        }
                    }
                    break;
                }

            }
            if (isTop) {
                if (topBeanInserted != null) {
                    // Re-inserting at index 0 makes the newly pinned conversation the first row.
                    chatList.add(0, topBeanInserted);
                    refreshList(chatList);
                } else {
                    Logger2.debug(TAG, "parse top bundle insertBean is null ");
                }
            } else {
                // Unpinning rebuilds the order from a fresh NIM query, not by moving the row
                // locally.
                setUnreadCount(1);
            }
        }


    }

    @Override
    public void sendText(String convId) {

        // Removes the first conversation with this contact id and passes chatList straight to the
        // view.
        if (StringUtils.isNotEmpty(convId)) {
            for (ChatExBean exBean : chatList) {
                if (convId.equals(exBean.getNimConvs().getContactId())) {
                    chatList.remove(exBean);
                    getView().showChatList(chatList);
                    break;
                }
            }
        }
    }

    /**
     * 重新查询最近会话并刷新列表
     */
    @Override
    public void setUnreadCount(int action) {
        // Asynchronously queries recent contacts from NIM's MsgService; a null list is treated as
        // empty.
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        List<ChatExBean> exBeanList = new ArrayList<>();
                        if (recents == null) {
                            recents = new ArrayList<>();
                        }
                        for (int i = 0; i < recents.size(); i++) {
                            // Same "call_user_" test as removeCustomService; those conversations
                            // are reached through the customer-service header row instead.
                            if (recents.get(i).getSessionType() == SessionTypeEnum.P2P
                                    && recents.get(i).getContactId().contains("call_user_")) {
                                continue;
                            }
                            ChatExBean chatItem = new ChatExBean();
                            chatItem.setNimConvs(recents.get(i));
                            exBeanList.add(chatItem);
                        }
                        Logger2.debug(TAG, "getConvsData = " + exBeanList.size());
                        // With no contacts, refreshList keeps the previous chatList; otherwise the
                        // list continues through fillUserInfo and applyTopOrder.
                        if (exBeanList.size() == 0) {
                            refreshList(exBeanList);
                        } else {
                            fillUserInfo(exBeanList);
                        }

                    }
                });

    }

    @Override
    public void sendLocation(String convId) {
        // Replaces the matching conversation's RecentContact with a fresh one from ImManager and
        // redraws; an unknown convId triggers a full reload.
        Logger2.debug(TAG, "getConvsItemData");
        boolean isFind = false;
        for (ChatExBean exBean : chatList) {
            if (exBean.getNimConvs().getContactId().equals(convId)) {
                RecentContact contact = ImManager.getRecentContact(convId, exBean.getNimConvs().getSessionType());
                Logger2.debug(TAG, "update Conversation");
                exBean.setNimConvs(contact);
                isFind = true;
                break;
            }
        }
        if (isFind) {
            refreshList(chatList);
        } else {
            setUnreadCount(0);
        }

    }

    @Override
    public void onItemClick(int position) {
        // Deletes the conversation at this view position. On success it is removed from topList
        // and chatList, swipe items are closed, and onConvRemoved runs 800 ms later; otherwise the
        // spinner is hidden.
        getView().showLoading(true);
        int imsgPos = toListIndex(position);

        //删除会话时，如果在top列表也要一起移除
        boolean isDeleted = ChatUtils.deleteRecentContact(chatList.get(imsgPos).getNimConvs());
        if (isDeleted) {

            if (topList != null && topList.size() > 0) {
                for (int i = 0; i < topList.size(); i++) {
                    // This comparison reads chatList.get(imsgPos), so it has to run before
                    // chatList.remove(imsgPos) below.
                    if (topList.get(i).getNimConvs().getContactId().equals(chatList.get(imsgPos).getNimConvs().getContactId())) {
                        topList.remove(i);
                        break;
                    }
                }
            }
            getView().closeSwipeItems();
            chatList.remove(imsgPos);
            ThreadUtils.runDelayed(() -> {
                onConvRemoved();
            }, 800);
        } else {
            getView().showLoading(false);
        }
    }


    @Override
    public void setMessageType(int position) {
        // Toggles the pin: the current state comes from topList, and the opposite is sent to
        // ImManager. On success the change is applied locally through restoreState; both outcomes
        // hide the spinner 500 ms later.
        getView().showLoading(true);
        int imsgPos = toListIndex(position);
        final String convId = chatList.get(imsgPos).getNimConvs().getContactId();
        boolean isTop = isTopped(convId);
        ImManager.setConversationTop(convId, !isTop, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                Bundle bundle = new Bundle();
                bundle.putString("chatId", convId);
                // The bundle carries the new state, the inverse of what isTopped returned before
                // the request.
                bundle.putBoolean("isTop", !isTop);
                restoreState(bundle);
                ThreadUtils.runDelayed(() -> hideLoadingOnSuccess(), 500);
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().showToast("设置失败");
                ThreadUtils.runDelayed(() -> hideLoadingOnFailure(), 500);
            }

            private void hideLoadingOnSuccess() {
                getView().showLoading(false);
            }

            private void hideLoadingOnFailure() {
                getView().showLoading(false);
            }
        });
    }

    @Override
    public void saveState(Bundle bundle) {
        // Sets notRemind from "isMute" on the first conversation with "chatId"; the list is
        // redrawn even when nothing matched.
        String chatId = bundle.getString("chatId");
        boolean isMute = bundle.getBoolean("isMute");
        for (ChatExBean exBean : chatList) {
            if (exBean.getNimConvs().getContactId().equals(chatId)) {
                exBean.setNotRemind(isMute);
                break;
            }
        }
        refreshList(chatList);

    }

    /**
     * 加载广告并交给界面显示
     */
    @Override
    public void clearHistory() {
        // Loads the advert page. Only a success object that is an HttpResult is handled.
        AdvApi.fetchFanliaoPage(context, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                if (successObj instanceof HttpResult) {
                    HttpResult result = (HttpResult) successObj;
                    // The result is handled on the main thread before the view is touched.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            withView(view -> {
                                if (result.getCode() == 200) {
                                    AdvHttpBeanV2 responseBean = GsonUtils.fromJson(result.getResponseText(), AdvHttpBeanV2.class);
                                    // Shows the first advert of the first floor only when the code
                                    // is 200, that floor's template code is "1001_flggw_template"
                                    // and its advert list is non-empty; every other outcome calls
                                    // showAdvert(null).
                                    if (responseBean.getData() != null && responseBean.getData().getFloors() != null && !responseBean.getData().getFloors().isEmpty()
                                            && "1001_flggw_template".equals(responseBean.getData().getFloors().get(0).getTemplateCode())
                                            && responseBean.getData().getFloors().get(0).getAdvs() != null
                                            && !responseBean.getData().getFloors().get(0).getAdvs().isEmpty()) {
                                        view.showAdvert(responseBean.getData().getFloors().get(0).getAdvs().get(0));
                                    } else {
                                        view.showAdvert(null);
                                    }

                                } else {
                                    view.showAdvert(null);

                                }

                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * 列表项点击：头部 item 打开客服或系统消息，其余打开会话
     */
    @Override
    public void setLoadMode(int mode) {
        // mode is a view position. Positions below details.size() are header rows: the -100 entry
        // opens customer service and any other entry opens its system message list. Example: with
        // one header row, position 0 is the header and position 1 is chatList index 0.
        if (messageBox != null && messageBox.getDetails() != null && messageBox.getDetails().size() > 0 && mode < messageBox
                .getDetails().size()) {
            if (CUSTOM_SERVICE_TYPE == messageBox.getDetails().get(mode).getMsgType()) {
                //客服点击
                openCustomService();
            } else {
                SystemMessageListActivity.start(context, messageBox.getDetails().get(mode));
            }

        } else {
            // Conversation rows open ChatActivity with the conversation's session type and contact
            // id.
            int messageIndex = toListIndex(mode);
            if (chatList.get(messageIndex) != null) {
                ChatExBean chatExBean = chatList.get(messageIndex);
                ChatActivity.start(context, chatExBean.getNimConvs().getSessionType(), chatExBean.getNimConvs().getContactId());
            }
        }


    }

    /**
     * 群解散后移除对应的群会话
     */
    @Override
    public void onArguments(Bundle args) {
        // Removes the first Team conversation whose contact id equals "groupId" and redraws; an
        // empty id or empty list does nothing.
        String dimitTid = args.getString("groupId");
        if (StringUtils.isNotEmpty(dimitTid) && chatList != null && chatList.size() > 0) {
            for (int i = 0; i < chatList.size(); i++) {
                ChatExBean item = chatList.get(i);
                if (item.getNimConvs().getSessionType() == SessionTypeEnum.Team && item.getNimConvs().getContactId().equals(dimitTid)) {
                    // Removal is followed by break, so the loop never continues over the shifted
                    // list.
                    chatList.remove(i);
                    refreshList(chatList);
                    break;
                }
            }
        }
    }

    @Override
    public void bindData(ChatContract.ChatView baseViewImp) {
        // The view is attached first so that the refreshList inside initMessageBox can reach it.
        super.bindData(baseViewImp);
        initMessageBox();

    }

    /**
     * 打开指定位置的系统消息列表
     */
    @Override
    public void setScrollPosition(int position) {

        // position indexes systemDetails, not list rows.
        if (messageBox.getSystemDetails() != null && messageBox.getSystemDetails().size() > 0) {
            SystemMessageListActivity.start(context, messageBox.getSystemDetails().get(position));
        }


    }


    /**
     * 创建“客服”会话
     */
    private void openCustomService() {

        // Checks the network first and toasts an error without it. Otherwise it shows the spinner,
        // fetches customer service details and opens a P2P chat with the returned user id, work id
        // and prompt message.
        if (!DateUtils.isNetworkAvailable(context)) {
            withView(view -> showNetworkError(view));
        } else {
            withView(view -> {
                view.showLoading(true);
            });

            ImManager.fetchCustomService(context, new ResultCallback() {
                @Override
                public void onSuccess(Object successObj) {
                    withView(view -> {
                        view.showLoading(false);
                    });
                    if (successObj instanceof CustomServiceBean) {
                        withView(new BasePresenter.ViewAction<ChatContract.ChatView>() {
                            @Override
                            public void accept(ChatContract.ChatView iMessageListView) {
                                CustomServiceBean item = (CustomServiceBean) successObj;
                                ChatActivity.startWithOptions(context, item.getData().getUserId(), SessionTypeEnum.P2P, true,
                                        item.getData().getWorkId(), item.getData().getPromptMsg());
                            }
                        });
                    } else {
                        // A success object of any other type only hides loading.
                        withView(view -> view.hideLoading());
                    }
                }
            });
        }
    }

    /**
     * 刷新
     */
    public void reloadConvs() {
        // Public reload entry; it runs the same recent-contact pipeline as setUnreadCount.
        setUnreadCount(2);
    }


}
