/*
 * Defines the contract for a group member screen. GroupMemberPresenter extends BaseView and holds
 * string type constants for adding or removing group members, creating a group and friends. It
 * also has calls to load members, toggle or remove one member by user id, open a session and
 * accept a loaded list. GroupMemberView is bound to that presenter through PresenterView and shows
 * followers, the page index and toasts, and GroupMemberDetailView adds the member count and the
 * selected members.
 */
package com.zalvolio.sitech.module.bbs;

import mvp.BaseView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.model.bean.FriendData;
import com.zalvolio.sitech.model.bean.GetFollowerByGroup;
import com.zalvolio.sitech.model.bean.IMUserBeanExGroupSelect;
import com.zalvolio.sitech.presenter.PresenterView;

import java.util.List;

public class GroupMemberContract {

    public interface GroupMemberPresenter extends BaseView {
        //表示加载所有推荐好友
        String TYPE_GROUP_MEMBER_ADD = "type_group_member_add";
        String TYPE_GROUP_MEMBER_DEL = "type_group_member_del";
        //表示创建群
        String TYPE_CREATE_GROUP = "type_create_group";
        String TYPE_FRIEND = "type_friend";

        //加载群成员，或加载推荐好友
        void loadGroupMembers();

        //点击某个成员
        void updateMemberState(String userId, boolean currentStatus);

        void removeMember(String userId);

        void openSession(SessionTypeEnum type, String groupId);

        /**
         * Receives a finished load; the element type only has to extend UserInfo.
         */
        void onMembersLoaded(List<? extends GetFollowerByGroup.UserInfo> userList);

    }

    public interface GroupMemberView extends PresenterView<GroupMemberPresenter> {
        //显示关注列表
        void showFollowers(String status, List<GetFollowerByGroup.UserInfo> userList, FriendData friendData);

        //隐藏加载进度条
        public void hideLoading();

        /**
         * 设置已加载页数
         *
         * @param size
         */
        public void setPageIndex(int size);

        /**
         * 解析推荐好友成员列表
         *
         * @param userList
         */
        List<GetFollowerByGroup.UserInfo> parseUserList(GetFollowerByGroup.Data userList);

        void showToast(String message);

    }


    public interface GroupMemberDetailView extends GroupMemberView {
        //显示成员统计数目
        void showMemberCount(int size);

        /**
         * 显示选中的成员，界面上显示
         *
         * @param userInfos
         */
        void showSelectedMembers(List<IMUserBeanExGroupSelect> userInfos);
    }
}
