/*
 * Runs the member tab. It inflates and wires the view once, keeps it across view recreation, and
 * on each resume refreshes the profile from UserInfoStore and starts separate requests for profile
 * counts and car-owner status. The check-in state lives in the SignInState singleton:
 * loadCheckinStatus fills it when the view is first built, a click on the check-in label either
 * opens the points page or runs doCheckIn, and both paths finish through syncIntegral, which
 * relabels the check-in view. The three card grids are built from an asset JSON, and each grid
 * maps a tapped position to a destination. A location share runs from requestLocation to
 * loadShareUrl to shareWebLink. Network results that touch views are posted through
 * ThreadUtils.runOnMain.
 */
package com.zalvolio.sitech.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.FeedbackApi;
import app.api.MainApi;
import app.http.HttpResult;
import app.session.SignInState;
import app.session.UserInfoStore;

import analytics.events.TraceReporter;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.MemberCardAdapter;
import com.zalvolio.sitech.model.bean.FeedBackHTTPData;
import com.zalvolio.sitech.model.bean.MemberCardItemBean;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.bean.ShareUrl;
import com.zalvolio.sitech.model.bean.StatLite;
import com.zalvolio.sitech.model.bean.UserAllNumBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.FollowOrFansActivity;
import com.zalvolio.sitech.module.bbs.MyFavoriteActivity;
import com.zalvolio.sitech.module.bbs.MyPublishListActivity;
import com.zalvolio.sitech.module.bbs.act.myactlist.MyActListActivity;
import com.zalvolio.sitech.module.chat.qrcode.QRCodeActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.module.member.MemberUserInfoActivity;
import com.zalvolio.sitech.module.member.MyCarActivity;
import com.zalvolio.sitech.module.member.family.MyFamilyActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;
import com.zalvolio.sitech.module.member.integral.MemberIntegralActivity;
import com.zalvolio.sitech.module.setting.SettingMainActivity;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.BadgeUtils;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.ShareUtil;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.util.UserInfoUtils;
import com.zalvolio.sitech.view.BadgeView;
import com.zalvolio.sitech.view.CustomHeadView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

public class MemberFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These tags go to dialPhone as its type argument, and they only choose which click event is
     * reported after the dialer opens.
     */
    private static String rescueType = "_RESCUE";//救援类型
    private static String serviceType = "_SERVICE";//车友服务类型

    /**
     * These are requested as one group whenever fine or coarse location is not granted. The group
     * also includes phone state, which the grant check itself does not test.
     */
    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * This is assigned in onCreateView by casting the host to MainActivity, so any other host
     * activity fails there with a ClassCastException.
     */
    private BaseActivity mainActivity;
    /**
     * The inflated tree is cached for the fragment's lifetime, so views and listeners are bound
     * once and reused when the fragment view is recreated.
     */
    private View rootView;
    /** 我的汽车 */
    private RecyclerView myCarRecycler = null;
    /** 我的论坛 */
    private RecyclerView myBbsRecycler = null;
    /** 我的订单  */
    private RecyclerView myOrderRecycler = null;

    private int[] menuIcons = {
            R.drawable.add_cover,
            R.drawable.add_normal,
            R.drawable.add_press
    };

    private CustomHeadView headView;
    private TextView nameView;
    private TextView userDesView;
    private TextView checkinView;
    private ImageView levelImageView;
    private LinearLayout nicknameLayout;
    private TextView pubNumView;
    private TextView followNumView;
    private TextView fansNumView;
    private View unusedView;
    private MessageBean.MessageBoxBean messageBox;
    private BadgeView badgeView;
    private ImageView unusedImageView;
    private AppCompatImageView closeImageView;

    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * This guard stops overlapping stats requests. Both callbacks clear it, so a new load can
     * start once any answer or failure arrives.
     */
    private boolean isLoadingStats = false;
    /**
     * The car-owner flag is static and public, so it is shared by all instances. It is set to
     * false on failure and at the start of every response, and it can become true only through a
     * 200 response that has data.
     */
    public static boolean isRescueOrServiceCallable = false;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The cast is repeated on every view creation, so the field always refers to the current
        // host.
        mainActivity = (MainActivity) getActivity();
        // Only the first call inflates and binds, so initViews, and with it loadCheckinStatus,
        // runs once per fragment instance rather than once per view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_info, null);
            resetTitle();
            initViews();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // This runs on every view creation. Each time it re-reads the asset and puts new adapters
        // on the cached grids.
        setupMemberCards();
        afterViewCreated();
        return rootView;
    }

    private void afterViewCreated() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three loads are independent, and their responses may arrive in any order. The
        // profile text refreshes from local store, while the counts and owner flag refresh from
        // the server.
        refreshUserInfo();
        loadUserStats();
        loadMasterStatus();
    }

    /**
     * 每日签到
     */
    private void doCheckIn() {
        // A successful check-in writes today's values into SignInState and then chains to
        // syncIntegral. Only after syncIntegral succeeds does this decide between opening the
        // points page and showing a toast.
        MainApi.signIn(new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showText(getActivity(), getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                // An unexpected result type, a non-200 code, or a missing data key ends the flow
                // silently, with no toast and no state change.
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult ret = (HttpResult) obj;
                if (ret.getCode() != 200) {
                    return;
                }
                if (!ret.getResponseJson().has("data")) {
                    return;
                }
                String data = ret.optString("data");
                JSONObject checkinData = JSON.parseObject(data);
                // fastjson getIntValue yields 0 for a missing key, so a response without integral
                // behaves like a check-in that awarded no points.
                final int integral = checkinData.getIntValue("integral");
                final int nextPontentialIntegral = checkinData.getIntValue("integral1");
                final int checkinDays = checkinData.getIntValue("days");

                // The state is marked signed in before the points sync, so a second tap on the
                // label opens the points page instead of checking in again, even if the sync later
                // fails.
                SignInState.getInstance().setIntegral(integral);
                SignInState.getInstance().setNextIntegral(nextPontentialIntegral);
                SignInState.getInstance().setDays(checkinDays);
                SignInState.getInstance().setSignedIn(true);

                // This callback overrides only onSuccess. On the sync's failure path, the label
                // shows the signed-in text and the base ResultCallback.onFailure runs, so nothing
                // is opened.
                syncIntegral(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // For example, integral 5 opens MemberIntegralActivity with isTodayFirst
                        // set to true, while integral 0 shows the already-checked-in toast
                        // instead.
                        if (integral > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isTodayFirst", true);
                            mainActivity.launchActivity(MemberIntegralActivity.class, bundle);
                        } else {
                            ToastUtils.showText(getActivity(), getString(R.string.checkin_already_tip));
                        }
                    }
                });
            }
        });
    }

    /**
     * This is called only from initViews, so today's status is fetched when the view is first
     * built and not on each resume.
     */
    private void loadCheckinStatus() {
        MainApi.getTodaySign(new ResultCallback() {
            private void updateCheckinLabel() {
                checkinView.setText("签到");
            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
            }

            @Override
            public void onSuccess(Object obj) {
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult ret = (HttpResult) obj;
                if (ret.getCode() != 200 || !ret.getResponseJson().has("data")) {
                    return;
                }
                String data = ret.optString("data");
                JSONObject checkinData = JSON.parseObject(data);
                // Any nonzero status means today's check-in is done. This endpoint names the next
                // reward nextIntegral, while the check-in response in doCheckIn uses integral1.
                int status = checkinData.getIntValue("status");
                int integral = checkinData.getIntValue("integral");
                int potentialIntegral = checkinData.getIntValue("nextIntegral");
                int days = checkinData.getIntValue("days");

                SignInState.getInstance().setIntegral(integral);
                SignInState.getInstance().setNextIntegral(potentialIntegral);
                SignInState.getInstance().setDays(days);
                SignInState.getInstance().setSignedIn(status != 0);

                // When already signed in, the label is replaced by the total points through
                // syncIntegral with no callback. Otherwise the label is reset to the check-in
                // prompt on the main thread.
                if (status != 0) {
                    syncIntegral(null);
                } else {
                    ThreadUtils.runOnMain(() -> updateCheckinLabel());
                }
            }
        });
    }

    /**
     * 设置我的汽车，我的论坛，我的订单
     */
    private void setupMemberCards() {
        // Cards are matched to grids by id, ignoring case. Ids that match no grid are skipped, and
        // if an id appears twice, the later entry's adapter replaces the earlier one.
        MemberCardItemBean itemBean = GsonUtils.fromJson(UserInfoUtils.readAssetText(getActivity(), "member_card_item_data.json"), MemberCardItemBean.class);
        List<MemberCardItemBean.DataBeanX> cardItemData = itemBean.getData();
        MemberCardAdapter adapter;
        for (int i = 0; i < cardItemData.size(); i++) {
            MemberCardItemBean.DataBeanX item = cardItemData.get(i);
            if ("member_my_car".equalsIgnoreCase(item.getId())) {
                adapter = new MemberCardAdapter(getActivity(), item.getData());
                myCarRecycler.setAdapter(adapter);
                // The position is the item's index within this card's data list. Its meaning is
                // fixed by the switch in onCarMenuClick, so reordering the asset changes where a
                // tap leads.
                adapter.setOnItemClickListener(position -> onCarMenuClick(position));
            } else if ("member_my_bbs".equalsIgnoreCase(item.getId())) {
                adapter = new MemberCardAdapter(getActivity(), item.getData());
                myBbsRecycler.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> onBbsMenuClick(position));
            } else if ("member_my_order".equalsIgnoreCase(item.getId())) {
                adapter = new MemberCardAdapter(getActivity(), item.getData());
                myOrderRecycler.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> onOrderMenuClick(position));
            }
        }
    }

    /**
     * 车主身份状态
     */
    private void loadMasterStatus() {
        MainApi.getVehicleHomeStat(new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                isRescueOrServiceCallable = false;
            }

            @Override
            public void onSuccess(Object obj) {
                // The flag is reset before any check, so a result of the wrong type or a non-200
                // code leaves the user treated as a non-owner.
                isRescueOrServiceCallable = false;
                if (!(obj instanceof HttpResult)) {// 获取失败，默认为非车主
                    return;
                }
                HttpResult ret = (HttpResult) obj;
                if (ret.getCode() == 200) {
                    StatLite statLite = GsonUtils.fromJson(ret.getResponseText(), StatLite.class);
                    if (statLite == null
                            || statLite.getData() == null) {// 获取失败，默认为非车主
                        isRescueOrServiceCallable = false;
                        return;
                    }
                    // The flag takes the server's master value, and the rescue and service dial
                    // flows read it through the static field.
                    isRescueOrServiceCallable = statLite.getData().getMaster();
                }
            }
        });
    }

    /**
     * The coordinates are sent as strings by concatenation, for example 31.5 becomes "31.5". The
     * loading indicator is shown before the request and hidden in both callbacks.
     */
    private void loadShareUrl(double lat, double lng) {
        ((BaseActivity) getActivity()).showLoading();
        FeedbackApi.getPositionShareUrl(lat + "", lng + "", new ResultCallback() {
            private void hideLoadingOnFailure() {
                ((BaseActivity) getActivity()).hideLoading();
            }

            private void hideLoadingOnSuccess() {
                ((BaseActivity) getActivity()).hideLoading();
            }

            private void openShare(ShareUrl shareUrl) {
                shareWebLink(shareUrl.getData());
            }

            private void showMessage(ShareUrl shareUrl) {
                ToastUtils.showText(getActivity(), shareUrl.getMessage());
            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                ThreadUtils.runOnMain(() -> hideLoadingOnFailure());
            }

            @Override
            public void onSuccess(Object obj) {
                // The indicator is hidden before the response is checked, so it closes whatever
                // the outcome.
                ThreadUtils.runOnMain(() -> hideLoadingOnSuccess());
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult ret = (HttpResult) obj;
                // The body is parsed before the code check, so a non-200 answer can still show the
                // server's message as a toast.
                ShareUrl shareUrl = GsonUtils.fromJson(ret.getResponseText(), ShareUrl.class);
                if (ret.getCode() == 200) {// 正常数据
                    try {
                        if (shareUrl == null || shareUrl.getData() == null) {
                            return;
                        }
                        // The share sheet needs the main thread, so the sheet is opened through a
                        // posted task rather than from the callback directly.
                        ThreadUtils.runOnMain(() -> openShare(shareUrl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (shareUrl == null) {
                        return;
                    }
                    ThreadUtils.runOnMain(() -> showMessage(shareUrl));
                }
            }
        });
    }

    /**
     * The callback may be null. On a request failure, the label shows the signed-in text and
     * callback.onFailure runs. On success with a non-empty integral, the label shows the points
     * and callback.onSuccess runs. A wrong result type, a non-200 code, or an empty integral calls
     * neither callback and leaves the label as it was.
     */
    private void syncIntegral(final ResultCallback callback) {
        MainApi.getMyIntegral(new ResultCallback() {
            private void showSignedIn(final ResultCallback callback) {
                // 已签到
                checkinView.setText("已签到");
                // Clearing the compound drawables removes the icon that sits beside the check-in
                // prompt.
                checkinView.setCompoundDrawables(null, null, null, null);
                if (callback != null) {
                    callback.onFailure(null);
                }
            }

            private void showPoints(String integral, final ResultCallback callback) {
                checkinView.setText(String.format("当前%s积分", integral));
                checkinView.setCompoundDrawables(null, null, null, null);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                ThreadUtils.runOnMain(() -> showSignedIn(callback));
            }

            @Override
            public void onSuccess(Object obj) {
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult ret = (HttpResult) obj;
                if (ret.getCode() != 200) {
                    return;
                }
                // The points are read from the top level of the response, not from a data object.
                if (ret.getResponseJson().has("integral")) {
                    final String integral = ret.optString("integral");
                    if (TextUtils.isEmpty(integral)) {
                        return;
                    }
                    // 已签到
                    SignInState.getInstance().setSignedIn(true);
                    // For example, "35" is stored as 35 total points and the label reads 当前35积分.
                    SignInState.getInstance().setTotalPoints(Integer.parseInt(integral));
                    ThreadUtils.runOnMain(() -> showPoints(integral, callback));
                }
            }
        });
    }

    private void loadUserStats() {
        // A load that is already running makes this a no-op, so rapid resumes send one request.
        if (isLoadingStats) {
            return;
        }
        isLoadingStats = true;
        MainApi.getCurrentUserAllNum(new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                isLoadingStats = false;
            }

            @Override
            public void onSuccess(Object obj) {
                // The guard is cleared before validation, so even an unusable response allows the
                // next load.
                isLoadingStats = false;
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult ret = (HttpResult) obj;
                // Only a 200 response changes anything, and other codes leave the counts as they
                // were.
                if (ret.getCode() == 200) {
                    UserAllNumBean userAllNumBean = GsonUtils.fromJson(ret.getResponseText(), UserAllNumBean.class);
                    String messageNum = JsonUtils.getString(JSON.parseObject(ret.getResponseJson().optString("data")), "messageNum");
                    String followerNum = JsonUtils.getString(JSON.parseObject(ret.getResponseJson().optString("data")), "followerNum");
                    String fansNum = JsonUtils.getString(JSON.parseObject(ret.getResponseJson().optString("data")), "fansNum");
                    String likesNum = JsonUtils.getString(JSON.parseObject(ret.getResponseJson().optString("data")), "likesNum");
                    String userName = JsonUtils.getString(JSON.parseObject(ret.getResponseJson().optString("data")), "userNickName");
                    String userBrief = JsonUtils.getString(JSON.parseObject(ret.getResponseJson().optString("data")), "userBrief");
                    String userIndustry = JsonUtils.getString(JSON.parseObject(ret.getResponseJson().optString("data")), "userIndustry");
                    // The industry is stored right away on the callback's thread, before the UI
                    // update is posted.
                    UserInfoUtils.setUserIndustry(userIndustry);

                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Fan and follow counts go through BbsConstants.formatCount, while the
                            // publish count is shown as the server sent it.
                            fansNumView.setText(BbsConstants.formatCount(fansNum));
                            followNumView.setText(BbsConstants.formatCount(followerNum));
                            pubNumView.setText(messageNum);

                        }
                    });
                }
            }
        });
    }

    /**
     * The destination depends on the response. A nonzero total opens the feedback list with that
     * total and its items. A zero total opens the new-feedback form flagged as the first. A
     * missing body or missing data opens nothing.
     */
    private void openFeedback() {
        ((BaseActivity) getActivity()).showLoading();
        FeedbackApi.getFeedbackList(0, 10, new ResultCallback() {
            private void hideLoadingOnFailure() {
                ((BaseActivity) getActivity()).hideLoading();
            }

            private void showNetworkError() {
                ToastUtils.showText(getActivity(), getString(R.string.network_error1));
            }

            private void hideLoadingOnSuccess() {
                ((BaseActivity) getActivity()).hideLoading();
            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                // The hide and the toast are posted as two tasks, so the indicator closes before
                // the network error appears.
                ThreadUtils.runOnMain(() -> hideLoadingOnFailure());
                ThreadUtils.runOnMain(() -> showNetworkError());
            }

            @Override
            public void onSuccess(Object obj) {
                ThreadUtils.runOnMain(() -> hideLoadingOnSuccess());
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult ret = (HttpResult) obj;
                FeedBackHTTPData feedback = GsonUtils.fromJson(ret.getResponseText(), FeedBackHTTPData.class);
                if (feedback != null && feedback.getData() != null) {
                    // FeedbackListActivity.start receives the total together with the returned
                    // list, so the list page starts with what was fetched here.
                    if (feedback.getData().getTotal() != 0) {
                        Logger2.debug("feedback", "tag1");
                        FeedBackHTTPData.FeedbackData data = feedback.getData();
                        FeedbackListActivity.start(getActivity(), data.getTotal(), data.getFeedbackList());
                    } else {
                        FeedbackActivity.startWithFirstFlag(getActivity(), true);
                    }
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // init views
        rootView.findViewById(R.id.charge_layout).setOnClickListener(this);
        rootView.findViewById(R.id.family_layout).setOnClickListener(this);
        rootView.findViewById(R.id.car_manager_layout).setOnClickListener(this);
        rootView.findViewById(R.id.setting_layout).setOnClickListener(this);
        rootView.findViewById(R.id.feed_back_layout).setOnClickListener(this);
        myCarRecycler = rootView.findViewById(R.id.main_my_car_recycle);
        // Each of the three grids lays out four cards per row.
        myCarRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        myBbsRecycler = rootView.findViewById(R.id.main_my_bbs_recycle);
        myBbsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        myOrderRecycler = rootView.findViewById(R.id.main_my_order_recycle);
        myOrderRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // This transparent background is replaced by the gradient resource set at the end of this
        // method, so the gradient is what shows.
        rootView.findViewById(R.id.root_toolbar).setBackgroundColor(Color.TRANSPARENT);
        headView = rootView.findViewById(R.id.id_img_member_header);
        nameView = rootView.findViewById(R.id.id_tv_member_name);
        nicknameLayout = rootView.findViewById(R.id.id_ll_nickname);
        userDesView = rootView.findViewById(R.id.user_des);
        checkinView = rootView.findViewById(R.id.checkin);
        checkinView.setClickable(true);
        levelImageView = rootView.findViewById(R.id.id_tab_friend_by_car_level); // 车友会等级
        // The width is read in a posted task because before layout getWidth returns 0.
        nicknameLayout.post(() -> adjustNameWidth());
        // This needs checkinView, which is assigned just above, because both the label update and
        // the points sync write to it.
        loadCheckinStatus();
        pubNumView = rootView.findViewById(R.id.pub_num);
        followNumView = rootView.findViewById(R.id.follow_num);
        fansNumView = rootView.findViewById(R.id.funs_num);
        userDesView = rootView.findViewById(R.id.user_des);
        closeImageView = rootView.findViewById(R.id.id_iv_tip_close);
        closeImageView.setOnClickListener(this);
        View mycar = rootView.findViewById(R.id.frame_mycar_info); // 我的车
        View setting = rootView.findViewById(R.id.frame_setting); // 设置
        View qrcode = rootView.findViewById(R.id.qrcode); // 我的二维码
        View customCenter = rootView.findViewById(R.id.frame_custom_service); // 客户中心

        headView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        userDesView.setOnClickListener(this);
        checkinView.setOnClickListener(this);
        rootView.findViewById(R.id.pub_num_frame).setOnClickListener(this);
        rootView.findViewById(R.id.follow_num_frame).setOnClickListener(this);
        rootView.findViewById(R.id.funs_num_frame).setOnClickListener(this);
        rootView.findViewById(R.id.qrcode).setOnClickListener(this);
        rootView.findViewById(R.id.id_edit_icon).setOnClickListener(this);
        rootView.findViewById(R.id.frame_feedback).setOnClickListener(this);
        mycar.setOnClickListener(this);
        setting.setOnClickListener(this);
        qrcode.setOnClickListener(this);
        customCenter.setOnClickListener(this);
        // Profile text is filled here on first build and again in every onResume.
        refreshUserInfo();

        rootView.findViewById(R.id.root_toolbar).setBackgroundResource(R.color.bg_page_top_gradient_top);
    }

    private void refreshUserInfo() {
        String name = UserInfoStore.getInstance().getUser().getNickName();
        // 脱敏的手机号不作为昵称显示
        if (!StringUtils.isEmpty(name) && (name.length() != 11 || !name.contains("****"))) {
            nameView.setText(TextHighlighter.highlight(name));
        }
        AppPrefs.getScoreTip(getActivity());
        String des = UserInfoStore.getInstance().getUser().getIntroduction();
        if (!StringUtils.isEmpty(des)) {
            userDesView.setText(des);
        }
        // For a club member, the avatar gets a tag built from member type and level, the
        // description is overwritten with the club name, and the level badge is set. Otherwise the
        // avatar is shown without a tag and the level image is left as it was.
        if (UserInfoStore.getInstance().getFriendMemberInfo() != null) {
            headView.setHeadWithTag(getActivity(), UserInfoStore.getInstance().getUser().getAvatarUrl(), headView.combineTypeLevel(UserInfoStore.getInstance().getFriendMemberInfo().getMemberType(), UserInfoStore.getInstance().getFriendMemberInfo().getLevel()), "");
            userDesView.setText("车友会：" + UserInfoStore.getInstance().getFriendMemberInfo().getClubName());
            levelImageView.setImageResource(UserInfoUtils.buildMemberBadge(headView.combineTypeLevel(UserInfoStore.getInstance().getFriendMemberInfo().getMemberType(), UserInfoStore.getInstance().getFriendMemberInfo().getLevel())).getLevelMarker());
        } else {
            headView.setHeadWithTagText(getActivity(), UserInfoStore.getInstance().getUser().getAvatarUrl(), "");
        }
    }

    /**
     * 用户汽车管理相关事件响应
     */
    private void onCarMenuClick(int position) {
        // Positions 0 to 3 lead to the same screens as the charge, family, car-manager and setting
        // layouts in onClick. Any other position does nothing.
        switch (position) {
            case 0:
                Intent intent = new Intent(getActivity(),ChargeStationMapActivity.class);
                startActivity(intent);
                break;
            case 1:
                mainActivity.launchActivity(MyFamilyActivity.class);
                break;
            case 2:
                mainActivity.launchActivity(MyCarActivity.class);
                break;
            case 3:
                mainActivity.launchActivity(SettingMainActivity.class);
                break;
            default:
                break;
        }
    }

    private boolean isWXCallBack(SHARE_MEDIA share_media) {
        // This is true for WeChat chat, WeChat Moments and WeChat favorites, and false for every
        // other platform.
        return share_media == SHARE_MEDIA.WEIXIN
                || share_media == SHARE_MEDIA.WEIXIN_CIRCLE
                || share_media == SHARE_MEDIA.WEIXIN_FAVORITE;
    }

    /**
     * 用户论坛管理相关事件响应
     */
    private void onBbsMenuClick(int position) {
        // Positions 0 and 1 open activities by class, and position 2 uses MyActListActivity's own
        // start helper. Any other position does nothing.
        switch (position) {
            case 0:
                mainActivity.launchActivity(MyPublishListActivity.class);
                break;
            case 1:
                mainActivity.launchActivity(MyFavoriteActivity.class);
                break;
            case 2:
                MyActListActivity.start(mainActivity);
                break;
            default:
                break;
        }
    }

    /**
     * 订单内容跳转
     * @param position 订单类型
     */
    private void onOrderMenuClick(int position) {
        // Positions 0 and 1 open order pages in the host by their fixed codes, and only position 0
        // reports a click event. Position 2 shows a coming-soon toast, and any other position does
        // nothing.
        switch (position) {
            case 0:
                mainActivity.openUrl("https://www.vendor.example/order/" + "101001");
                TraceReporter.reportClick(MemberFragment.class, "Order form");
                break;
            case 1:
                mainActivity.openUrl("https://www.vendor.example/order/" + "103001");
                break;
            case 2:
                ToastUtils.showText(getActivity(), "敬请期待");
                break;
        }


    }


    private void adjustNameWidth() {
        // This is integer pixel math. For example, a 500 px row gives a maximum name width of 500
        // / 2 - 25 = 225 px.
        nameView.setMaxWidth(nicknameLayout.getWidth() / 2 - 25);
    }

    /**
     * The checks run in order: GPS enabled, then both location grants, then a cached fix. A
     * missing grant triggers the permission request with code 104 and returns without sharing.
     */
    private void requestLocation() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtils.showText(getActivity(), "请打开GPS定位以获取服务");
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), locationPermissions, 104);
            return;
        }
        if (lastLocation != null) {
            loadShareUrl(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            // With no cached fix, this registers for GPS updates with a 2000 ms minimum interval
            // and a 200 m minimum distance. The listener only stores the fix, and a later call to
            // this method uses it for the share.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 200, locationListener);
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are ignored, so lastLocation only ever holds a real fix once it is set.
            if (location != null) {
                lastLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void updateBadge() {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // A total below 1 hides the badge.
                if (messageBox.totalCount < 1) {
                    badgeView.setVisibility(View.INVISIBLE);
                } else {
                    BadgeUtils.setBadgeCount(badgeView, 0);
                }
            }
        });
    }

    private void resetTitle() {
        TextView tvMainTitle = rootView.findViewById(R.id.id_tv_maintitle);
        tvMainTitle.setText("");
    }

    /**
     * Null data returns without sharing. The link, thumbnail, title and description all come from
     * the server's share data, and the sheet lists WeChat as its only target.
     */
    private void shareWebLink(ShareUrl.Data data) {
        if (data == null) {
            return;
        }
        UMWeb web = new UMWeb(data.getShareUrl());
        web.setThumb(new UMImage(getActivity(), data.getThumbnailUrl()));
        web.setTitle(data.getTitle());
        web.setDescription(data.getRemark());
        new ShareAction(getActivity()).withMedia(web).
                setDisplayList(SHARE_MEDIA.WEIXIN).
                setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // For WeChat targets, a missing WeChat app shows a toast and skips the
                        // analytics report. The report is sent only when the app is installed.
                        if (isWXCallBack(share_media)) {
                            if (!ShareUtil.isWeChatInstalled(getActivity())) {
                                ToastUtils.showText(getActivity(), "请先安装微信");
                                return;
                            }
                            TraceReporter.reportClick(MemberFragment.class, "deliver friends_select platform");
                        }
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        isWXCallBack(share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // The throwable's message is appended directly after the share-failure
                        // text.
                        ToastUtils.showText(getActivity(), getString(R.string.share_fail) + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        isWXCallBack(share_media);
                    }
                }).open();
    }
    /**
     * An empty number shows a toast instead of a dialog. Otherwise a confirmation dialog shows the
     * number, and its OK button opens the dialer with that number. The type only picks the
     * analytics event, and any other type reports nothing.
     */
    private void dialPhone(final String phone, final String type) {

        if (!StringUtils.isEmpty(phone)) {
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setContentText(phone);
            dialog.hideTitle();
            dialog.setOkButton("呼叫", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_DIAL fills in the dialer and leaves the call to the user. For
                    // example, the number 123 becomes the URI tel:123.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(String.format("tel:%s", phone)));
                    // The dialer is started as a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismissIfShowing();
                    if (rescueType.equals(type)) {
                        TraceReporter.reportClick(MemberFragment.class, "rescue_phone");
                    } else if (serviceType.equals(type)) {
                        TraceReporter.reportClick(MemberFragment.class, "service_phone");
                    }
                }
            });
            dialog.show();
        } else {
            ToastUtils.showText(getActivity(), "电话为空");
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id, and ids not listed here are ignored. Several ids lead to the
        // same screens as the card grids, so a change to one destination may need to be made in
        // both places.
        switch (view.getId()) {
            case R.id.charge_layout:
                Intent intent = new Intent(getActivity(),ChargeStationMapActivity.class);
                startActivity(intent);
                break;
            case R.id.family_layout:
                mainActivity.launchActivity(MyFamilyActivity.class);
                break;
            case R.id.car_manager_layout:
                mainActivity.launchActivity(MyCarActivity.class);
                break;
            case R.id.setting_layout:
                mainActivity.launchActivity(SettingMainActivity.class);
                break;
            case R.id.feed_back_layout:
                FeedbackActivity.startWithFirstFlag(getActivity(), true);
                break;
            case R.id.id_view_rescue:
                // 救援
                dialPhone(getResources().getString(R.string.service_tel_rescue), rescueType);

                break;
            case R.id.frame_custom_service:

                dialPhone("4000000000",
                        serviceType);
                break;
            case R.id.qrcode:
                // The QR code screen receives a type string together with the current user's id.
                QRCodeActivity.launch(getActivity(), "sitech.qr.code.user", UserInfoStore.getInstance().getUser().getUserId());
                break;
            case R.id.frame_feedback:
                openFeedback();
                break;
            case R.id.frame_setting:
                mainActivity.launchActivity(SettingMainActivity.class);
                break;
            case R.id.id_tv_member_name:
            case R.id.user_des:
            case R.id.id_img_member_header:
            case R.id.id_edit_icon:
                mainActivity.launchActivity(MemberUserInfoActivity.class);
                break;
            case R.id.checkin:
                // The choice uses the cached SignInState. After a check-in or a synced signed-in
                // status, taps open the points page instead of checking in again.
                if (SignInState.getInstance().isSignedIn()) {
                    mainActivity.launchActivity(MemberIntegralActivity.class);
                } else {
                    doCheckIn();
                }
                break;
            case R.id.pub_num_frame:
                mainActivity.launchActivity(MyPublishListActivity.class);
                break;
            case R.id.follow_num_frame:
                // The same activity serves both follow and fan lists, and the type string chooses
                // which list it shows.
                Bundle bundle = new Bundle();
                bundle.putString("type", "type_person_list_follow");
                mainActivity.launchActivity(FollowOrFansActivity.class,bundle);
                break;
            case R.id.funs_num_frame:
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "type_person_list_fans");
                mainActivity.launchActivity(FollowOrFansActivity.class,bundle1);
                break;
        }
    }
}
