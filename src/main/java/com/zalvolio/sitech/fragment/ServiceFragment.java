/*
 * Service centre screen: a grid of service tiles plus a card for the nearest service station. On
 * the first view creation, initViews wires each tile, tries to get a fix from GPS or the network,
 * and queries the nearest station. It uses 0,0 when GPS is off, permission is missing or no fix
 * exists yet. lastLocation holds the fix and is shared by initViews, the location listener,
 * shareLocation and the permission callback. station holds the last parsed station for the card
 * and its phone button. The friend tile turns the stored fix into a share link sent to WeChat, and
 * the complaint tile opens the feedback list or form depending on whether any feedback exists.
 */
package com.zalvolio.sitech.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.FeedBackHTTPData;
import com.zalvolio.sitech.model.bean.ServiceStationBean;
import com.zalvolio.sitech.model.bean.ShareUrl;
import com.zalvolio.sitech.model.bean.StationListInfoBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;
import com.zalvolio.sitech.module.service.ServiceStationActivity;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ShareUtil;
import com.zalvolio.sitech.view.CustomService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.api.ChargeApi;
import app.api.FeedbackApi;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpResult;

import org.json.JSONException;

import app.util2.Logger2;
import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

/**
 * 客服中心
 */
public class ServiceFragment extends BaseCarFragment implements View.OnClickListener {
    /**
     * Inflated once and reused; initViews runs only when it is first created.
     */
    private View rootView;
    private CustomService maintainService, fenceService, complainService, friendService, rescueService,
            chargeService;
    private TextView titleView, infoView, addrView;
    private View telView, stationFrame, stationInfoFrame;
    private RelativeLayout serviceLayout;
    private AppCompatImageView serviceImage;
    //地址监听
    private LocationManager locationManager;
    /**
     * Overwritten, not merged: initViews and the permission callback set it from a last-known
     * location, which can be null, while the listener only ever stores a non-null fix.
     */
    private Location lastLocation;
    /**
     * Last station parsed from a successful response; a later failed parse leaves the earlier one
     * in place, and the phone button reads it.
     */
    private ServiceStationBean station;
    /**
     * Single shared instance from getInstance, so the view and state built on first use are kept
     * for later uses of the screen.
     */
    private static ServiceFragment instance;
    private BaseActivity activity;
    /**
     * Requested together under code 104; onRequestPermissionsResult treats refusal of any of the
     * three, phone state included, as a denial.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Only stores the newest non-null fix; nothing is reloaded when it arrives. The stored fix is
     * picked up by the next shareLocation call. The updates stop when the fragment is destroyed.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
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

    /**
     * Creates the instance on the first call and returns the same one afterwards; there is no
     * locking, so calls must come from one thread.
     */
    public static ServiceFragment getInstance() {
        if (instance == null) {
            instance = new ServiceFragment();
        }
        return instance;
    }

    /**
     * Takes latitude first, the reverse of loadNearestStation. onLayoutReady is called before the
     * request, and onPermissionsReady after both success and failure. This relies on
     * MainActivity.instance being set when it starts; the answer hides that screen's loading.
     */
    private void loadShareUrl(double latitude, double longitude) {
        // The static field is read once at call time and the callbacks capture this reference, so
        // loading is hidden on that same activity.
        MainActivity main = MainActivity.instance;
        main.showLoading2();
        // Coordinates are sent as Double.toString text; for example, 31.23 and 121.47 become
        // "31.23" and "121.47".
        FeedbackApi.getPositionShareUrl(latitude + "", longitude + "", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Hidden before the type check, so any success response clears the loading state.
                ThreadUtils.runOnUiThread(() -> main.hideLoading2());
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult responseResult = (HttpResult) obj;
                ShareUrl shareUrl = GsonUtils.fromJson(responseResult.getResponseText(), ShareUrl.class);
                // On 200 the share panel opens only when data is present; other codes show the
                // server message if the body parsed.
                if (responseResult.getCode() == 200) {
                    if (shareUrl != null && shareUrl.getData() != null) {
                        ThreadUtils.runOnUiThread(() -> shareWeb(shareUrl.getData()));
                    }
                } else {
                    if (shareUrl != null) {
                        ThreadUtils.runOnUiThread(() -> ToastUtils.showText(getActivity(), shareUrl.getMessage()));
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                ThreadUtils.runOnUiThread(() -> main.hideLoading2());
            }
        });
    }

    /**
     * Takes longitude first; 0 for both means no location, and the card then shows the phone only,
     * without a distance.
     */
    private void loadNearestStation(double longitude, double latitude) {
        ChargeApi.queryServiceStations(longitude + "", latitude + "", 0,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (!(obj instanceof HttpResult)) {
                            return;
                        }
                        HttpResult responseResult = (HttpResult) obj;
                        if (responseResult.getCode() == 200) {
                            try {
                                // Takes the first object of the data array and then the first
                                // station in its list; an empty array or list throws, the
                                // exception is caught, and station keeps its previous value.
                                JSONObject data = JSONObject.parseArray(responseResult.getResponseJson()
                                        .getString("data")).getJSONObject(0);
                                StationListInfoBean infoBean = GsonUtils.fromJson(data.toString(),
                                        StationListInfoBean.class);
                                station = infoBean.getServiceStationList().get(0);
                            } catch (JSONException | IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            // The card is filled on the UI thread only when a station with a city
                            // name is known; otherwise the frames keep their current visibility.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (station != null
                                            && !StringUtils.isEmpty(station.getCityName())) {
                                        titleView.setText(station.getCityName() + " | "
                                                + station.getDealerName());
                                        StringBuffer sb = new StringBuffer();
                                        // Only longitude is tested: with no location the info line
                                        // is just "电话：" plus the phone; with one it starts with
                                        // "距您", the distance text and " | ".
                                        if (longitude == 0) {
                                            sb.append("电话：" + station.getLinkPhone());
                                        } else {
                                            sb.append("距您" + station.getDistanceStr() + " | 电话：" + station.getLinkPhone());
                                        }
                                        infoView.setText(sb.toString());
                                        addrView.setText(station.getLinkAddr());
                                        stationInfoFrame.setVisibility(View.VISIBLE);
                                        stationFrame.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Called once, from the first onCreateView. It wires the six tiles and the station card, then
     * picks how to query the nearest station; each branch below issues exactly one
     * loadNearestStation call.
     */
    @SuppressLint("MissingPermission")
    private void initViews() {
        stationFrame = rootView.findViewById(R.id.station_frame);
        stationFrame.setOnClickListener(this);
        maintainService = rootView.findViewById(R.id.id_view_maintain);
        maintainService.setmIvIcon(R.drawable.service_maintain_order);
        maintainService.setmTvName("保养预约");
        // The maintenance and fence tiles only show the service_wait string.
        maintainService.setOnMyClickListener(new CustomService.ServiceClickListener() {
            @Override
            public void onAction() {
                ToastUtils.showText(getActivity(), getResources().getString(R.string.service_wait));
            }
        });
        fenceService = rootView.findViewById(R.id.id_view_fence);
        fenceService.setmIvIcon(R.drawable.service_efence);
        fenceService.setmTvName("电子围栏");
        fenceService.setOnMyClickListener(new CustomService.ServiceClickListener() {
            @Override
            public void onAction() {
                ToastUtils.showText(getActivity(), getResources().getString(R.string.service_wait));
            }
        });
        complainService = rootView.findViewById(R.id.id_view_complain);
        complainService.setmIvIcon(R.drawable.service_complain);
        complainService.setmTvName("一键投诉");
        // Tip text set on the complaint tile only.
        complainService.setTip("送积分");
        complainService.setOnMyClickListener(new CustomService.ServiceClickListener() {
            @Override
            public void onAction() {
                loadFeedback();
            }
        });

        friendService = rootView.findViewById(R.id.id_view_friend);
        friendService.setmIvIcon(R.drawable.service_friend);
        friendService.setmTvName("接送好友");
        friendService.setOnMyClickListener(new CustomService.ServiceClickListener() {
            @Override
            public void onAction() {
                shareLocation();
            }
        });
        rescueService = rootView.findViewById(R.id.id_view_rescue);
        rescueService.setmIvIcon(R.drawable.service_rescue);
        rescueService.setmTvName("道路救援");
        rescueService.setOnMyClickListener(new CustomService.ServiceClickListener() {
            @Override
            public void onAction() {
                // The number comes from the service_tel_rescue resource and goes through the
                // confirm dialog in callPhone.
                callPhone(getResources().getString(R.string.service_tel_rescue));
            }
        });
        chargeService = rootView.findViewById(R.id.id_view_charge);
        chargeService.setmIvIcon(R.drawable.service_charge);
        chargeService.setmTvName("充电地图");
        chargeService.setOnMyClickListener(new CustomService.ServiceClickListener() {
            @Override
            public void onAction() {
                activity.launchActivity(
                        ChargeStationMapActivity.class);
            }
        });
        AnimationUtils2.animate(stationFrame);
        serviceLayout = rootView.findViewById(R.id.id_rl_service);
        serviceImage = rootView.findViewById(R.id.id_iv_service);
        titleView = rootView.findViewById(R.id.title);
        infoView = rootView.findViewById(R.id.info);
        addrView = rootView.findViewById(R.id.addr);
        stationInfoFrame = rootView.findViewById(R.id.station_info_frame);
        telView = rootView.findViewById(R.id.tel);
        telView.setOnClickListener(this);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE); // 查询服务信息
        // With GPS off, the station is still loaded without coordinates and no listener is
        // registered.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtils.showText(getActivity(), "请打开GPS定位以获取更好的服务");
            loadNearestStation(0, 0);
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The GPS last-known fix is tried first, with the network provider as fallback; either
            // may be null.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            double longitude = 0.0;
            double latitude = 0.0;
            if (lastLocation == null) {
                // No fix yet: updates at most every 2000 ms and 200 m of movement are registered,
                // and the station query still goes out with 0,0.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L,
                        200.0F, locationListener); // 登记地理位置信息的变化
            } else {
                longitude = lastLocation.getLongitude(); // 获取经度
                latitude = lastLocation.getLatitude(); // 获取纬度
            }
            loadNearestStation(longitude, latitude);
        } else {
            // The station is queried at once without location; onRequestPermissionsResult queries
            // again if every permission is granted and a GPS fix exists.
            ActivityCompat.requestPermissions(activity,
                    LOCATION_PERMISSIONS, 104);
            loadNearestStation(0, 0);
        }
    }

    /**
     * Opens the feedback history when the user has any, otherwise the feedback form flagged as
     * first.
     */
    private void loadFeedback() {
        final BaseActivity host = (BaseActivity) getActivity();
        host.showLoading();
        // Requests page 0 with size 10; only the total decides which screen opens, and the list
        // passed on is whatever this page returned.
        FeedbackApi.getFeedbackList(0, 10,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        host.runOnUiThread(() -> host.hideLoading());
                        if (!(obj instanceof HttpResult)) {
                            return;
                        }
                        HttpResult responseResult = (HttpResult) obj;
                        Log.e("json", responseResult.getResponseText());
                        FeedBackHTTPData feedBackHTTPData = GsonUtils.fromJson(responseResult.getResponseText(),
                                FeedBackHTTPData.class);
                        // Stops without navigating when the body does not parse or the fragment is
                        // no longer attached.
                        if (feedBackHTTPData == null || feedBackHTTPData.getData() == null || getActivity() == null) {
                            return;
                        }
                        if (feedBackHTTPData.getData().getTotal() != 0) {
                            Logger2.log("feedback", "tag1");
                            FeedBackHTTPData.FeedbackData feedbackData = feedBackHTTPData.getData();
                            FeedbackListActivity.start(getActivity(), feedbackData.getTotal(), feedbackData.getFeedbackList());
                        } else {
                            FeedbackActivity.startWithFirstFlag(getActivity(), true);
                        }

                    }
                });
    }

    /**
     * Requires GPS. With permission and a stored fix it requests the share link; otherwise it only
     * registers updates or asks for permission, and the user has to tap again.
     */
    private void shareLocation() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtils.showText(getActivity(), "请打开GPS定位以获取服务");
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (lastLocation != null) {
                // Latitude first, matching loadShareUrl's parameter order.
                loadShareUrl(lastLocation.getLatitude(), lastLocation.getLongitude());
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L,
                        200.0F, locationListener);
            }
        } else {
            // The grant is then handled by onRequestPermissionsResult, which reloads the nearest
            // station rather than sharing.
            ActivityCompat.requestPermissions(activity,
                    LOCATION_PERMISSIONS, 104);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so initViews and the tile actions can use it; the cast requires a BaseActivity
        // host.
        activity = (BaseActivity) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Because the view is reused, initViews, with its location and permission logic, runs once
        // per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_service, null);
            initViews();
        }
        // A view can have only one parent, so a reused view is detached from its old container
        // before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.station_frame:
                activity.launchActivity(
                        ServiceStationActivity.class);
                break;
            case R.id.tel:
                // station is null until the first successful parse, so until then the button only
                // shows the empty-phone toast.
                if (station == null || StringUtils.isEmpty(station.getLinkPhone())) {
                    ToastUtils.showText(getActivity(), "电话为空");
                } else {
                    callPhone(station.getLinkPhone());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (isDetached()) {
            } else {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationManager is set only in initViews, so it is null when the view was never created.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 104 is the code used by both initViews and shareLocation.
        if (requestCode == 104) {
            // Empty results, as when the request is interrupted, change nothing.
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                // Every requested permission, READ_PHONE_STATE included, must be granted to reach
                // the location path.
                if (deniedPermissions.isEmpty()) {
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(
                                        XTBaseApplication.getInstance(),
                                        "请在设置中打开GPS定位，否则无法使用当前服务");
                            }
                        });
                        return;
                    }

                    // Rechecked so the location calls below run only with both location
                    // permissions present.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Only the GPS last-known fix is used here, without the network fallback or
                    // listener of initViews; with no fix, the card stays as it was loaded with
                    // 0,0.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        loadNearestStation(lastLocation.getLongitude(), lastLocation.getLatitude());
                    }
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showText(
                                    XTBaseApplication.getInstance(),
                                    "请在设置中打开定位权限，否则无法使用当前服务");
                        }
                    });
                }
            }
        }
    }


    /**
     * An empty number stops with a toast; otherwise a dialog shows the number with cancel and call
     * buttons.
     */
    private void callPhone(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            ToastUtils.showText(getActivity(), "电话为空");
            return;
        }
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setContentText(phoneNumber);
        dialog.showCancelButton();
        dialog.setOkButton("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(String.format("tel:%s", phoneNumber)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismissIfShowing();
            }
        });
        dialog.show();

    }


    /**
     * Builds a web link card from the server's share URL, thumbnail, title and remark, then opens
     * a share panel listing only WeChat.
     */
    private void shareWeb(final ShareUrl.Data data) {
        if (data == null) {
            return;
        }
        UMWeb web = new UMWeb(data.getShareUrl());
        UMImage thumb = new UMImage(getActivity(), data.getThumbnailUrl());
        web.setThumb(thumb); // 缩略图
        web.setTitle(data.getTitle()); // 标题
        web.setDescription(data.getRemark()); // 描述
        new ShareAction(getActivity()).withMedia(web).setDisplayList(
                SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // Warns when a WeChat target is chosen but WeChat is not installed; the callback
                // itself does not stop the share.
                if (isWXCallBack(share_media)) {
                    if (!ShareUtil.isWeChatInstalled(getActivity())) {
                        ToastUtils.showText(getActivity(), "请先安装微信");
                    }
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (isWXCallBack(share_media)) {
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                // Appends the throwable's message to the share_fail text.
                ToastUtils.showText(getActivity(), getString(R.string.share_fail) + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (isWXCallBack(share_media)) {
                }
            }
        }).open();

    }

    /**
     * True for any of the three WeChat targets: WEIXIN, WEIXIN_CIRCLE and WEIXIN_FAVORITE.
     */
    private boolean isWXCallBack(SHARE_MEDIA share_media) {
        return share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE || share_media == SHARE_MEDIA.WEIXIN_FAVORITE;
    }
}
