/*
 * Shows the detail screen for one club event and keeps it current. onCreate reads an event id and
 * an ActUserInfo from the launching Intent and passes them to the presenter's joinAct. The
 * presenter then calls back the View2 methods below, and each one fills one section of the page
 * from the same BBSActBean. Clicks either open other screens with ids taken from that bean, or go
 * to the presenter for sharing and following. Two EventBus subscribers reload the bean, or patch
 * presenter.getActBean() in place and re-run the matching show method. The MapView and the
 * EventBus registration are tied to onCreate and onDestroy.
 */
package com.zalvolio.sitech.module.bbs.act.actdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.model.bean.act.actbean.ActBeanOperator;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bbs.NewPublish;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.module.bbs.act.actdetail.view.ActContentLayout;
import com.zalvolio.sitech.module.bbs.act.actdetail.view.ActRollPicLayout;
import com.zalvolio.sitech.module.bbs.act.actdetail.view.ActSignView;
import com.zalvolio.sitech.module.bbs.act.actdetail.view.ActSunAdapter;
import com.zalvolio.sitech.module.bbs.act.sign.ActSignActivity;
import com.zalvolio.sitech.module.bbs.act.signlist.ActSignListActivity;
import com.zalvolio.sitech.module.bbs.act.sunlist.SunListActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.TimeUtils;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import common.ResultCallback;
import common.StringUtils;

/**
 * Each View2 callback receives the whole bean and fills one section, and the method name does not
 * always say which section. Read the body before moving a call. Click listeners are bound in these
 * callbacks, so they capture the bean passed on the latest render.
 */
public class BBSActActivity extends BaseMvpActivity<ActDetailContract.Presenter> implements ActDetailContract.View2 {
    /**
     * All view fields are assigned in findViews. onCreate runs findViews before joinAct, so they
     * are set before any presenter callback writes to them.
     */
    private ActRollPicLayout rollPicLayout;
    private View topView;
    private FrameLayout infoCard;
    private TextView titleText;
    private TextView startTimeText;
    private TextView addressText;
    private TextView averageText;
    private CustomHeadView originatorAvatar;
    private TextView originatorNameText;
    private AppCompatImageView vehicleIcon;
    private TextView createTimeText;
    private TextView followText;
    private TextView messageTitleText;
    private TextView likesNumText;
    private TextView askText;
    private ActContentLayout contentLayout;
    private TextView phoneText;
    private TextView organizerText;
    private LinearLayout organizerLayout;
    private ActSignView signListView;
    private RelativeLayout askLayout;
    private RelativeLayout addressLayout;
    private TextView addressTitleText;
    private MapView mapView;
    private TextView navigationText;
    private LinearLayout navigationLayout;
    private TextView sunText;
    private LinearLayout sunLayout;
    private RecyclerView sunRecyclerView;
    private TextView remindTipsText;
    private TextView remindDayText;
    private TextView remindHourText;
    private TextView remindMinuteText;
    private TextView remindSecondText;
    private TextView statusText;
    private TextView statusWithTimerText;
    private LinearLayout remindLayout;


    /**
     * Read from the "activityId" extra, and 0 when the extra is absent. The sign, cancel and
     * refresh events are compared against this value to decide whether to reload.
     */
    private int activityId;
    /**
     * Passed unchanged to every joinAct call, both on create and on each event-driven reload.
     */
    private ActUserInfo userInfo;
    /**
     * Guards bindSignList so the sign list is bound only once per showSignedUsers call.
     */
    private boolean signed = false;

    /**
     * Stays null until showFollowState runs. The like and attention branches of the
     * BBSMessageEvent subscriber call setItems and notifyDataSetChanged on it.
     */
    private ActSunAdapter relatedAdapter;

    /**
     * 绑定签名列表,只执行一次
     */
    private void bindSignList(BBSActBean actBean){
        // signed is reset by showSignedUsers, so each reload of the bean, for example after a
        // sign or cancel event, rebinds the list once.
        if(!signed){
            // Runs from the global layout callback that showSignedUsers registers, so signListView
            // has already been laid out when it receives the user list and the total count.
            signListView.setSignList(actBean.getSignUserInfo(), actBean.getSignNum());
            signed = true;
        }
    }

    /**
     * Opens the photo-sharing list for this event by activity id. The clicked view is not used.
     */
    private void openSunList(BBSActBean actBean, View view) {
        SunListActivity.start(this, actBean.getActivityId());
    }

    private void bindNavigation(BBSActBean actBean) {
        // Coordinates are parsed when the user taps, not here. showDescription binds this only
        // after checking that both coordinate strings are non-empty.
        navigationLayout.setOnClickListener(v -> navigateTo(actBean, v));
    }

    /**
     * The extra keys "activityId" and "userInfo" must match those read in onCreate. userInfo is
     * read back with getSerializableExtra and cast, so it has to travel as a Serializable.
     */
    public static void start(BaseActivity activity, int activityId, ActUserInfo userInfo) {
        Intent intent = new Intent(activity, BBSActActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("userInfo", userInfo);
        activity.startActivity(intent);
    }

    /**
     * 让地图上的图标始终处于中间
     */
    private void bindCameraChange(final AMap map, BBSActBean actBean) {
        // Pins the map to the event's location. On every camera change, the camera is moved back
        // to the event coordinates at the new zoom, with bearing and tilt reset to 0. Example: a
        // pinch to zoom 16 that drifts off-center ends up centered on the event at zoom 16.
        AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(actBean.getActivityLatitude()), Double.parseDouble(actBean.getActivityLongitude())), cameraPosition.zoom, 0, 0));
                map.moveCamera(cameraUpdate);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

            }
        };
        map.setOnCameraChangeListener(onCameraChangeListener);
    }

    private void toggleLike(final BBSBean bbsBean, final View likeView) {
        // The message id is sent as a string, together with the current like flag, so the server
        // learns whether this is a like or an unlike.
        ForumApi.addOrCancelLike(String.valueOf(bbsBean.getMessageId()), bbsBean.isLike(), new ResultCallback() {

            private void handleLikeResult(Object result, BBSBean bbsBean, View likeView) {
                // Only an HttpResult with code 200 changes anything. The count string must parse
                // as an integer. Example: "12" while not liked becomes "13" and liked, and "12"
                // while liked becomes "11" and unliked.
                if (result instanceof HttpResult && ((HttpResult) result).getCode() == 200) {
                    int likeNum = Integer.valueOf(bbsBean.getLikesNumStr());
                    if (!bbsBean.isLike()) {
                        bbsBean.setLikesNumStr(String.valueOf(likeNum + 1));
                        bbsBean.setLike(true);
                    } else {
                        bbsBean.setLikesNumStr(String.valueOf(likeNum - 1));
                        bbsBean.setLike(false);
                    }
                    if (bbsBean.isLike()) {
                        // Checked after the toggle, so the animation plays only when the message
                        // has just become liked.
                        AnimationUtils2.playLikeAnimation(BBSActActivity.this, likeView);
                    }
                    BBSMessageEvent bbsMessageEvent = new BBSMessageEvent();
                    bbsMessageEvent.setBbsBean(bbsBean);
                    bbsMessageEvent.setType("islike");
                    // This activity also receives the "islike" event through its own subscriber.
                    // That subscriber writes the bean back and re-runs showLocation, which is how
                    // likesNumText shows the new count and selection.
                    EventBus.getDefault().post(bbsMessageEvent);
                }
            }

            @Override
            public void onSuccess(final Object result) {
                // The handler changes the bean, starts an animation and posts an event, so it runs
                // on the UI thread.
                runOnUiThread(() -> handleLikeResult(result, bbsBean, likeView));
            }
        });
    }

    /**
     * toolbarHelper comes from the base class. The right icon is made visible here, and tapping it
     * shares through the presenter.
     */
    private void initTitleBar() {

        toolbarHelper.setTitle("活动详情");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftClickListener(this::onBackClick);

        toolbarHelper.getRightImage().setVisibility(View.VISIBLE);
        toolbarHelper.setRightIcon(R.drawable.post_info_more);
        toolbarHelper.setRightClickListener(this::onShareClick);
    }

    private void findViews() {
        // Every id must exist in activity_bbs_act, which onCreate inflates just before this call.
        rollPicLayout = findViewById(R.id.layout_act_roll_pic);
        topView = findViewById(R.id.view_act_detail_top);
        infoCard = findViewById(R.id.layout_act_detail_info_card);
        titleText = findViewById(R.id.tv_act_detail_title);
        startTimeText = findViewById(R.id.tv_act_detail_start_time);
        addressText = findViewById(R.id.tv_act_detail_address);
        averageText = findViewById(R.id.tv_act_detail_average);
        originatorAvatar = findViewById(R.id.chv_act_detail_originator_avatar);
        originatorNameText = findViewById(R.id.tv_act_detail_originator_name);
        vehicleIcon = findViewById(R.id.iv_act_detail_originator_dev1);
        createTimeText = findViewById(R.id.tv_act_detail_create_time);
        followText = findViewById(R.id.tv_act_detail_follow);
        messageTitleText = findViewById(R.id.tv_act_detail_message_title);
        likesNumText = findViewById(R.id.tv_act_detail_likes_num);
        askText = findViewById(R.id.tv_act_detail_ask);
        contentLayout = findViewById(R.id.layout_act_detail_content);
        phoneText = findViewById(R.id.tv_act_detail_phone);
        organizerText = findViewById(R.id.tv_act_detail_organizer);
        organizerLayout = findViewById(R.id.layout_act_detail_organizer);
        signListView = findViewById(R.id.layout_act_detail_sign_list);
        askLayout = findViewById(R.id.layout_act_detail_ask);
        addressLayout = findViewById(R.id.layout_act_detail_address);
        addressTitleText = findViewById(R.id.tv_act_detail_address_title);
        mapView = findViewById(R.id.mv_act_detail_address);
        navigationText = findViewById(R.id.tv_act_detail_navigation);
        navigationLayout = findViewById(R.id.layout_act_detail_navigation);
        sunText = findViewById(R.id.tv_act_detail_sun);
        sunLayout = findViewById(R.id.layout_act_detail_sun);
        sunRecyclerView = findViewById(R.id.rv_act_detail_sun);
        remindTipsText = findViewById(R.id.tv_act_detail_remaind_tips);
        remindDayText = findViewById(R.id.tv_act_detail_remaind_day);
        remindHourText = findViewById(R.id.tv_act_detail_remaind_hour);
        remindMinuteText = findViewById(R.id.tv_act_detail_remaind_minute);
        remindSecondText = findViewById(R.id.tv_act_detail_remaind_second);
        statusText = findViewById(R.id.tv_act_detail_status);
        statusWithTimerText = findViewById(R.id.tv_act_detail_status_with_timer);
        remindLayout = findViewById(R.id.layout_act_detail_remaind);
    }

    /*****************event handler*****************/
    private void onBackClick(View v) {
        finish();
    }

    private void onShareClick(View v) {
        // Sharing is left entirely to the presenter.
        presenter.share();
    }

    /**
     * 状态点击事件
     */
    private void onStatusClick(BBSActBean actBean, View v) {
        // Only statuses 1 and 5 do anything. Status 1 opens the sign-up screen with the bean.
        // Status 5 passes the bean as a Serializable under "actBean" to NewPublish. Any other
        // status makes the tap a no-op.
        switch (ActBeanOperator.getActStatus(actBean)) {
            case 1://报名
                ActSignActivity.start(this, actBean);
                break;
            case 5://晒图
                Bundle b = new Bundle();
                b.putSerializable("actBean", actBean);
                jumpToActivityWithBundle(NewPublish.class, b);
                break;
        }
    }

    /**
     * 参与点击事件
     */
    private void onJoinClick(BBSActBean actBean, View v) {
        // Builds the same bundle as onInquiryClick: the post view URL plus the activity message
        // id, turned into a string by concatenation.
        Bundle bundle = new Bundle();
        bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
        bundle.putString("message_id", actBean.getActivityMessageId() + "");
        jumpToActivityWithBundle(PostInfoActivity.class, bundle);
    }

    /**
     * 导航
     */
    private void navigateTo(BBSActBean actBean, View v) {
        // Double.parseDouble throws on an empty string. This path is reachable only after
        // showDescription has checked both coordinates and bound navigation.
        MapUtils.showMapChooser(BBSActActivity.this, "确认前往导航APP？", Double.parseDouble(actBean.getActivityLatitude()), Double.parseDouble(actBean.getActivityLongitude()));
    }

    /**
     * 咨询
     */
    private void onInquiryClick(BBSActBean actBean, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
        bundle.putString("message_id", actBean.getActivityMessageId() + "");
        jumpToActivityWithBundle(PostInfoActivity.class, bundle);
    }

    /**
     * 发起人内容喜欢事件
     */
    private void onLikeClick(BBSActBean actBean, View v) {
        // The activity's own message is toggled, and likesNumText is the view that plays the like
        // animation.
        toggleLike(actBean.getActivityMessageInfo(), this.likesNumText);
    }

    /**
     * 打开发起人主页
     */
    private void openHomepage(BBSActBean actBean, View v) {
        // Same bundle as openOriginatorHomepage: the message author's userId under "userId".
        Bundle bundle = new Bundle();
        bundle.putString("userId", actBean.getActivityMessageInfo().getUserId());
        jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
    }

    /**
     * 关注
     */
    private void follow(BBSBean bbsBean, View v) {
        // Only asks the presenter to follow. The button itself changes when showTags runs again,
        // which the "attention" event branch below does.
        presenter.followUser(bbsBean);
    }

    /**
     * 打开活动发起人主页
     */
    private void openOriginatorHomepage(BBSActBean actBean, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", actBean.getActivityMessageInfo().getUserId());
        jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
    }

    /**
     * 打开报名列表
     */
    private void openSignList(BBSActBean actBean, View v) {
        ActSignListActivity.start(this, actBean.getActivityId());
    }

    /**
     * 展示发起人头像
     */
    @Override
    public void showTitle(BBSActBean actBean) {
        // 用户头像
        if(actBean != null && actBean.getUserInfo()!=null && actBean.getUserInfo().getMemberInfo()!=null){
            // The avatar tag combines member type and level only when userInfo and its memberInfo
            // are present. Otherwise the tag is 0. The image and user level always come from
            // activityMessageInfo.
            originatorAvatar.setHeadWithTag(this, actBean.getActivityMessageInfo().getUserHeadImg(), originatorAvatar.combineTypeLevel(actBean.getUserInfo().getMemberInfo().getMemberType(), actBean.getUserInfo().getMemberInfo().getLevel()), actBean.getActivityMessageInfo().getUserLevel());
        }else{
            originatorAvatar.setHeadWithTag(this, actBean.getActivityMessageInfo().getUserHeadImg(), 0, actBean.getActivityMessageInfo().getUserLevel());
        }

        // Tapping the avatar opens the author's homepage.
        originatorAvatar.setOnClickListener(v -> openHomepage(actBean, v));

    }

    /**
     * 展示已报名用户信息
     */
    @Override
    public void showSignedUsers(BBSActBean actBean) {
        // This method and showNoSignUsers are alternatives. Each one shows one of signListView or
        // askLayout and hides the other.
        signListView.setVisibility(View.VISIBLE);
        askLayout.setVisibility(View.GONE);
        signListView.setOnClickListener(v -> openSignList(actBean, v));

        // This global layout listener removes itself on its first pass. bindSignList uses the
        // signed flag, reset here for each call, so the list is filled once per call.
        signed = false;
        signListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                signListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bindSignList(actBean);
            }
        });
    }

    /**
     * 展示发布时间
     */
    @Override
    public void showCover(BBSActBean actBean) {
        // Despite the method name, this only shows the post's creation time string.
        createTimeText.setText(actBean.getCreateTimeStr());
    }

    /**
     * 展示相关帖子列表
     */
    @Override
    public void showFollowState(BBSActBean actBean) {
        // Vertical scrolling and nested scrolling are turned off, so the related-post list does
        // not scroll by itself. Each call replaces the adapter with a new one.
        sunRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        relatedAdapter = new ActSunAdapter(this);
        relatedAdapter.setItems(actBean.getRelationMessageList());
        sunRecyclerView.setNestedScrollingEnabled(false);
        sunRecyclerView.setHasFixedSize(true);
        sunRecyclerView.setFocusable(false);
        sunRecyclerView.setAdapter(relatedAdapter);
        sunRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before use, so only the first layout after this call
                // hands its measured width to the adapter.
                sunRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Width is measured after layout because it is still 0 before the view has been
                // laid out.
                int width = sunRecyclerView.getMeasuredWidth();
                relatedAdapter.setItemWidth(width);
            }
        });
    }

    /**
     * 展示轮播图
     */
    @Override
    public void showActName(BBSActBean actBean) {
        // getRollpicList must not be null. A non-empty list shows the carousel, hides topView and
        // pushes the info card down 340dp. An empty list shows topView and uses a 20dp top margin.
        if (actBean.getRollpicList().size() != 0) {
            rollPicLayout.setVisibility(View.VISIBLE);
            topView.setVisibility(View.GONE);
            rollPicLayout.setData(this, actBean.getRollpicList());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoCard.getLayoutParams();
            params.topMargin = ScreenUtils.dpToPx(this, 340);
            infoCard.setLayoutParams(params);
        } else {
            rollPicLayout.setVisibility(View.GONE);
            topView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoCard.getLayoutParams();
            params.topMargin = ScreenUtils.dpToPx(this, 20);
            infoCard.setLayoutParams(params);
        }

    }

    /**
     * 展示发起人昵称
     */
    @Override
    public void showSignButton(BBSActBean actBean) {
        // Shows the author's nickname, and tapping it opens the originator's homepage.
        originatorNameText.setText(actBean.getActivityMessageInfo().getUserNickName());
        originatorNameText.setOnClickListener(v -> openOriginatorHomepage(actBean, v));
    }

    /**
     * 展示活动起止时间
     */
    @Override
    public void showStartTime(BBSActBean actBean) {
        // Begin and end times are each formatted by TimeUtils.formatDotDateTime and joined as
        // "begin - end".
        String timeDesc = TimeUtils.formatDotDateTime(actBean.getActivityBeginTime()) + " - " + TimeUtils.formatDotDateTime(actBean.getActivityEndTime());
        startTimeText.setText(timeDesc);
    }

    /**
     * 展示活动内容
     */
    @Override
    public void showEndTime(BBSActBean actBean) {
        // Hands the whole bean to ActContentLayout to render the body content.
        contentLayout.setData(this, actBean);
    }

    /**
     * 展示活动状态
     */
    @Override
    public void refreshActBean(BBSActBean actBean) {
        // Both status views always get the same text and background. This keeps them in step
        // whichever one showSigning or showEnded leaves visible. Only cases 1 and 5 use the entry
        // background, and these match the cases onStatusClick acts on. Case 8 has the same text as
        // case 5 but the finished background. A status outside 0–10 keeps the previous text.
        switch (ActBeanOperator.getActStatus(actBean)) {
            case 0:
                statusText.setText("报名未开始");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("报名未开始");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 1:
                statusText.setText("立即报名");
                statusText.setBackgroundResource(R.drawable.shape_act_status_entry);
                statusWithTimerText.setText("立即报名");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_entry);
                break;
            case 2:
                statusText.setText("报名已满");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("报名已满");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 3:
                statusText.setText("报名已结束");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("报名已结束");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 4:
                statusText.setText("已报名");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("已报名");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 5:
                statusText.setText("晒图");
                statusText.setBackgroundResource(R.drawable.shape_act_status_entry);
                statusWithTimerText.setText("晒图");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_entry);
                break;
            case 6:
                statusText.setText("已结束");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("已结束");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 7:
                statusText.setText("活动未开始");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("活动未开始");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 8:
                statusText.setText("晒图");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("晒图");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 9:
                statusText.setText("审核中");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("审核中");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 10:
                statusText.setText("审核未通过");
                statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                statusWithTimerText.setText("审核未通过");
                statusWithTimerText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
        }

        // One listener is shared by both status views, so a tap behaves the same with or without
        // the countdown.
        View.OnClickListener listener = v -> onStatusClick(actBean, v);
        statusText.setOnClickListener(listener);
        statusWithTimerText.setOnClickListener(listener);
    }

    /**
     * 展示点赞信息
     */
    @Override
    public void showLocation(final BBSActBean actBean) {
        // Shows the like count and marks likesNumText selected when liked. The "islike" event
        // handler calls this again after replacing activityMessageInfo.
        this.likesNumText.setText(actBean.getActivityMessageInfo().getLikesNumStr());
        this.likesNumText.setSelected(actBean.getActivityMessageInfo().isLike());
        this.likesNumText.setOnClickListener(v -> onLikeClick(actBean, v));
    }

    /**
     * 展示车主标识
     */
    @Override
    public void showOrganizer(BBSActBean actBean) {
        // The vehicle-owner badge is shown or hidden from the author's flag.
        if (actBean.getActivityMessageInfo().isVehicleOwner()) {
            this.vehicleIcon.setVisibility(View.VISIBLE);
        } else {
            this.vehicleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 展示活动地图
     */
    @Override
    public void showDescription(BBSActBean actBean) {
        // Traffic is on. Zoom controls and the scroll, rotate and tilt gestures are turned off
        // here, while zoom gestures are not, so pinching can still change zoom. bindCameraChange
        // keeps the map centered while it does.
        AMap aMap = mapView.getMap();
        aMap.setTrafficEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        final UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // Both coordinate strings must be non-empty. Then the camera starts at zoom 14 on the
        // event, and navigation and centering are bound. Otherwise the whole address section and
        // its title are hidden.
        if(StringUtils.isNotEmpty(actBean.getActivityLatitude()) && StringUtils.isNotEmpty(actBean.getActivityLongitude())){
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(actBean.getActivityLatitude()), Double.parseDouble(actBean.getActivityLongitude())), 14, 0, 0));
            aMap.moveCamera(cameraUpdate);
            // The navigation row shows the venue field rather than the coordinates.
            navigationText.setText(actBean.getActivityField());
            bindNavigation(actBean);
            bindCameraChange(aMap, actBean);
            addressLayout.setVisibility(View.VISIBLE);
            addressTitleText.setVisibility(View.VISIBLE);
        }else{
            addressLayout.setVisibility(View.GONE);
            addressTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示倒计时
     */
    @Override
    public void showSigning() {
        // Swaps the plain status text for the countdown block. statusWithTimerText carries the
        // status while the countdown is visible.
        remindLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
    }

    /**
     * 展示举办方信息
     */
    @Override
    public void showCategory(BBSActBean actBean) {
        // The "举办方：" line appears only when organizers are non-empty.
        if(StringUtils.isNotEmpty(actBean.getActivityOrganizers())) {
            organizerText.setText("举办方：" + actBean.getActivityOrganizers());
            organizerText.setVisibility(View.VISIBLE);
        }else{
            organizerText.setVisibility(View.GONE);
        }

        // The organizer block stays visible if either organizers or the phone number is non-empty.
        // showJoinCount decides on its own whether the phone line shows.
        if(StringUtils.isNotEmpty(actBean.getActivityOrganizers()) || StringUtils.isNotEmpty(actBean.getActivityMobile())){
            organizerLayout.setVisibility(View.VISIBLE);
        }else{
            organizerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 展示参加活动的消费
     */
    @Override
    public void showFee(BBSActBean actBean) {
        // An empty per-person fee hides the line. The "无" text is set but stays hidden.
        if (StringUtils.isEmpty(actBean.getActivityPerInfo())) {
            averageText.setText("无");
            averageText.setVisibility(View.GONE);
        } else {
            averageText.setText(actBean.getActivityPerInfo());
            averageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置咨询点击事件
     */
    @Override
    public void showMaxCount(BBSActBean actBean) {
        // Despite the method name, this only binds the inquiry tap to the activity's post.
        askText.setOnClickListener(v -> onInquiryClick(actBean, v));
    }

    /**
     * 展示倒计时
     *
     * @param isStart 是否为距开始的倒计时
     * @param time    剩余毫秒数
     */
    @Override
    public void showCountdown(boolean isStart, long time) {
        // Splits milliseconds into days, hours, minutes and seconds, dropping sub-second
        // remainders. Example: 90061000 ms gives 90061 s, so sec = 1. 1501 min gives min = 1. 25 h
        // gives hour = 1 and day = 1. Values are shown without zero padding.
        long second = time / 1000;
        long sec = second % 60;
        second = second / 60;
        long min = second % 60;
        second = second / 60;
        long hour = second % 24;
        second = second / 24;
        long day = second;
        remindDayText.setText(String.valueOf(day));
        remindHourText.setText(String.valueOf(hour));
        remindMinuteText.setText(String.valueOf(min));
        remindSecondText.setText(String.valueOf(sec));
        if (isStart) {
            remindTipsText.setText("距开始还剩:");
        } else {
            remindTipsText.setText("距结束还剩:");
        }
    }

    @Override
    protected ActDetailContract.Presenter createPresenter() {
        // The presenter receives this activity as its view and reaches back through the View2
        // methods above.
        return new ActDetailPresenter(this);
    }

    /**
     * 刷新标题
     */
    @Override
    public void showStatus(BBSActBean actBean) {
        // Despite the method name, this sets the event name as the card title.
        titleText.setText(actBean.getActivityName());
    }

    /**
     * 展示没有参与列表
     */
    @Override
    public void showNoSignUsers(BBSActBean actBean) {
        signListView.setVisibility(View.GONE);
        askLayout.setVisibility(View.VISIBLE);
        // The ask row opens the activity's post, the same way onJoinClick does.
        askLayout.setOnClickListener(v -> onJoinClick(actBean, v));
    }

    @Override
    public void showJoinCount(BBSActBean actBean) {
        // The phone line shows only for a non-empty mobile number, prefixed with "活动电话：".
        if(StringUtils.isNotEmpty(actBean.getActivityMobile())){
            phoneText.setText("活动电话："+actBean.getActivityMobile());
            phoneText.setVisibility(View.VISIBLE);
        }else{
            phoneText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. The layout is inflated before findViews. EventBus is registered
        // before loading so reload events are not missed. Views exist before joinAct triggers the
        // callbacks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_act);
        EventBus.getDefault().register(this);
        findViews();
        StatusBarUtils.setTransparent(this);
        initTitleBar();
        activityId = getIntent().getIntExtra("activityId", 0);
        userInfo = (ActUserInfo) getIntent().getSerializableExtra("userInfo");
        presenter.joinAct(activityId, userInfo);
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's timers, which drive showCountdown. It also destroys the map and
        // unregisters from EventBus so no events reach this destroyed screen.
        super.onDestroy();
        presenter.releaseTimers();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 活动事件订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSActEvent event) {
        // Sign and cancel events are matched on messageId against activityId and trigger a reload.
        // Delete and detail events compare with presenter.getActBean(), which must already be
        // loaded.
        switch (event.getEventName()) {
            case "com.zalvolio.sitech.bbs.act.sign":
            case "com.zalvolio.sitech.bbs.act.cancel.sign":
                if (event.getMessageId() == this.activityId) {
                    presenter.joinAct(this.activityId, userInfo);
                }
                break;
            case "com.zalvolio.sitech.bbs.act.delete":
                // A delete for the displayed event closes the screen.
                if (event.getMessageId() == presenter.getActBean().getActivityId()) {
                    finish();
                }
                break;
            case "com.zalvolio.sitech.bbs.act.detail":
                if (event.getEventObj() != null && event.getEventObj() instanceof BBSActBean) {
                    BBSActBean bbsActBean = (BBSActBean) event.getEventObj();
                    // A detail event carrying a bean for the same event is rendered directly,
                    // without a network reload.
                    if(bbsActBean.getActivityId() == presenter.getActBean().getActivityId()){
                        presenter.renderActBean(bbsActBean);
                    }
                }
                break;
        }
    }

    /**
     * 展示关注状态
     */
    @Override
    public void showTags(BBSActBean actBean) {
        // The follow control is hidden on the current user's own post. isFollow 2 gives the
        // mutual-follow icon and text and is not clickable. 1 gives "followed" with no icon and is
        // not clickable. Any other value gives a clickable follow button that calls follow.
        BBSBean bbsBean = actBean.getActivityMessageInfo();
        if (UserInfoStore.getInstance().getUser().getUserId().equals(bbsBean.getUserId())) {
            followText.setVisibility(View.GONE);
        } else {
            followText.setVisibility(View.VISIBLE);
            followText.setCompoundDrawablePadding(3);
            if (bbsBean.getIsFollow() == 2) {
                followText.setSelected(true);
                followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_check_etch, 0, 0, 0);
                followText.setOnClickListener(null);
                followText.setText(R.string.follow_each);
                followText.setClickable(false);
            } else if (bbsBean.getIsFollow() == 1) {
                followText.setSelected(true);
                followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followText.setOnClickListener(null);
                followText.setText(R.string.text_followed);
                followText.setClickable(false);
            } else {
                followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck, 0, 0, 0);
                followText.setText(R.string.text_follow);
                followText.setSelected(false);
                followText.setClickable(true);
                followText.setOnClickListener(v -> follow(bbsBean, v));
            }
        }
    }

    /**
     * 展示活动描述
     */
    @Override
    public void showCreator(BBSActBean actBean) {
        // The text comes from ActBeanOperator.getActDescription and not from a single bean field.
        messageTitleText.setText(ActBeanOperator.getActDescription(actBean));
    }

    /**
     * 展示活动地址
     */
    @Override
    public void showJoinState(BBSActBean actBean) {
        // City and venue are joined with "·" when both are present. Example: city A and venue B
        // show "A·B". With only one, that one is shown, and with neither the line is hidden.
        if(StringUtils.isNotEmpty(actBean.getActivityCityName()) && StringUtils.isNotEmpty(actBean.getActivityField())){
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(String.valueOf(actBean.getActivityCityName() + "·" + actBean.getActivityField()));
        }else if(StringUtils.isNotEmpty(actBean.getActivityCityName())){
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(actBean.getActivityCityName());
        }else if(StringUtils.isNotEmpty(actBean.getActivityField())){
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(actBean.getActivityField());
        }else{
            addressText.setVisibility(View.GONE);
        }

    }

    /**
     * 展示晒图入口
     */
    @Override
    public void showRules(BBSActBean actBean) {
        // The tap listener is always bound, but the entry is visible only for a non-zero count.
        // Example: sunNum 3 produces "用户晒图(3)".
        sunLayout.setOnClickListener(v -> openSunList(actBean, v));
        if(actBean.getSunNum() != 0){
            sunLayout.setVisibility(View.VISIBLE   );
        }else{
            sunLayout.setVisibility(View.GONE);
        }
        sunText.setText("用户晒图(" + actBean.getSunNum() + ")");
    }

    /**
     * 隐藏倒计时
     */
    @Override
    public void showEnded() {
        remindLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * BBSBean订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSMessageEvent bbsMessageEvent) {
        // Most branches patch presenter.getActBean() in place and re-run the matching show method
        // instead of reloading. "bbs_refresh_tab_new" and "delete_post" reload through joinAct.
        switch (bbsMessageEvent.getType()) {
            case "bbs_refresh_tab_new":
                if (bbsMessageEvent.getActivityId() == this.activityId) {
                    presenter.joinAct(this.activityId, userInfo);
                }
                break;
            case "islike":
                // Matches related posts by message id and copies only the comment count string
                // from the event's bean.
                for (int i = 0; i < presenter.getActBean().getRelationMessageList().size(); i++) {
                    if (presenter.getActBean().getRelationMessageList().get(i).getMessageId() == bbsMessageEvent.getBbsBean().getMessageId()) {
                        presenter.getActBean().getRelationMessageList().get(i).setCommentNumStr(bbsMessageEvent.getBbsBean().getCommentNumStr());
                    }
                }
                relatedAdapter.setItems(presenter.getActBean().getRelationMessageList());
                relatedAdapter.notifyDataSetChanged();
                // When the event's message is the activity's own post, its info is replaced by the
                // event's bean. Calling showLocation then refreshes the like count and selection.
                if(presenter.getActBean().getActivityMessageInfo().getMessageId() == bbsMessageEvent.getBbsBean().getMessageId()){
                    presenter.getActBean().setActivityMessageInfo(bbsMessageEvent.getBbsBean());
                    showLocation(presenter.getActBean());
                }
                break;
            case "delete_post":
                // Reloads for any deleted post, with no id check.
                presenter.joinAct(this.activityId, userInfo);
                break;
            case "attention":
                // A follow change for the author updates isFollow and re-runs showTags. The loop
                // below applies the same value to related posts by that user.
                if (bbsMessageEvent.getBbsBean().getUserId().equals(presenter.getActBean().getActivityMessageInfo().getUserId())) {
                    presenter.getActBean().getActivityMessageInfo().setIsFollow(bbsMessageEvent.getBbsBean().getIsFollow());
                    showTags(presenter.getActBean());
                }
                for (int i = 0; i < presenter.getActBean().getRelationMessageList().size(); i++) {
                    if (presenter.getActBean().getRelationMessageList().get(i).getUserId().equals(bbsMessageEvent.getBbsBean().getUserId())) {
                        presenter.getActBean().getRelationMessageList().get(i).setIsFollow(bbsMessageEvent.getBbsBean().getIsFollow());
                    }
                }
                // The adapter gets the same patched list back and is fully notified, so every
                // related row rebinds.
                relatedAdapter.setItems(presenter.getActBean().getRelationMessageList());
                relatedAdapter.notifyDataSetChanged();
                break;

        }
    }
}
