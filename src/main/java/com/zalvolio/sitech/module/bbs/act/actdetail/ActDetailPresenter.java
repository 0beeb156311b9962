/*
 * Loads one activity's detail from the server and drives the detail screen from the parsed bean.
 * It pushes every field to the view, then uses countdown timers to move the sign-up state from not
 * yet open, to open, to ended. joinAct is the entry point. Its success fills actBean, which the
 * timers, getActBean and share all read, so share returns early until a response has arrived.
 * Network and timer callbacks reach the view through the activity's UI thread, guarded by
 * timersActive or by whether the activity is destroyed. Sharing builds a web link and opens a
 * board limited to WeChat, WeChat Moments and Weibo.
 */
package com.zalvolio.sitech.module.bbs.act.actdetail;

import android.text.TextUtils;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.model.bean.act.actbean.ActBeanOperator;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBaseBean;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.presenter.BasePresenter;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.CountdownTimer;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import app.api.ActivityApi;
import app.api.ForumApi;
import common.ResultCallback;
import app.http.HttpResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * 活动详情页Presenter
 */
public class ActDetailPresenter extends BasePresenter<ActDetailContract.View2> implements ActDetailContract.Presenter {
    /**
     * Null until joinAct parses a successful detail response. share and the timers depend on it.
     */
    private BBSActBean actBean;
    private ActUserInfo userInfo;
    /**
     * Built by share before the share board opens. The board listener ignores taps while it is
     * null.
     */
    private UMWeb shareWeb;
    /**
     * Counts down to the sign-up end. It is created directly by bindActBean, or when
     * signBeginTimer finishes, and is kept so releaseTimers can cancel it.
     */
    private CountdownTimer signEndTimer;
    /**
     * Counts down to the sign-up opening. It is created only when the activity has not yet opened,
     * and is kept for releaseTimers.
     */
    private CountdownTimer signBeginTimer;
    /**
     * 表示计时器是否可用
     */
    private boolean timersActive = true;

    /**
     * Handles a tap on a platform in the board opened by share. WeChat and WeChat Moments need the
     * com.tencent.mm package and Weibo needs com.sina.weibo. If the package is missing, a toast is
     * shown and nothing is shared. Any other platform skips the check.
     */
    private ShareBoardlistener shareListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            if (shareWeb == null) {
                return;
            }

            if (share_media.equals(SHARE_MEDIA.WEIXIN) ||
                    share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                if (!MapUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                    ToastUtils.showText(activity, "请先安装微信");
                    return;
                }
            } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                if (!MapUtils.isPackageInstalled(activity, "com.sina.weibo")) {
                    ToastUtils.showText(activity, "请先安装新浪微博");
                    return;
                }
            }

            new ShareAction(activity)
                    .setPlatform(share_media)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            isWeixinMedia(share_media);
                        }

                        // Error toasts are suppressed for the three WeChat targets. For other
                        // platforms the toast appends the throwable's message to the failure
                        // string.
                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            if (!isWeixinMedia(share_media)) {
                                ToastUtils.showText(activity, activity.getString(R.string.share_fail) + throwable.getMessage());
                            }
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            isWeixinMedia(share_media);
                        }

                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            isWeixinMedia(share_media);
                        }
                    })
                    .withMedia(shareWeb)
                    .share();
        }
    };
    /**
     * The screen this presenter serves. It is the Context for toasts, strings and sharing, and
     * provides runOnUiThread and finish.
     */
    private BBSActActivity activity;

    ActDetailPresenter(BBSActActivity activity) {
        this.activity = activity;
    }

    /**
     * 启动报名截止倒计时
     */
    private void startSignEndTimer() {
        // The duration uses the server time stored in the bean, not the device clock. For example,
        // a sign-up end of 10,000,000 and a system time of 9,400,000 give 600,000 ms, which ticks
        // once a second for ten minutes.
        signEndTimer = new CountdownTimer(actBean.getActivitySignEndTime() - actBean.getSystemTime(), 1000L) {
            @Override
            public void onFinish() {
                if (timersActive) {
                    // Moves the bean's stored server time one millisecond past the sign-up end.
                    // The bean then passed to refreshActBean and to event subscribers carries a
                    // time after the deadline, not the time from the original response.
                    actBean.setSystemTime(actBean.getActivitySignEndTime() + 1L);
                    getView().showEnded();
                    getView().refreshActBean(actBean);
                    // Tells other subscribers that this activity's sign-up state changed, sending
                    // the updated bean.
                    EventBus.getDefault().post(new BBSActEvent("com.zalvolio.sitech.bbs.act.status.change", actBean));
                }
            }

            @Override
            public void onTick(long msec) {
                if (timersActive) {
                    getView().showCountdown(false, msec);
                }
            }
        };

        // After releaseTimers the timer object is still created here, but it is never started.
        if (timersActive) {
            signEndTimer.start();
        }
    }

    /**
     * 启动报名开始倒计时
     */
    private void startSignBeginTimer() {
        // Unlike the end timer, this onFinish runs without checking timersActive. It sets the
        // bean's time just past the opening, shows the signing state, and chains into
        // startSignEndTimer, which still decides from the flag whether to start.
        signBeginTimer = new CountdownTimer(actBean.getActivitySignBeginTime() - actBean.getSystemTime(), 1000L) {
            @Override
            public void onFinish() {
                actBean.setSystemTime(actBean.getActivitySignBeginTime() + 1L);
                getView().showSigning();
                getView().refreshActBean(actBean);
                startSignEndTimer();
                EventBus.getDefault().post(new BBSActEvent("com.zalvolio.sitech.bbs.act.status.change", actBean));
            }

            @Override
            public void onTick(long msec) {
                if (timersActive) {
                    getView().showCountdown(true, msec);
                }
            }
        };

        if (timersActive) {
            signBeginTimer.start();
        }
    }

    /**
     * Returns true for WeChat chat, Moments and Favorites. The share callback uses it to keep
     * WeChat results silent.
     */
    private boolean isWeixinMedia(SHARE_MEDIA share_media) {
        return share_media == SHARE_MEDIA.WEIXIN ||
                share_media == SHARE_MEDIA.WEIXIN_CIRCLE ||
                share_media == SHARE_MEDIA.WEIXIN_FAVORITE;
    }

    /**
     * Pushes every field of the bean to the view on the UI thread, chooses the signed or unsigned
     * user list by whether any sign-up users exist, and then picks the timer for the current
     * sign-up phase.
     */
    private void bindActBean(BBSActBean actBean) {
        // 活动名称
        getView().showActName(actBean);
        // 活动状态
        getView().showStatus(actBean);
        // 报名开始时间
        getView().showStartTime(actBean);
        // 参加状态
        getView().showJoinState(actBean);
        // 活动费用
        getView().showFee(actBean);
        // 活动标题
        getView().showTitle(actBean);
        // 活动报名按钮
        getView().showSignButton(actBean);

        // 活动举办方
        getView().showOrganizer(actBean);
        // 活动封面
        getView().showCover(actBean);
        // 活动标签
        getView().showTags(actBean);
        // 创建人
        getView().showCreator(actBean);
        // 活动地点
        getView().showLocation(actBean);
        // 最大人数
        getView().showMaxCount(actBean);
        // 报名结束时间
        getView().showEndTime(actBean);
        // 参与人数
        getView().showJoinCount(actBean);
        // 活动分类
        getView().showCategory(actBean);


        // 活动已经报名的用户
        if (actBean.getSignUserInfo().size() != 0) {
            getView().showSignedUsers(actBean);
        } else {
            getView().showNoSignUsers(actBean);
        }

        // 活动描述
        getView().showDescription(actBean);

        getView().refreshActBean(actBean);

        // 活动规则
        getView().showRules(actBean);

        // 关注状态
        getView().showFollowState(actBean);

        if (ActBeanOperator.compareEntryTime(actBean) == -1) {
            // 报名还未开始
            startSignBeginTimer();
        }

        if (ActBeanOperator.compareEntryTime(actBean) == 0) {
            // 正式报名过程中
            startSignEndTimer();
        }

        // The comparison is evaluated separately for each check. Any result other than 1 reaches
        // showSigning. So a not-yet-open activity (-1) starts the begin timer and then also gets
        // showSigning; only 1 shows the ended state, and starts no timer.
        if (ActBeanOperator.compareEntryTime(actBean) == 1) {
            // 报名已经结束
            getView().showEnded();
        } else {
            getView().showSigning();
        }
    }

    /**
     * Skips the view when the activity is null or destroyed, so a late network response does not
     * touch a screen that is gone.
     */
    private void setLoading(boolean loading) {
        if (activity != null && !activity.isDestroyed()) {
            getView().setLoadingVisible(loading);
        }
    }

    /**
     * Sends a follow request for the user's id. On code 200 with a non-empty data string, it reads
     * status from the data object, stores it on the user bean, and saves it through BbsConstants
     * keyed by the user id. Other codes toast the server message. A result that is not an
     * HttpResult is ignored.
     */
    @Override
    public void followUser(BBSBean user) {
        ForumApi.followUser(user.getUserId(), new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                // runOnUiThread keeps the toast on the UI thread, whichever thread delivers the
                // callback.
                activity.runOnUiThread(() -> showNetworkError());
            }

            @Override
            public void onSuccess(Object obj) {
                activity.runOnUiThread(() -> {
                    if (obj instanceof HttpResult) {
                        HttpResult result = (HttpResult) obj;
                        if (result.getCode() == 200) {
                            String data = result.optString("data");
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject jsonObject = JSON.parseObject(data);
                                Integer status = (Integer) JsonUtils.getValue(jsonObject, "status", 3);
                                user.setIsFollow(status);
                                BbsConstants.saveFollowState(user.getUserId(), user.getIsFollow());
                            }
                        } else {
                            ToastUtils.showText(activity, result.optString("message"));
                        }
                    }
                });
            }

            private void showNetworkError() {
                ToastUtils.showText(activity, activity.getString(R.string.network_error));
            }
        });
    }

    @Override
    public void renderActBean(BBSActBean actBean) {
        // joinAct calls this from inside the network callback, so binding is moved onto the UI
        // thread.
        activity.runOnUiThread(() -> bindActBean(actBean));
    }

    @Override
    public void releaseTimers() {
        if (signBeginTimer != null) {
            signBeginTimer.cancel();
        }

        if (signEndTimer != null) {
            signEndTimer.cancel();
        }

        // Nothing shown sets the flag back to true. From here on, any timer created later is never
        // started, and ticks from timers still running no longer reach the view.
        timersActive = false;
    }

    @Override
    public BBSActBean getActBean() {
        return actBean;
    }

    @Override
    public void joinAct(int actId, ActUserInfo userInfo) {
        // Loading is hidden on failure and on every success response, but only while the activity
        // is alive.
        setLoading(true);
        ActivityApi.getActivityDetail(actId, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);

                if (activity != null && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> hideLoading());
                }
            }

            @Override
            public void onSuccess(Object obj) {
                if (activity != null && !activity.isDestroyed()) {
                    // Hiding the loader is queued before parsing starts. The parse itself runs on
                    // the thread that delivered the callback.
                    activity.runOnUiThread(() -> hideLoadingAfterResponse());
                }


                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    if (result.getCode() == 200) {
                        String data = result.optString("data");
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                GsonBuilder gb = new GsonBuilder();
                                // Parses the whole response text, not the data string. The
                                // TypeToken keeps the generic BBSActBean type, which erasure would
                                // otherwise lose, so getData returns a typed bean.
                                XTHttpResponse<BBSActBean> response = gb.create().fromJson(result.getResponseText(),
                                        new TypeToken<XTHttpResponse<BBSActBean>>() {
                                        }.getType());

                                actBean = response.getData();
                                // Attaches the caller's user info to the fresh bean before it is
                                // rendered and published, so the view and event subscribers see
                                // it.
                                actBean.setUserInfo(userInfo);
                                renderActBean(actBean);
                                EventBus.getDefault().post(new BBSActEvent("com.zalvolio.sitech.bbs.act.detail", actBean));
                            } catch (JsonSyntaxException e) {
                                // Malformed JSON only prints the stack trace. actBean keeps its
                                // previous value and nothing is rendered.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (activity != null) {
                            activity.runOnUiThread(() -> showMessage(result));

                            // The code read from the response JSON decides whether the screen
                            // closes. For 520011001, the finish is queued after the message toast,
                            // so the toast is posted first.
                            if (520011001 == result.getResponseJson().optInt("code")) {
                                activity.runOnUiThread(() -> finishActivity());
                            }
                        }
                    }
                }
            }

            private void hideLoading() {
                setLoading(false);
            }

            private void hideLoadingAfterResponse() {
                setLoading(false);
            }

            private void finishActivity() {
                activity.finish();
            }

            private void showMessage(HttpResult result) {
                ToastUtils.showText(activity, result.optString("message"));
            }
        });
    }

    /**
     * Builds the share link from the activity id. The thumbnail is the cover when it is non-null;
     * otherwise it is the launcher icon with a generic title. A non-empty activity name then
     * replaces the title and description with the name and the description from ActBeanOperator.
     * For example, with a cover and the name "Run", the share uses the cover thumbnail and the
     * title "Run". The board only opens here; the actual share happens in shareListener once a
     * platform is tapped.
     */
    @Override
    public void share() {
        BBSActBaseBean shareInfo = actBean;
        if (shareInfo == null) {
            return;
        }

        String shareUrl = "https://club.example/#/activityDetail/index?activityId="
                + this.actBean.getActivityId();
        shareWeb = new UMWeb(shareUrl);

        if (shareInfo.getActivityCover() != null) {
            shareWeb.setThumb(new UMImage(activity, shareInfo.getActivityCover()));
            shareWeb.setTitle(activity.getString(R.string.share_pic_title));
            shareWeb.setDescription(activity.getString(R.string.share_des));
        } else {
            shareWeb.setThumb(new UMImage(activity, R.mipmap.ic_launcher));
            shareWeb.setTitle(activity.getString(R.string.share_bbs_act));
            shareWeb.setDescription(activity.getString(R.string.share_des));
        }

        if (!TextUtils.isEmpty(shareInfo.getActivityName())) {
            shareWeb.setTitle(shareInfo.getActivityName());
            shareWeb.setDescription(ActBeanOperator.getActDescription(actBean));
        }

        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareListener)
                .open();
    }
}
