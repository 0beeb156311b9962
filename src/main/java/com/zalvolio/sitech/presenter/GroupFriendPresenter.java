/*
 * Loads the user's followers grouped by initial letter, flattens them into one list and hands that
 * list to the view. hideLoading starts the request. Its callback copies the "#" group under
 * "none", parses the JSON with Gson, then passes the result through parseUserList and showFriends.
 * parseUserList calls showFollowers once per letter to tag and append each group. The flattened
 * list is kept in userList, where showToast filters it by nickname and setPageIndex looks members
 * up by position. toSelectList separately turns a member list into selectable entries with the
 * current user removed.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;

import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.FriendData;
import com.zalvolio.sitech.model.bean.GetFollowerByGroup;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.bean.IMUserBeanExGroupSelect;
import com.zalvolio.sitech.module.bbs.GroupMemberContract;

import friend.FriendRepository;
import pinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;

public class GroupFriendPresenter extends BasePresenter<GroupMemberContract.GroupMemberPresenter>
        implements GroupMemberContract.GroupMemberView, GroupMemberContract.GroupMemberDetailView {

    private static final String TAG = "w1";

    private PinyinHelper friendModel;

    /**
     * Set from the constructor and reset to an empty string in onDestroy.
     */
    private String type = "";

    /**
     * The last list passed to showFriends, and the source for showToast and setPageIndex. It is
     * null before the first load and after onDestroy, and can also be null when parseUserList
     * found no users.
     */
    private List<? extends GetFollowerByGroup.UserInfo> userList;

    /**
     * Read and written only through getGroupId and setGroupId; it starts empty.
     */
    private String groupId = "";

    private Context context;

    private FriendRepository repository;

    public GroupFriendPresenter(Context context, String type) {
        this.type = type;
        this.context = context;
        this.repository = new FriendRepository();

    }

    private boolean isValidType(String type) {
        return false;
    }


    private void resetGroup(String groupId) {

    }

    private void initListeners() {

    }

    @Override
    public void onDestroy() {
        // Clearing userList makes any later showToast call a no-op, because showToast checks for
        // null first.
        super.onDestroy();
        type = "";
        userList = null;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * Does nothing when the letter is empty or the group is null. Otherwise it stamps every user
     * with the letter and appends them to friendData's list, so call order decides the order of
     * the combined list. friendData must be non-null whenever the group is non-null.
     */
    @Override
    public void showFollowers(String sort, List<GetFollowerByGroup.UserInfo> userList, FriendData friendData) {
        if (!StringUtils.isEmpty(sort)) {
            if (null != userList) {
                for (int i = 0; i < userList.size(); i++) {
                    userList.get(i).setSortLetters(sort);
                }
                // The list is created only when the first non-null group arrives, so it stays null
                // if every group was null.
                if (friendData.getUserList() == null) {
                    friendData.setUserList(new ArrayList<>());
                }
                friendData.getUserList().addAll(userList);
            }
        }
    }

    @Override
    public void showSelectedMembers(List<IMUserBeanExGroupSelect> userList) {

    }

    /**
     * With an empty key the whole stored list is shown. Otherwise only users whose nickname
     * contains the key are shown, and String.contains is case-sensitive: the key "an" keeps "Dana"
     * but not "ANNA". If nothing is stored yet, the view is not updated at all.
     */
    @Override
    public void showToast(String searchKey) {
        if (userList != null && userList.size() != 0) {
            if (StringUtils.isEmpty(searchKey)) {
                getView().onMembersLoaded(userList);
            } else {
                List<GetFollowerByGroup.UserInfo> dataList = new ArrayList<>();
                for (int i = 0; i < userList.size(); i++) {
                    // Users without a nickname are skipped, so contains is never called on null.
                    if (StringUtils.isEmpty(userList.get(i).getUserNickName())) {
                        continue;
                    }
                    if (userList.get(i).getUserNickName().contains(searchKey)) {
                        dataList.add(userList.get(i));
                    }
                }
                getView().onMembersLoaded(dataList);
            }
        }
    }


    private void loadGroup(String groupId) {
    }

    /**
     * Lists that are null or hold one entry or fewer give an empty result. The caller's list is
     * changed in place: at most one entry is dropped before conversion. For example, [me, A, B]
     * becomes [A, B], each converted with convert2Ex(isSelect).
     */
    public List<IMUserBeanExGroupSelect> toSelectList(boolean isSelect, List<IMUserBean> userList) {
        if (userList == null || userList.size() <= 1) {
            return new ArrayList<>();
        }
        // drop the first null entry or the current user
        Iterator<IMUserBean> iterator = userList.iterator();
        while (iterator.hasNext()) {
            IMUserBean conversationMember = iterator.next();
            // The null test comes first so getUserId is never called on a null member. The stored
            // current user must be present.
            if (conversationMember == null || UserInfoStore.getInstance().getUser().getUserId().equals(conversationMember.getUserId())) {
                iterator.remove();
                // Removing through the iterator avoids a ConcurrentModificationException. The
                // break stops after the first match, so later nulls or duplicates stay in the
                // list.
                break;
            }
        }
        List<IMUserBeanExGroupSelect> iMUserBeanExGroupSelectList = new ArrayList<>();
        for (int i = 0; i < userList.size(); i++) {
            iMUserBeanExGroupSelectList.add(userList.get(i).convert2Ex(isSelect));
        }
        return iMUserBeanExGroupSelectList;
    }

    public String getGroupId() {
        return this.groupId;
    }

    /**
     * The reference is stored as given and pushed to the view unchanged, even when it is null.
     */
    public void showFriends(List<? extends GetFollowerByGroup.UserInfo> userList) {
        this.userList = userList;
        getView().onMembersLoaded(userList);
    }

    /**
     * i is an index into the stored list, so a list must be loaded and 0 <= i < size. The view
     * removes the member by that user's id.
     */
    @Override
    public void setPageIndex(int i) {
        getView().removeMember(userList.get(i).getUserId());
    }

    @Override
    public void showMemberCount(int memberCount) {

    }

    public void setGroupId(String groupid) {
        this.groupId = groupid;
    }

    /**
     * Groups are taken in the order A to Z and then "#". For example, A=[u1], C=[u2, u3] with all
     * others null gives [u1 tagged "A", u2 "C", u3 "C"]. The result is null when data is null or
     * every group is null.
     */
    @Override
    public List<GetFollowerByGroup.UserInfo> parseUserList(GetFollowerByGroup.Data data) {
        if (data == null) {
            return null;
        }
        FriendData friendData = new FriendData();

        showFollowers("A", data.getA(), friendData);
        showFollowers("B", data.getB(), friendData);
        showFollowers("C", data.getC(), friendData);
        showFollowers("D", data.getD(), friendData);
        showFollowers("E", data.getE(), friendData);
        showFollowers("F", data.getF(), friendData);
        showFollowers("G", data.getG(), friendData);
        showFollowers("H", data.getH(), friendData);
        showFollowers("I", data.getI(), friendData);
        showFollowers("J", data.getJ(), friendData);
        showFollowers("K", data.getK(), friendData);
        showFollowers("L", data.getL(), friendData);
        showFollowers("M", data.getM(), friendData);
        showFollowers("N", data.getN(), friendData);
        showFollowers("O", data.getO(), friendData);
        showFollowers("P", data.getP(), friendData);
        showFollowers("Q", data.getQ(), friendData);
        showFollowers("R", data.getR(), friendData);
        showFollowers("S", data.getS(), friendData);
        showFollowers("T", data.getT(), friendData);
        showFollowers("U", data.getU(), friendData);
        showFollowers("V", data.getV(), friendData);
        showFollowers("W", data.getW(), friendData);
        showFollowers("X", data.getX(), friendData);
        showFollowers("Y", data.getY(), friendData);
        showFollowers("Z", data.getZ(), friendData);
        showFollowers("#", data.getNone(), friendData);
        return friendData.getUserList();
    }

    /**
     * Shows the spinner and requests the follower groups.
     */
    @Override
    public void hideLoading() {
        getView().setLoadingVisible(true);
        ForumApi.getFollowerGroups(new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                // On failure, a network error toast is shown and the spinner is hidden.
                getView().showToast5(context.getString(R.string.network_error3));
                getView().setLoadingVisible(false);
            }

            @Override
            public void onSuccess(Object t) {
                if (t instanceof HttpResult) {
                    HttpResult okResponse = (HttpResult) t;
                    // For a non-200 code, the toast shows the response's "message" field. The
                    // spinner is hidden at the end of onSuccess.
                    if (okResponse.getCode() != 200) {
                        String errorMsg = ((HttpResult) t).optString("message");
                        getView().showToast5(errorMsg);

                    } else {
                        getView().setLoadingVisible(false);

                        if (!(t instanceof HttpResult)) {
                            return;
                        }
                        try {
                            JSONObject json = ((HttpResult) t).getResponseJson();
                            // When "data" is missing, null or empty, the view is told to load
                            // group members instead. The spinner is hidden here because the return
                            // skips the final hide.
                            if (!(json.has("data") && json.optJSONObject("data") != null && json.optJSONObject("data").length() != 0)) {
                                getView().setLoadingVisible(false);
                                getView().loadGroupMembers();
                                return;
                            }
                            // copy the "#" group to "none" so it is read by Data.getNone()
                            if (json.has("data") && json.getJSONObject("data").has("#")) {
                                // getJSONArray throws a JSONException when "#" is not an array,
                                // and control then goes to the catch.
                                JSONArray data = json.getJSONObject("data").getJSONArray("#");
                                if (data != null) {
                                    json.getJSONObject("data").put("none", data);
                                    ((HttpResult) t).setResponseJson(json);
                                } else {
                                    Logger2.error(TAG, "parse \"#\" data error");
                                }
                            }
                        } catch (JSONException e) {
                            onFailure(e);
                            e.printStackTrace();
                        }

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // The anonymous TypeToken subclass keeps the generic type
                        // XTHttpResponse<GetFollowerByGroup.Data> at runtime, so Gson can build
                        // the nested Data. The JSON read here includes the "none" copy made above.
                        XTHttpResponse<GetFollowerByGroup.Data> response = gson.fromJson(okResponse.getResponseJson().toString(), new TypeToken<XTHttpResponse<GetFollowerByGroup.Data>>() {
                        }.getType());
                        if (response != null) {
                            GetFollowerByGroup.Data data = response.getData();
                            showFriends(parseUserList(data));

                        } else {
                            // A null parse result is handled as a network failure.
                            onFailure(null);
                        }
                    }
                }
                // Reached on every path that did not return early, including results that are not
                // an HttpResult.
                getView().setLoadingVisible(false);

            }
        });
    }
}
