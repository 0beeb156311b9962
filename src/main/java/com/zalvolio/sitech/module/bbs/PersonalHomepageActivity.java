/*
 * Shows one user's profile: avatar, nickname, brief, follower, fan and like counts, city, post
 * count, a short preview of posts, and a follow or chat button. onCreate reads the target user
 * from the intent extras, builds the views and asks the presenter for the user's stats and first
 * posts. The presenter answers through showUserStats and showUserPosts, which hand the drawing to
 * the UI thread. When a PersonalInfo arrives in the extras, the header and follow state are filled
 * from it at once and needFetchInfo goes to the presenter as false. The userAllNum field holds the
 * follow status that the bottom button, its click handling and the outgoing "attention" broadcast
 * all read, while an EventBus subscriber keeps the previewed posts in step with like, comment and
 * follow changes made elsewhere.
 */
package com.zalvolio.sitech.module.bbs;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.PostListAdapter;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.bean.PersonalInfo;
import com.zalvolio.sitech.model.bean.UserAllNum;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.chat.personinfo.PersonInfoActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.presenter.UserFollowPresenter;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.UserInfoUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.StringUtils;
import app.session.UserInfoStore;

/**
 * Acts as the view side of UserStatsContract: the presenter calls back into showUserStats and
 * showUserPosts, and the View.OnClickListener side routes clicks on the post area, the follow
 * button and the two counts into onClick.
 */
public class PersonalHomepageActivity extends BaseMvpActivity<UserStatsContract.UserStatsPresenter>
        implements UserStatsContract.UserStatsView, View.OnClickListener {
    private AppCompatTextView nicknameText;
    private AppCompatTextView introductionText;
    private AppCompatTextView followerText;
    private AppCompatTextView fansText;
    private AppCompatTextView likeText;
    private AppCompatTextView locationText;
    private AppCompatTextView postCountText;
    private AppCompatTextView followBottomText;
    private RecyclerView postRecyclerView;
    private PostListAdapter postAdapter;

    /**
     * Posts last delivered by showUserPosts, null until then; post clicks index into it by adapter
     * position, and onMessageEvent patches its entries in place before refreshing the adapter.
     */
    private ArrayList<BBSBean> postList;

    /**
     * Id of the shown profile; stays empty if the extras can't be read, and is replaced by the
     * PersonalInfo's id when one is passed.
     */
    private String userId = "";
    private CustomHeadView headView;
    private RelativeLayout taPostLayout;

    /**
     * Fixed at page 1 with three posts, so this screen only ever requests a short first page; the
     * full paged list is in TaPostActivity, opened from the post area.
     */
    private int pageNum = 1;
    private int pageSize = 3;
    /**
     * Rebuilt on every hideLoading call to carry the user id and follow status inside the
     * broadcast event.
     */
    private BBSBean bbsBean = null;
    /**
     * Alpha for the toolbar background and title colours set in initViews; 255 makes both fully
     * opaque.
     */
    private int headerAlpha = 255;

    /**
     * Latest stats for the shown user, either built from PersonalInfo in initViews or stored by
     * showUserStats, which stores null too. While it is null, hideLoading does nothing, and a
     * follow-button click throws inside onClick's try block, which only prints the trace.
     */
    private UserAllNum userAllNum;
    /**
     * Passed to both presenter calls in onCreate; readIntentExtras clears it when a PersonalInfo
     * is present.
     */
    private boolean needFetchInfo = true;
    private RelativeLayout carFriendLayout = null;
    private AppCompatTextView carFriendInfoText;
    private ImageView carLevelImage;
    private PersonalInfo personalInfo;


    /**
     * 给标题栏左侧图标设置颜色滤镜
     */
    private void applyHeaderColorFilter(int alpha) {
        // The int is used as the filter colour, so SRC_ATOP paints that colour over the back
        // icon's visible pixels while keeping the icon's shape.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(alpha, PorterDuff.Mode.SRC_ATOP);
        toolbarHelper.getLeftImage().setColorFilter(filter);
    }

    private void initTitleBar() {
        // title的文本
        toolbarHelper.setTitle(getResources().getString(R.string.personal_homepage_title));
        // 背景色
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);

        // 设置返回的点击事件
        toolbarHelper.setLeftButton(R.drawable.ico_to_left, view -> onBackClick(view));

        // 设置按钮响应
        toolbarHelper.setRightButton(R.drawable.personal_homepage_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the peer info screen for a one-to-one (P2P) session with the shown user.
                PersonInfoActivity.start(
                        PersonalHomepageActivity.this, SessionTypeEnum.P2P, userId);
            }
        });
    }

    private void initViews() {
        taPostLayout = findViewById(R.id.id_rl_ta_post);
        taPostLayout.setOnClickListener(this);
        headView = findViewById(R.id.id_head_view);
        locationText = findViewById(R.id.id_tv_location);
        nicknameText = findViewById(R.id.id_tv_nickname);
        introductionText = findViewById(R.id.id_tv_introduction);
        followerText = findViewById(R.id.id_tv_follower);
        fansText = findViewById(R.id.id_tv_fans);
        likeText = findViewById(R.id.id_tv_like);
        postCountText = findViewById(R.id.id_tv_post_count);
        followBottomText = findViewById(R.id.id_tv_follow_bottom);
        carLevelImage = findViewById(R.id.id_tab_friend_by_car_level);
        carFriendInfoText = findViewById(R.id.id_car_friend_info);
        carFriendLayout = findViewById(R.id.id_car_friend_relativeLayout);
        followBottomText.setOnClickListener(this);
        followerText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        postRecyclerView = findViewById(R.id.id_rv_post);
        // Starts with no data; the posts arrive later through setPostList once the presenter calls
        // showUserPosts.
        postAdapter = new PostListAdapter(this, null);
        postAdapter.setOnItemClickListener(new PostListAdapter.OnPostClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The click is bounced through runOnUiThread before the detail screen is started.
                runOnUiThread(() -> openPostDetail(postion));
            }

            private void openPostDetail(int postion) {
                Bundle bundle = new Bundle();
                bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
                // Reads the postList field by position, so the position must match the list last
                // handed to the adapter; the message id becomes a string by concatenation.
                bundle.putString("message_id", postList.get(postion).getMessageId() + "");

                jumpToActivityWithBundle(PostInfoActivity.class, bundle);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        postRecyclerView.setLayoutManager(llm);
        llm.setOrientation(RecyclerView.VERTICAL);
        postRecyclerView.setAdapter(postAdapter);
        // The colour 81,143,243 at headerAlpha forms the toolbar background; the title is white at
        // the same alpha.
        toolbarHelper.getRoot().setBackgroundColor(Color.argb(headerAlpha, 81, 143, 243));
        toolbarHelper.getTitleView().setTextColor(Color.argb(headerAlpha, 255, 255, 255));
        // With a PersonalInfo from the intent, the header is filled without waiting for the
        // network. A local UserAllNum is also built so that the follow button and the attention
        // broadcast have a status to use.
        if (personalInfo != null) {
            headView.setHeadWithTagText(this, personalInfo.getUserHeadImg(), personalInfo.getUserLevel());
            nicknameText.setText(getDisplayNickname(personalInfo.getUserNickName(), personalInfo.getUserRemark()));
            userAllNum = new UserAllNum();
            // Data is an inner class, so it needs an enclosing UserAllNum instance; a separate
            // fresh instance serves, and the data is then attached to userAllNum.
            UserAllNum.Data data = new UserAllNum().new Data();
            data.setStatus(personalInfo.getStatus());
            data.setUserId(userId);
            data.setUserHeadImg(personalInfo.getUserHeadImg());
            data.setUserNickName(personalInfo.getUserNickName());
            data.setUserRemark(personalInfo.getUserRemark());
            data.setUserLevel(personalInfo.getUserLevel());
            userAllNum.setData(data);
            // hideLoading now finds userAllNum set, so it lays out the follow button and posts the
            // attention event; this runs in onCreate before EventBus registration, so this
            // activity's own subscriber does not receive that event.
            hideLoading();
        }
    }

    private void onBackClick(View view) {
        // 推出页面
        finish();
    }

    /**
     * Needs userAllNum and its data to be non-null; hideLoading checks the first before posting
     * this to the UI thread. On one's own profile, both follow controls are hidden. Otherwise the
     * status picks the label: 2 shows the chat label and the toolbar's right text, 1 shows the
     * followed label, and any other value, 0 included, shows the follow label.
     */
    private void updateFollowButton() {
        if (UserInfoStore.getInstance().getUser().getUserId().equals(userAllNum.getData().getUserId())) {
            toolbarHelper.getRightText().setVisibility(View.GONE);
            followBottomText.setVisibility(View.GONE);
        } else {
            followBottomText.setVisibility(View.VISIBLE);
            // The drawable padding is given in pixels.
            followBottomText.setCompoundDrawablePadding(3);
            toolbarHelper.getRightText().setVisibility(View.GONE);
            if (userAllNum.getData().getStatus() == 2) {
                followBottomText.setText(R.string.follow_each_chat);
                toolbarHelper.getRightText().setVisibility(View.VISIBLE);
            } else if (userAllNum.getData().getStatus() == 1) {
                followBottomText.setText(R.string.text_followed);
            } else {
                followBottomText.setText(R.string.text_follow);
            }
        }
    }

    /**
     * Fills the header from the server stats. Members (memberInfo present) get a head tag combined
     * from member type and level, and, when a club name exists, the car-club row with a badge.
     * Other users get tag 0 and either their brief or an official-certification line built from
     * their industry. It expects a bean with non-null data, which showUserStats checks before
     * posting this.
     */
    private void bindUserInfo(UserAllNum userBean) {
        if (userBean != null && userBean.getData().getMemberInfo() != null) {

            headView.setHeadWithTag(this, userBean.getData().getUserHeadImg(),
                    headView.combineTypeLevel(userBean.getData().getMemberInfo().getMemberType(),
                            userBean.getData().getMemberInfo().getLevel()), userBean.getData().getUserLevel());

            introductionText.setText(userBean.getData().getUserBrief());
            if (userBean.getData().getMemberInfo() != null
                    && !TextUtils.isEmpty(userBean.getData().getMemberInfo().getClubName())) {
                carFriendLayout.setVisibility(View.VISIBLE);
                carFriendInfoText.setText("车友会：" + userBean.getData().getMemberInfo().getClubName());
                // The badge comes from the same combined type and level value as the head tag.
                carLevelImage.setImageResource(UserInfoUtils.buildMemberBadge(
                        headView.combineTypeLevel(userBean.getData().getMemberInfo().getMemberType(),
                                userBean.getData().getMemberInfo().getLevel())).getLevelMarker());
            } else {
                carFriendLayout.setVisibility(View.GONE);
            }
        } else {
            headView.setHeadWithTag(this, userBean.getData().getUserHeadImg(), 0, userBean.getData().getUserLevel());
            // Only a level of exactly "normal" shows the brief here; an empty or any other level
            // gets the certification text.
            if (userBean.getData() != null && !StringUtils.isEmpty(userBean.getData().getUserLevel())
                    && "normal".equals(userBean.getData().getUserLevel())) {
                introductionText.setText(userBean.getData().getUserBrief());
            } else {
                Log.e("FUCK", "FUCKING USERINDUSTRY:" + userBean.getData().getUserIndustry());
                introductionText.setText("官方认证：" + userBean.getData().getUserIndustry());
            }
        }
        // A remark takes precedence over the nickname; see getDisplayNickname.
        nicknameText.setText(getDisplayNickname(userBean.getData().getUserNickName(), userBean.getData().getUserRemark()));

        followerText.setText(userBean.getData().getFollowerNum());
        fansText.setText(userBean.getData().getFansNum());
        likeText.setText(userBean.getData().getLikesNum());

        // An empty city falls back to the unknown placeholder.
        String location = !StringUtils.isEmpty(userBean.getData().getUserRegionCity()) ?
                userBean.getData().getUserRegionCity() : "未知";
        locationText.setText(location);
        postCountText.setText(userBean.getData().getMessageNum() + "条帖子");

        // Ends by refreshing the follow button and broadcasting the follow status from the newly
        // stored userAllNum.
        hideLoading();
    }

    /**
     * Replaces the adapter's contents; showUserPosts calls this through runOnUiThread.
     */
    private void setPostList(ArrayList<BBSBean> beans) {
        postAdapter.setPosts(beans);
    }

    /**
     * 从intent中取出所有相关标示用于寻找目标
     */
    private void readIntentExtras() {
        // With no extras, getExtras returns null and the next call throws; the catch then leaves
        // userId empty and needFetchInfo true. A serialized PersonalInfo overrides any userId
        // extra and marks the info as already known.
        try {
            final Bundle bundle = getIntent().getExtras();
            userId = bundle.getString("userId");
            personalInfo = (PersonalInfo) bundle.getSerializable("personalInfo");
            if (personalInfo != null) {
                userId = personalInfo.getUserId();
                needFetchInfo = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        // There is nothing to show or broadcast until some stats exist.
        if (userAllNum == null) {
            return;
        }
        runOnUiThread(() -> updateFollowButton());
        // The attention event carries this user's id and follow status, so that a subscribed list,
        // this activity's onMessageEvent included, can update the follow flags on that user's
        // posts.
        BBSMessageEvent event = new BBSMessageEvent();
        bbsBean = new BBSBean();
        bbsBean.setUserId(userId);
        bbsBean.setIsFollow(userAllNum.getData().getStatus());
        event.setBbsBean(bbsBean);
        event.setType("attention");
        EventBus.getDefault().post(event);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        super.setLoadingVisible(visible);
    }

    @Override
    protected UserStatsContract.UserStatsPresenter createPresenter() {
        return new UserFollowPresenter();
    }

    @Override
    public void navigateTo(Class activity) {

    }

    @Override
    public void showUserPosts(ArrayList<BBSBean> posts) {
        // The field is assigned on the calling thread; when that is not the UI thread, it can
        // change before the queued adapter update runs.
        runOnUiThread(() -> setPostList(posts));
        postList = posts;
    }

    @Override
    public void showUserStats(UserAllNum user) {
        // The value is stored before the null check, so a null response clears userAllNum and
        // later hideLoading calls do nothing.
        userAllNum = user;
        if (user == null || userAllNum.getData() == null) {
            return;
        }
        List<IMUserBean> list = new ArrayList<>();
        IMUserBean imUserBean = new IMUserBean();
        imUserBean.setUserId(userAllNum.getData().getUserId());
        imUserBean.setUserNickName(userAllNum.getData().getUserNickName());
        imUserBean.setUserHeadImg(userAllNum.getData().getUserHeadImg());
        imUserBean.setUserBrief(userAllNum.getData().getUserBrief());
        imUserBean.setUserLevel(userAllNum.getData().getUserLevel());
        imUserBean.setStatus(userAllNum.getData().getStatus());
        imUserBean.setUserRemark(userAllNum.getData().getUserRemark());
        list.add(imUserBean);
        // Binds on the UI thread; bindUserInfo then ends with hideLoading.
        runOnUiThread(() -> bindUserInfo(user));
    }

    /**
     * Picks the name to show. A non-empty remark comes first. If there is none and the profile
     * belongs to the user held by UserInfoStore, that user's stored nickname is used when
     * non-empty; otherwise the server nickname is used. For example, an empty remark on one's own
     * profile with stored nickname "A" gives "A".
     */
    public String getDisplayNickname(String userNickName, String userRemark) {
        if (!StringUtils.isEmpty(userRemark)) {
            return userRemark;
        }
        if (UserInfoStore.getInstance().getUser().getUserId().equals(userId) &&
                !StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getNickName())) {
            return UserInfoStore.getInstance().getUser().getNickName();
        }
        return userNickName;
    }

    @Override
    public void showToast5(String message) {
        super.showToast5(message);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The post area opens the paged list of this user's posts.
            case R.id.id_rl_ta_post:
                Bundle postBundle = new Bundle();
                postBundle.putString("userId", userId);
                jumpToActivityWithBundle(TaPostActivity.class, postBundle);
                break;
            case R.id.id_tv_follow_bottom:
                try {
                    // Status 0 calls openFans and status 2 opens a P2P chat; every other status, 1
                    // included, calls openFollowers. The try block catches the failure when
                    // userAllNum is still null.
                    switch (userAllNum.getData().getStatus()) {
                        // 未关注
                        case 0:
                            presenter.openFans(this, userAllNum.getData());
                            break;
                        // 互相关注
                        case 2:
                            ChatActivity.start(this, SessionTypeEnum.P2P, userId);
                            break;
                        default:
                            presenter.openFollowers(this, userAllNum.getData());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_tv_follower:
                Bundle bundle = new Bundle();
                // The follower and fan counts open the same screen, differing only in the type
                // extra.
                bundle.putString("type", "type_person_list_follow");
                bundle.putString("userId", userId);
                jumpToActivityWithBundle(FollowOrFansActivity.class, bundle);
                break;
            case R.id.id_tv_fans:
                Bundle bundle2 = new Bundle();
                bundle2.putString("type", "type_person_list_fans");
                bundle2.putString("userId", userId);
                jumpToActivityWithBundle(FollowOrFansActivity.class, bundle2);
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_homepage);
        // Extras must be read first: initViews reads personalInfo, and the presenter calls use
        // userId and needFetchInfo.
        readIntentExtras();
        StatusBarUtils.initStatusBar(this);
        initTitleBar();
        initViews();
        // Both requests get the same needFetchInfo flag; their results come back through
        // showUserStats and showUserPosts.
        presenter.updateFollow(userId, needFetchInfo);
        presenter.loadUserPosts(userId, pageNum, pageSize, needFetchInfo);
        // Registration comes last, after initViews may already have posted an attention event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent d) {
        // Like and comment events update the first post whose message id matches, copying the like
        // count, like flag and comment count. Attention events set the follow flag on every post
        // by that user. Both branches read postList, which is null until showUserPosts has run.
        if ("islike".equals(d.getType()) || "comment".equals(d.getType())) {
            for (int i = 0; i < postList.size(); i++) {
                if (postList.get(i).getMessageId() == d.getBbsBean().getMessageId()) {
                    postList.get(i).setLikesNumStr(d.getBbsBean().getLikesNumStr());
                    postList.get(i).setLike(d.getBbsBean().isLike());
                    postList.get(i).setCommentNumStr(d.getBbsBean().getCommentNumStr());
                    break;
                }
            }
            postAdapter.notifyDataSetChanged();
        } else if ("attention".equals(d.getType())) {
            for (int i = 0; i < postList.size(); i++) {
                if (postList.get(i).getUserId().equals(d.getBbsBean().getUserId())) {
                    postList.get(i).setIsFollow(d.getBbsBean().getIsFollow());
                }
            }
            postAdapter.notifyDataSetChanged();
        }
    }
}
