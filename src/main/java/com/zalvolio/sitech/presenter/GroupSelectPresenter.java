/*
 * Presenter for a contact picker that shows friends or team members, filters them by keyword,
 * tracks which entries are checked and, on confirm, acts on the checked accounts according to the
 * mode string given at construction. Lists come in through updateUsers (friends from the SDK),
 * showMembers (team members), showGroupSelect or showUserList. Each of these turns SDK records
 * into IMUserBean, may wrap them as selectable IMUserBeanExGroupSelect items, and keeps the result
 * in contacts. showError narrows contacts into filteredContacts, and the position-based handlers
 * index into filteredContacts when it is non-empty, otherwise into contacts. onConfirm then
 * creates a team, adds or removes team members, or opens a video chat room; the last three need
 * setGroupId to be called first.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.bean.IMUserBeanExGroupSelect;
import com.zalvolio.sitech.model.bean.PersonalInfo;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.im.ImContactContract;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.module.im.PersonListActivity;

import app.session.UserInfoStore;
import analytics.events.TraceReporter;
import pinyin.PinyinComparator;
import pinyin.PinyinHelper;
import app.util2.Logger2;
import common.ResultCallback;
import common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSelectPresenter extends BasePresenter<ImContactContract.ImContactView>
        implements ImContactContract.ImContactPresenter, ImContactContract.ImContactSelectView {
    private static final String TAG = "t2";
    /**
     * Mode string that picks how lists are wrapped and what onConfirm does; it is compared against
     * literals such as "type_create_group" and "type_group_member_del".
     */
    private String type = "";
    /**
     * Target team for the add, delete and video-chat modes; onConfirm refuses to proceed while it
     * is empty.
     */
    private String groupId = "";
    /**
     * Full list currently backing the view; in the selecting modes it holds
     * IMUserBeanExGroupSelect items, which the confirm and count paths cast to.
     */
    private List<? extends IMUserBean> contacts;
    private PinyinComparator comparator;
    private PinyinHelper pinyinHelper;
    /**
     * Result of the last keyword search; an empty list means no filter is active, and index-based
     * handlers then fall back to contacts.
     */
    private List<? extends IMUserBean> filteredContacts = new ArrayList<>();
    private Context context;

    public GroupSelectPresenter(Context context, String type) {
        this.type = type;
        this.context = context;
        comparator = new PinyinComparator();
        pinyinHelper = PinyinHelper.getInstance();
    }

    /**
     * Delete mode is the only mode whose items start out checked, because this result is passed as
     * defaultCheck to convertToSelectable.
     */
    private boolean isGroupMemberDelete(String type) {
        return "type_group_member_del".equals(type);
    }

    /**
     * For every entry in mData whose id appears in preData, sets both checked and disabled. mData
     * must hold IMUserBeanExGroupSelect items, or the cast fails. Matching is by id only, so
     * duplicate ids in preData just set the same flags again.
     */
    private List<? extends IMUserBean> markPreSelected(List<? extends IMUserBean> preData, List<? extends IMUserBean> mData) {
        for (IMUserBean c : mData) {
            for (IMUserBean preD : preData) {
                if (c.getUserId().equals(preD.getUserId())) {
                    IMUserBeanExGroupSelect cs = (IMUserBeanExGroupSelect) c;
                    cs.setDisable(true);
                    cs.setChecked(true);
                }
            }
        }
        return mData;
    }

    public void showList(List<? extends IMUserBean> data) {
        getView().showSearchResults(data);
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onDestroy() {
        // Clearing contacts drops the list reference so later calls see an empty state.
        super.onDestroy();
        type = "";
        contacts = null;
    }

    /**
     * 跳转到个人中心
     */
    @Override
    public void onLoadState(int position) {
        IMUserBean userBean = null;
        // Position comes from whichever list the view last showed: the filtered one while a search
        // has results, otherwise the full list.
        if (null != filteredContacts && filteredContacts.size() > 0) {
            userBean = filteredContacts.get(position);
        } else {
            userBean = contacts.get(position);
        }

        Intent intent = new Intent(context, PersonalHomepageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userBean.getUserId());
        // 把个人基本信息传递到个人中心
        PersonalInfo personalInfo = new PersonalInfo();
        personalInfo.setUserId(userBean.getUserId());
        personalInfo.setUserNickName(userBean.getUserNickName());
        personalInfo.setUserHeadImg(userBean.getUserHeadImg());
        personalInfo.setUserLevel(userBean.getUserLevel());
        personalInfo.setUserRemark(userBean.getUserRemark());
        // Status is written as the fixed value 2 for every entry opened from this list.
        personalInfo.setStatus(2);
        bundle.putSerializable("personalInfo", personalInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sort letter comes from the remark if it is non-empty, otherwise from the nickname, converted
     * to pinyin; the name must be non-empty for substring(0, 1). For example, pinyin starting with
     * "z" gives "Z", and pinyin starting with "3" gives "#".
     */
    private IMUserBean fillSortLetter(IMUserBean data) {
        String name = StringUtils.isNotEmpty(data.getUserRemark()) ? data.getUserRemark() : data.getUserNickName();
        String pinyin = pinyinHelper.toPinyin(name);
        String sortString = pinyin.substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            data.setSortLetters(sortString.toUpperCase());
        } else {
            data.setSortLetters("#");
        }
        return data;
    }

    /**
     * 添加群成员
     */
    private void addMembersToGroup(String groupId) {
        List<String> account = new ArrayList<>();
        // Every entry in contacts is cast to the selectable type, so this runs only in a selecting
        // mode. All checked ids are sent in one addMembers request.
        for (int i = 0; i < contacts.size(); i++) {
            if (((IMUserBeanExGroupSelect) contacts.get(i)).isChecked()) {
                account.add(contacts.get(i).getUserId());
            }
        }
        NIMSDK.getTeamService().addMembers(groupId, account)
                .setCallback(new RequestCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> v) {
                        // A null session with an empty id tells the view that the operation
                        // finished, rather than opening a particular chat.
                        getView().onSessionOpened(null, "");
                    }

                    @Override
                    public void onFailed(int code) {
                        getView().showToast("添加失败 " + code);
                        Logger2.log("group_member", "add failed : code = " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        getView().showToast("添加失败");
                    }
                });
    }

    /**
     * Remark comes from the friend alias. Nickname and avatar are filled only when the SDK returns
     * user info for the account, and are left unset otherwise.
     */
    private List<IMUserBean> friendsToBeans(List<Friend> ary) {
        List<IMUserBean> result = new ArrayList<>();
        if (null != ary && ary.size() > 0) {
            for (int i = 0; i < ary.size(); i++) {
                IMUserBean im = new IMUserBean();
                im.setUserId(ary.get(i).getAccount());
                im.setUserRemark(ary.get(i).getAlias());
                UserInfo info = NIMSDK.getUserService().getUserInfo(ary.get(i).getAccount());
                if (null != info) {
                    im.setUserNickName(info.getName());
                    im.setUserHeadImg(info.getAvatar());
                }
                result.add(im);
            }
        }
        return result;
    }

    /**
     * 把群成员转换为联系人
     */
    private List<IMUserBean> teamMembersToBeans(List<TeamMember> ary) {
        List<IMUserBean> result = new ArrayList<>();
        if (null != ary && ary.size() > 0) {
            for (int i = 0; i < ary.size(); i++) {
                IMUserBean im = new IMUserBean();
                im.setUserId(ary.get(i).getAccount());
                // Display name comes from NIMUserNameGetter with an empty fallback; team members
                // get no remark here.
                im.setUserNickName(NIMUserNameGetter.getShowNameBlock(ary.get(i).getAccount(), ""));
                UserInfo uinfo = NIMSDK.getUserService().getUserInfo(ary.get(i).getAccount());
                if (null != uinfo) {
                    im.setUserHeadImg(uinfo.getAvatar());
                }
                result.add(im);
            }
        }
        return result;
    }

    /**
     * Copies account, name and avatar directly from each NimUserInfo; a null or empty input gives
     * an empty list.
     */
    private List<IMUserBean> nimUsersToBeans(List<NimUserInfo> data) {
        List<IMUserBean> result = new ArrayList<>();
        if (null != data && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                IMUserBean im = new IMUserBean();
                im.setUserId(data.get(i).getAccount());
                im.setUserNickName(data.get(i).getName());
                im.setUserHeadImg(data.get(i).getAvatar());
                result.add(im);
            }
        }
        return result;
    }

    @Override
    public void showMembers(List data) {
        // Conversion runs synchronously between the two loading toggles, so the indicator only
        // brackets this call.
        getView().setLoadingVisible(true);
        List<IMUserBean> tempList = new ArrayList<>();
        if (null != data) {
            tempList = teamMembersToBeans(data);
        }
        // In delete mode every member starts checked, and convertToSelectable also drops the
        // logged-in user from the list.
        contacts = convertToSelectable(isGroupMemberDelete(type), tempList);

        if (null == tempList || tempList.isEmpty()) {
            showList(new ArrayList<>());
        } else {
            showList(contacts);
        }
        getView().setLoadingVisible(false);
    }

    @Override
    public void updateUsers(List<? extends IMUserBean> preData) {
        getView().setLoadingVisible(true);
        // Friends are read from the SDK's local friend list; a null result becomes an empty list.
        List<Friend> fs = NIMSDK.getFriendService().getFriends();
        List<IMUserBean> usersS = new ArrayList<>();
        if (null != fs) {
            usersS = friendsToBeans(fs);
        }

        // Only the three group-editing modes wrap items as selectable; in any other mode contacts
        // keeps plain IMUserBean items, which the confirm paths cannot cast.
        if ("type_create_group".equals(type) || "type_group_member_add".equals(type) || "type_group_member_del".equals(type)) {
            contacts = convertToSelectable(isGroupMemberDelete(type), usersS);
        } else {
            contacts = usersS;
        }

        if (null == usersS || usersS.isEmpty()) {
            showList(new ArrayList<>());
        } else {

            // Add mode hides users already in the team (preData). Create mode keeps them but marks
            // them checked and disabled.
            if ("type_group_member_add".equals(type)) {
                contacts = excludeExisting(contacts, preData);
            } else if ("type_create_group".equals(type)) {
                if (null != preData && preData.size() > 0) {
                    contacts = markPreSelected(preData, contacts);
                }
            }
            showList(contacts);
        }

        getView().setLoadingVisible(false);
    }

    /**
     * 添加群成员：排除已经在群里的成员
     */
    private List<? extends IMUserBean> excludeExisting(List<? extends IMUserBean> candidates, List<? extends IMUserBean> preData) {
        // Removes matches in place, so candidates must be a mutable list. Here it is always a fresh
        // list from convertToSelectable. The inner loop stops at the first matching id.
        if ("type_group_member_add".equals(type) && null != preData && preData.size() > 0) {
            // Only reached in add mode with a non-empty preData; otherwise candidates come back
            // unchanged. Null entries on either side are skipped rather than matched.
            Iterator iterator = candidates.iterator();
            while (iterator.hasNext()) {
                IMUserBean user = (IMUserBean) iterator.next();
                for (IMUserBean existing : preData) {
                    if (null != user && null != existing) {
                        if (user.getUserId().equals(existing.getUserId())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return candidates;
    }

    @Override
    public void showUserList(List<? extends IMUserBean> users) {
        // Each user is given a sort letter and the list is sorted, and that sorted list replaces
        // contacts, so later index-based calls refer to this order.
        List<IMUserBean> tempList = new ArrayList<>();
        if (null != users && users.size() > 0) {
            tempList = (List<IMUserBean>) filterUsers(users);
        }
        contacts = tempList;
        getView().showRecentUsers(tempList);
    }

    @Override
    public List<IMUserBean> filterUsers(List<? extends IMUserBean> rawData) {
        List<IMUserBean> users = new ArrayList<>();
        for (int i = 0; i < rawData.size(); i++) {
            IMUserBean c = rawData.get(i);
            c = fillSortLetter(c);
            users.add(c);
        }
        Collections.sort(users, comparator);
        return users;
    }

    /**
     * 按昵称或备注过滤联系人
     */
    @Override
    public void showError(String e) {
        // Filters contacts by keyword even though the method is named showError. Matching is
        // case-insensitive substring on nickname or remark; for example "li" matches the nickname
        // "Alice".
        if (null == contacts || contacts.size() == 0) {
            return;
        }
        // An empty keyword restores the full list and resets filteredContacts, so index-based
        // handlers go back to using contacts.
        if (StringUtils.isEmpty(e)) {
            getView().showSearchResults(contacts);
            filteredContacts = new ArrayList<>();
        } else {
            List<IMUserBean> filter = null;
            List<IMUserBeanExGroupSelect> filterC = null;

            // The class of the first contact decides which of the two result lists is built, so
            // one search keeps either selectable or plain items, never both.
            if (contacts.get(0) instanceof IMUserBeanExGroupSelect) {
                filterC = new ArrayList<>();
            } else {
                filter = new ArrayList<>();
            }
            for (int i = 0; i < contacts.size(); i++) {
                if ((!StringUtils.isEmpty(contacts.get(i).getUserNickName()) && contacts.get(i).getUserNickName().toLowerCase().contains(e.toLowerCase()))
                        || (!StringUtils.isEmpty(contacts.get(i).getUserRemark()) && contacts.get(i).getUserRemark().toLowerCase().contains(e.toLowerCase()))) {
                    if (null != filter) {
                        filter.add(contacts.get(i));
                    } else {
                        filterC.add((IMUserBeanExGroupSelect) contacts.get(i));
                    }
                }
            }
            if (null != filter) {
                filteredContacts = filter;
                getView().showRecentUsers(filter);
            } else {
                filteredContacts = filterC;
                getView().showRecentUsers(filterC);
            }
        }
    }

    @Override
    public void setPageIndex(int i) {
        // Indexes the filtered list while a keyword filter has results; otherwise the full list.
        if (null != filteredContacts && filteredContacts.size() > 0) {
            getView().startChatWith(filteredContacts.get(i).getUserId());
        } else {
            getView().startChatWith(contacts.get(i).getUserId());
        }
    }

    @Override
    public void setSelectedIndex(int i) {
        boolean newState = false;

        // While a selectable filter is active, the tapped filtered item is toggled and the new
        // state is copied to the contact with the same id, so the full list and the count below
        // agree.
        if (null != filteredContacts && filteredContacts.size() > 0 && filteredContacts.get(0) instanceof IMUserBeanExGroupSelect) {
            newState = !((IMUserBeanExGroupSelect) filteredContacts.get(i)).isChecked();
            ((IMUserBeanExGroupSelect) filteredContacts.get(i)).setChecked(newState);
            Iterator iterator = contacts.iterator();
            while (iterator.hasNext()) {
                IMUserBean contact = (IMUserBean) iterator.next();
                if (contact.getUserId().equals(filteredContacts.get(i).getUserId())) {
                    ((IMUserBeanExGroupSelect) contact).setChecked(newState);
                    break;
                }
            }
        } else {
            ((IMUserBeanExGroupSelect) contacts.get(i)).setChecked(!((IMUserBeanExGroupSelect) contacts.get(i)).isChecked());
        }

        // The count is taken over all contacts and not over the filtered view, so hidden checked
        // entries still count.
        int checkedTotal = 0;
        for (int indice = 0; indice < contacts.size(); indice++) {
            if (null != contacts && contacts.size() > 0 && contacts.get(0) instanceof IMUserBeanExGroupSelect) {
                if (((IMUserBeanExGroupSelect) contacts.get(indice)).isChecked()) {
                    checkedTotal++;
                }
            }
        }
        if (checkedTotal == 0) {
            getView().setMuted("确定", false);
        } else {
            // With, say, 3 checked the button reads "确定(3)" and is enabled; with none it reads
            // "确定" and is disabled.
            getView().setMuted(StringUtils.join("确定", "(", String.valueOf(checkedTotal), ")"), true);
        }

        if (null == filteredContacts || filteredContacts.size() <= 0) {
            getView().showRecentUsers(contacts);
        } else {
            getView().showRecentUsers(filteredContacts);
        }
    }

    @Override
    public void showGroupSelect(List<IMUserBeanExGroupSelect> groupMembers) {
        // Refreshes name and avatar from the user service and the remark from the friend alias
        // before computing sort letters. A null or empty list shows nothing and leaves the current
        // view as it is.
        if (null != groupMembers && groupMembers.size() > 0) {
            for (int i = 0; i < groupMembers.size(); i++) {
                IMUserBeanExGroupSelect c = groupMembers.get(i);
                UserInfo info = NIMSDK.getUserService().getUserInfo(c.getUserId());
                if (null != info) {
                    c.setUserNickName(info.getName());
                    c.setUserHeadImg(info.getAvatar());
                }
                Friend friend = NIMSDK.getFriendService().getFriendByAccount(c.getUserId());
                if (null != friend) {
                    c.setUserRemark(friend.getAlias());
                }
                // Checked and disabled flags are saved before fillSortLetter and written back
                // after it.
                boolean isChecked = c.isChecked();
                boolean isDisable = c.isDisable();
                c = (IMUserBeanExGroupSelect) fillSortLetter(c);
                c.setChecked(isChecked);
                c.setDisable(isDisable);
            }
            // Sorts the caller's list in place and shows it directly; contacts is not updated
            // here.
            Collections.sort(groupMembers, comparator);
            showList(groupMembers);
        }
    }

    @Override
    public void onConfirm() {
        // Create mode needs no groupId; the other three modes stop with a toast when it is empty.
        if ("type_create_group".equals(type)) {
            createGroup();
        } else if ("type_group_member_add".equals(type)) {
            if (StringUtils.isEmpty(groupId)) {
                getView().showToast("群组ID为空");
                return;
            }
            addMembersToGroup(groupId);
        } else if ("type_group_member_del".equals(type)) {
            if (StringUtils.isEmpty(groupId)) {
                getView().showToast("群组ID为空");
                return;
            }
            removeGroupMembers(groupId);
        } else if ("type_create_group_video_chat".equals(type)) {
            if (StringUtils.isEmpty(groupId)) {
                getView().showToast("群组ID为空");
                return;
            }
            createVideoChatRoom();
        }
    }

    /**
     * 创建群组
     */
    private void createGroup() {
        List<String> accounts = new ArrayList<>();
        List<IMUserBean> selCont = new ArrayList<>();
        // Gathers checked entries in contacts order; selCont supplies the nicknames for the name
        // extension and accounts supplies the ids sent to the SDK.
        for (int i = 0; i < contacts.size(); i++) {
            IMUserBeanExGroupSelect us = (IMUserBeanExGroupSelect) contacts.get(i);
            if (us.isChecked()) {
                selCont.add(us);
                accounts.add(us.getUserId());
            }
        }

        // A single selection opens a one-to-one chat with that user instead of creating a team.
        if (accounts.size() == 1) {
            getView().startChatWith(accounts.get(0));
            return;
        }

        // The team's Name field comes from a string resource, while the joined member nicknames go
        // into the Extension JSON under "name".
        String groupName = context.getString(R.string.default_group_name);
        String nickName = buildGroupName(selCont);

        // 创建讨论组
        TeamTypeEnum teamType = TeamTypeEnum.Advanced;
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();

        fields.put(TeamFieldEnum.Name, groupName);
        fields.put(TeamFieldEnum.Introduce, "");
        fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        fields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
        fields.put(TeamFieldEnum.TeamUpdateMode, TeamUpdateModeEnum.All);
        fields.put(TeamFieldEnum.TeamExtensionUpdateMode, TeamExtensionUpdateModeEnum.All);
        try {
            JSONObject obj = new JSONObject();
            // If building the JSON fails, the Extension field is left unset and team creation
            // still goes ahead.
            obj.put("name", nickName);
            fields.put(TeamFieldEnum.Extension, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getView().setLoadingVisible(true);
        NIMSDK.getTeamService().createTeam(fields, teamType, "", accounts).setCallback(new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult result) {
                Logger2.log(TAG, "create group succ, groupId:" + result.getTeam().getId());
                getView().setLoadingVisible(false);
                // An empty recent-contact entry is created so the new team appears in the session
                // list before any message is sent.
                NIMSDK.getMsgService().createEmptyRecentContact(result.getTeam().getId(), SessionTypeEnum.Team,
                        0L, System.currentTimeMillis(), true);
                getView().onSessionOpened(SessionTypeEnum.Team, result.getTeam().getId());
                //上报群消息
                String friendId = "";
                // Joins the ids with commas for the analytics event; for example accounts [a, b,
                // c] give "a,b,c".
                for (int i = 0; i < accounts.size(); i++) {
                    if (i == 0) {
                        friendId = accounts.get(i);
                    } else {
                        friendId += "," + accounts.get(i);
                    }
                }
                TraceReporter.reportClickWithParam(PersonListActivity.class, "found group_select friends_determine", "friendId", friendId);
            }

            @Override
            public void onFailed(int code) {
                Logger2.log(TAG, "create group onFailed, groupId:" + code);
                getView().setLoadingVisible(false);
                getView().showToast("创建失败" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                getView().setLoadingVisible(false);
                getView().showToast("创建失败-100");
            }
        });

    }

    /**
     * 创建聊天室
     */
    private void createVideoChatRoom() {
        // Uses withView for the loading and toast updates, but getView on success.
        withView(view -> view.setLoadingVisible(true));
        List<String> account = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (((IMUserBeanExGroupSelect) contacts.get(i)).isChecked()) {
                account.add(contacts.get(i).getUserId());
            }
        }
        // Passes the fixed room name "sitech_chat_room" along with groupId and the checked ids.
        ImManager.createTeamRoom(context, groupId, "sitech_chat_room", account, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                withView(view -> view.setLoadingVisible(false));
                withView(view -> view.showToast("创建失败"));
            }

            @Override
            public void onSuccess(Object successObj) {
                withView(view -> view.setLoadingVisible(false));
                getView().onSessionOpened(null, "");
            }
        });
    }

    @Override
    public int getSelectedCount() {
        // Returns 0 for a null or empty list, and also whenever the first item is not selectable,
        // because the inner check then never counts.
        if (null == contacts || contacts.size() == 0) {
            return 0;
        }
        int totalS = 0;
        for (int i = 0; i < contacts.size(); i++) {
            if (null != contacts && contacts.size() > 0 && contacts.get(0) instanceof IMUserBeanExGroupSelect) {
                if (((IMUserBeanExGroupSelect) contacts.get(i)).isChecked()) {
                    totalS++;
                }
            }
        }
        return totalS;
    }

    /**
     * 移除群成员
     */
    private void removeGroupMembers(String groupId) {
        List<String> account = new ArrayList<>();
        // contacts must hold selectable items, as it does in delete mode. All checked ids are sent
        // in one removeMembers call.
        for (int i = 0; i < contacts.size(); i++) {
            if (((IMUserBeanExGroupSelect) contacts.get(i)).isChecked()) {
                account.add(contacts.get(i).getUserId());
            }
        }

        NIMSDK.getTeamService().removeMembers(groupId, account)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        getView().onSessionOpened(null, "");
                    }

                    @Override
                    public void onFailed(int code) {
                        getView().showToast("删除失败 " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        getView().showToast("删除失败");
                    }
                });
    }

    /**
     * 把contacts转化为可选类型，选中状态由defaultCheck决定
     */
    public List<IMUserBeanExGroupSelect> convertToSelectable(boolean defaultCheck, List<IMUserBean> source) {
        // In delete and video-chat modes, removes the first entry that is null or has the
        // logged-in user's id, then stops. This changes source in place, so source must be
        // mutable.
        if (null != source && source.size() > 0) {
            if ("type_group_member_del".equals(type) || "type_create_group_video_chat".equals(type)) {
                Iterator iterator = source.iterator();
                while (iterator.hasNext()) {
                    IMUserBean user = (IMUserBean) iterator.next();
                    if (null == user || UserInfoStore.getInstance().getUser().getUserId().equals(user.getUserId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            List<IMUserBeanExGroupSelect> result = new ArrayList<>();
            for (int i = 0; i < source.size(); i++) {
                // Each bean is wrapped through convert2Ex with the given default checked state;
                // the order of source is kept.
                result.add(source.get(i).convert2Ex(defaultCheck));
            }
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 根据群成员昵称组成群聊名（最多取前10个）
     */
    private String buildGroupName(List<IMUserBean> selcontacts) {
        // Joins at most the first 10 nicknames with "、"; for example 12 selected members give a
        // name built from the first 10. An empty list gives "".
        int total = selcontacts.size() > 10 ? 10 : selcontacts.size();
        String nickName = "";
        for (int i = 0; i < total; i++) {
            IMUserBean ima = selcontacts.get(i);
            if (i == 0) {
                nickName = ima.getUserNickName();
            } else {
                nickName += "、" + ima.getUserNickName();
            }
        }
        return nickName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
