/*
 * Shows users near the device and lets the user narrow the results by distance and type. onCreate
 * builds the two choice lists. initViews then binds views, checks that GPS is enabled and location
 * permission is held, reads the last known GPS or network fix, converts it with
 * MapUtils.convertGpsToAmap and asks the NearbyPresenter for current users and for the filtered
 * page. When permission is missing it is requested with code 104, and initViews runs again on
 * grant. Results come back in onNearbyCurrentLoaded and fill the adapter, while showState switches
 * between list, no-data and location-failed views. The filter panel edits distanceChoices and
 * typeChoices, keeps deep copies for restoring, and the sure button turns the selection into
 * distanceFilter and typeFilter for a new page query.
 */
package com.zalvolio.sitech.module.nearby;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.UserInfoStore;
import cn.talririx.library.common.view.ToastUtils;
import com.amap.api.location.DPoint;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.NearbyUserAdapter2;
import com.zalvolio.sitech.model.bean.NearbyChoose;
import com.zalvolio.sitech.model.bean.NearbyCurrent;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.presenter.NearbyPresenter;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近 （ 用户查询列表 ）
 */
public class NearbyActivity extends BaseMvpActivity<NearbyCurrentContract.NearbyCurrentPresenter>
        implements
        NearbyCurrentContract.NearbyCurrentView,
        View.OnClickListener {

    /**
     * Requested with request code 104, which onRequestPermissionsResult checks; only the two
     * location permissions decide whether loading goes on.
     */
    private final static String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * 距离选项
     */
    private List<NearbyChoose> distanceChoices;
    /**
     * 类型选项
     */
    private List<NearbyChoose> typeChoices;
    /**
     * Filled with rawInfos by refreshUserList; an item tap opens PersonalHomepageActivity with
     * that user's id.
     */
    private NearbyUserAdapter2 userAdapter;
    /**
     * 顶部距离filter
     */
    private LinearLayout distanceLayout;
    /**
     * 顶部类型filter
     */
    private LinearLayout typeLayout;
    /**
     * 设置Icon
     */
    private ImageView settingIcon;
    /**
     * 筛选Icon
     */
    private ImageView filterIcon;
    /**
     * 筛选view
     */
    private View filterView;
    /**
     * 人员装载器
     */
    private RecyclerView userList;
    /**
     * 用户拷贝列表
     */
    private List<NearbyCurrent.Info> infos;
    /**
     * 用户列表
     */
    private List<NearbyCurrent.Info> rawInfos;
    /**
     * 关闭 筛选view
     */
    private ImageView closeIcon;
    /**
     * 顶部 筛选布局
     */
    private RelativeLayout filterContainer;
    /**
     * 出行伴侣布局
     */
    private LinearLayout tripFriendLayout;
    /**
     * 用户加载不出来
     * */
    private View locationFailView;
    /**
     * 附近用户TextView布局
     */
    private TextView locationTitleText;
    /**
     * 无数据TextView布局
     */
    private TextView noDataText;
    private LocationManager locationManager;
    /**
     * 缓存用户列表
     */
    private List<NearbyCurrent.Info> pendingInfos;
    /**
     * 距离选项 深度拷贝 数据
     */
    private List<NearbyChoose> savedDistanceChoices;
    /**
     * 类型选项 深度拷贝 数据
     */
    private List<NearbyChoose> savedTypeChoices;

    /**
     * 确定文字
     */
    private TextView sureText;
    /**
     * 筛选布局
     */
    private LinearLayout filterContentLayout;
    /**
     * 纬度
     */
    private double latitude = 0;
    /**
     * 经度
     */
    private double longitude = 0;
    /**
     * Type
     */
    private int typeFilter = 3;
    /**
     * 距离
     */
    private int distanceFilter = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        StatusBarUtils.initStatusBar(this);

        initTitleBar();
        // The choice lists must exist before initViews, because the click handlers and the sure
        // button read them; resetTypeChoices also takes the first saved copy of the type choices.
        resetTypeChoices();
        // On this first call savedDistanceChoices is still null, so it also takes the first saved
        // copy of the distance choices.
        resetDistanceChoices();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Goes on only for request code 104 and when either location permission is now granted; on
        // refusal the screen stays in the list state set before the request, with no rows.
        if (requestCode == 104 && (ContextCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Reruns all of initViews, which finds and binds the views again, builds a new adapter
            // and then goes on to the location lookup.
            initViews();
        }
    }

    private void initTitleBar() {
        toolbarHelper.setTitleText(getResources().getString(R.string.nearby_title));
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener(view -> onBackClicked(view));
    }

    /**
     * 重置类型选项
     */
    private void resetTypeChoices() {
        // Clearing in place keeps the same list object; the loop then leaves two unselected
        // entries with data 0, and the type backup is refreshed on every call.
        if (typeChoices == null) {
            typeChoices = new ArrayList<>();
        } else {
            typeChoices.clear();
        }

        for (int i = 0; i < 2; i++) {
            NearbyChoose choose = new NearbyChoose();
            choose.setSelected(false);
            choose.setData(0);
            typeChoices.add(choose);
        }

        // 选中状态保存
        backupTypeChoices();
    }

    /**
     * 重置距离选项
     */
    private void resetDistanceChoices() {

        if (distanceChoices == null) {
            distanceChoices = new ArrayList<>();
        } else {
            distanceChoices.clear();
        }

        for (int i = 0; i < 3; i++) {
            NearbyChoose choose = new NearbyChoose();
            choose.setSelected(false);
            choose.setData(0);
            distanceChoices.add(choose);
        }

        // 选中状态保存
        if (savedDistanceChoices == null) {
            backupDistanceChoices();
        }
    }

    /**
     * getLastKnownLocation below is reached only after the permission check has passed without a
     * request.
     */
    @SuppressLint("MissingPermission")
    private void initViews() {
        locationTitleText = findViewById(R.id.id_tv_location_title);
        noDataText = findViewById(R.id.id_tv_no_data);
        locationFailView = findViewById(R.id.id_view_location_fail);
        filterContentLayout = findViewById(R.id.id_llayout_filter_content);
        // This id has no case in onClick, so taps on the panel content go to the default branch
        // and do nothing.
        filterContentLayout.setOnClickListener(this);
        distanceLayout = findViewById(R.id.id_llayout_distance);
        bindDistanceClicks();
        typeLayout = findViewById(R.id.id_llayout_type);
        bindTypeClicks();

        // 确认 取消
        sureText = findViewById(R.id.id_tv_sure);
        sureText.setOnClickListener(this);

        closeIcon = findViewById(R.id.id_iv_close);
        closeIcon.setOnClickListener(this);

        /**
         * 筛选
         */
        filterIcon = findViewById(R.id.id_iv_filter);
        filterIcon.setOnClickListener(this);
        settingIcon = findViewById(R.id.id_iv_setting);
        settingIcon.setOnClickListener(this);

        filterView = findViewById(R.id.id_view_filter);
        filterView.setOnClickListener(this);


        tripFriendLayout = findViewById(R.id.id_llayout_trip_friend);
        tripFriendLayout.setOnClickListener(this);

        userList = findViewById(R.id.id_rv_user);
        userAdapter = new NearbyUserAdapter2(this, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userList.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userList.setAdapter(userAdapter);

        userAdapter.setOnItemClickListener(new NearbyUserAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", "" + userAdapter.getItem(postion).getUserId());
                    jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });

        // The list state is shown first and is replaced below if GPS is off or no fix exists.
        showState(1);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's enabled flag is checked; when it is off the fail view is shown
        // and no lookup is tried, although the network provider serves as a fallback further down.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtils.show(this, "请打开GPS定位以获取更好的服务");
            showState(3);
            return;
        } else {
            // The request is made only when neither location permission is held; either one is
            // enough to go on.
            if (ContextCompat.checkSelfPermission(this, Manifest
                    .permission.ACCESS_FINE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED && ContextCompat.checkSelfPermission
                    (this, Manifest.permission
                            .ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 104);
                return;
            }
        }

        // The GPS fix is preferred, with the network provider's last fix as the fallback.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (null != location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            // The raw fix is converted to AMap coordinates; when the conversion returns null the
            // raw values are kept.
            DPoint point = MapUtils.convertGpsToAmap(this, latitude, longitude);
            if (null != point) {
                latitude = point.getLatitude();
                longitude = point.getLongitude();
            }
            /**
             * 查询 附近当前用户
             */
            presenter.loadNearbyCurrent(latitude, longitude, UserInfoStore.getInstance()
                    .getUser().getUserId());
        } else {
            // With no fix the failed state is shown and nothing is loaded.
            showState(3);
            return;
        }

        /**
         * 查询 附近页 用户
         */
        presenter.loadNearbyPage(latitude, longitude, distanceFilter, typeFilter);
    }

    /**
     * 是否可点击
     */
    private boolean hasSelection() {
        // Returns true as soon as any distance or type entry is selected, skipping null lists and
        // null entries; the sure button ignores taps while this is false.
        if (null != distanceChoices) {
            for (NearbyChoose item : distanceChoices) {
                if (null != item && item.isSelected()) {
                    return true;
                }
            }
        }

        if (null != typeChoices) {
            for (NearbyChoose item : typeChoices) {
                if (null != item && item.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重置确认字体颜色
     */
    private void updateSureColor() {
        // The sure text uses the active colour only while something is selected.
        if (hasSelection()) {
            sureText.setTextColor(getResources().getColor(R.color.colorPrimary_middle));
        } else {
            sureText.setTextColor(getResources().getColor(R.color.nearby_sure));
        }
    }

    /**
     * 绑定 距离过滤条件 点击
     */
    private void bindDistanceClicks() {
        // Child i of distanceLayout must line up with distanceChoices index i, because
        // refreshDistanceFilter styles child i from entry i.
        distanceLayout.getChildAt(0).setOnClickListener(view -> onDistanceOneClicked(view));
        distanceLayout.getChildAt(1).setOnClickListener(view -> onDistanceThreeClicked(view));
        distanceLayout.getChildAt(2).setOnClickListener(view -> onDistanceFiveClicked(view));

    }

    /**
     * 绑定 类型 过滤条件 点击
     */
    private void bindTypeClicks() {
        // Same index pairing as for distance: child 0 goes with typeChoices entry 0, child 1 with
        // entry 1.
        typeLayout.getChildAt(0).setOnClickListener(view -> onTypeFirstClicked(view));
        typeLayout.getChildAt(1).setOnClickListener(view -> onTypeSecondClicked(view));
    }

    private void onDistanceOneClicked(View view) {
        // 选中状态保存
        backupDistanceChoices();

        // Distance choices are exclusive: tapping the selected one clears all three, tapping
        // another clears all and selects only it, with data 1, 3 or 5 for the three children.
        if (distanceChoices.get(0).isSelected()) {
            resetDistanceChoices();
        } else {
            // 互斥
            resetDistanceChoices();
            distanceChoices.get(0).setSelected(true);
            distanceChoices.get(0).setData(1);
        }
        refreshDistanceFilter();
    }

    private void onDistanceThreeClicked(View view) {
        // 选中状态保存
        backupDistanceChoices();

        // Index 1 carries 3 into distanceFilter when the selection is confirmed.
        if (distanceChoices.get(1).isSelected()) {
            resetDistanceChoices();
        } else {
            resetDistanceChoices();
            distanceChoices.get(1).setSelected(true);
            distanceChoices.get(1).setData(3);
        }
        refreshDistanceFilter();
    }

    private void onDistanceFiveClicked(View view) {
        // 选中状态保存
        backupDistanceChoices();

        // Index 2 carries 5, the same value distanceFilter falls back to when no distance is
        // selected.
        if (distanceChoices.get(2).isSelected()) {
            resetDistanceChoices();
        } else {
            resetDistanceChoices();
            distanceChoices.get(2).setSelected(true);
            distanceChoices.get(2).setData(5);
        }
        refreshDistanceFilter();
    }

    private void onTypeFirstClicked(View view) {
        // 选中状态保存
        backupTypeChoices();
        // Type choices toggle independently of each other; each tap on index 0 sets its data to 2,
        // whether it selects or deselects.
        if (typeChoices.get(0).isSelected()) {
            typeChoices.get(0).setSelected(false);
            typeChoices.get(0).setData(2);
        } else {
            typeChoices.get(0).setSelected(true);
            typeChoices.get(0).setData(2);
        }
        refreshTypeFilter();
    }

    private void onTypeSecondClicked(View view) {
        // 选中状态保存
        backupTypeChoices();
        // Each tap on index 1 sets its data to 1; both types may be selected at once.
        if (typeChoices.get(1).isSelected()) {
            typeChoices.get(1).setSelected(false);
            typeChoices.get(1).setData(1);
        } else {
            typeChoices.get(1).setSelected(true);
            typeChoices.get(1).setData(1);

        }
        refreshTypeFilter();
    }

    /**
     * 刷新距离过滤条件
     */
    private void refreshDistanceFilter() {
        // A null or empty list returns before updateSureColor, so the sure colour is left
        // unchanged.
        if (null == distanceChoices || distanceChoices.size() == 0) {
            return;
        }
        for (int i = 0; i < distanceChoices.size(); i++) {
            if (distanceChoices.get(i).isSelected()) {
                // Selected children get the selected background and white text, the others the
                // plain background and the search-content colour; each child is cast to TextView,
                // so the layout's children must be TextViews.
                distanceLayout.getChildAt(i).setBackgroundResource(R.drawable.nearby_bg_selected);
                ((TextView) (distanceLayout.getChildAt(i))).setTextColor(getResources().getColor
                        (R.color.white));
            } else {
                distanceLayout.getChildAt(i).setBackgroundResource(R.drawable.nearby_bg);
                ((TextView) (distanceLayout.getChildAt(i))).setTextColor(getResources().getColor
                        (R.color.bbs_search_content));
            }
        }
        // 确认
        updateSureColor();
    }

    /**
     * 刷新类型过滤条件
     */
    private void refreshTypeFilter() {
        if (null == typeChoices || typeChoices.size() == 0) {
            return;
        }
        for (int i = 0; i < typeChoices.size(); i++) {
            if (typeChoices.get(i).isSelected()) {
                typeLayout.getChildAt(i).setBackgroundResource(R.drawable.nearby_bg_selected);
                ((TextView) (typeLayout.getChildAt(i))).setTextColor(getResources().getColor(R
                        .color.white));
            } else {
                typeLayout.getChildAt(i).setBackgroundResource(R.drawable.nearby_bg);
                ((TextView) (typeLayout.getChildAt(i))).setTextColor(getResources().getColor(R
                        .color.bbs_search_content));
            }
        }
        // 确认
        updateSureColor();
    }

    private void onBackClicked(View view) {
        this.finish();
    }

    /**
     * 返回控制
     */
    private void showState(int type) {
        // Posting through runOnUiThread lets presenter callbacks call showState from any thread; 1
        // shows the list, 2 the no-data text, and any other value the location-failed view.
        runOnUiThread(() -> showPage(type));
    }

    /**
     * 返回UI控制
     */
    private void showPage(int type) {
        if (1 == type) {
            locationTitleText.setVisibility(View.VISIBLE);
            userList.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            locationFailView.setVisibility(View.GONE);
        } else if (2 == type) {
            locationTitleText.setVisibility(View.GONE);
            userList.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            locationFailView.setVisibility(View.GONE);
        } else {
            //定位失败
            locationTitleText.setVisibility(View.GONE);
            userList.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
            locationFailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新用户列表
     */
    private void refreshUserList() {
        // The adapter gets rawInfos, the list from the presenter, not the deep copy kept in infos.
        userAdapter.setDatas(rawInfos);
    }

    /**
     * 保存 距离 选择状态
     */
    private void backupDistanceChoices() {
        try {
            // Called at the start of each distance tap handler, so the copy holds the choices as
            // they were before that tap; a failed copy is printed and the older copy stays.
            savedDistanceChoices = MapUtils.deepCopyList(distanceChoices);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * 保存 类型 选择状态
     */
    private void backupTypeChoices() {
        try {
            // Called at the start of each type tap handler and in resetTypeChoices; a failed copy
            // is printed and the older copy stays.
            savedTypeChoices = MapUtils.deepCopyList(typeChoices);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onNearbyCurrentLoaded(NearbyCurrent nearbyCurrent) {
        // A null answer, null data or an empty list shows the no-data text; otherwise the list
        // state is shown and the data is stored.
        if (nearbyCurrent != null && nearbyCurrent.getData() != null && nearbyCurrent.getData()
                .size() != 0) {
            showState(1);
            try {
                rawInfos = nearbyCurrent.getData();
                // rawInfos is set before the deep copy, so the list still refreshes if the copy
                // throws.
                infos = MapUtils.deepCopyList(nearbyCurrent.getData());
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            runOnUiThread(() -> refreshUserList());
        } else {
            showState(2);
        }
    }

    @Override
    protected NearbyCurrentContract.NearbyCurrentPresenter createPresenter() {
        return new NearbyPresenter();
    }

    private void resetFilter() {
        // Hides the panel and replaces both choice lists with the copies last saved by
        // backupDistanceChoices and backupTypeChoices, then restyles both rows to match them.
        filterView.setVisibility(View.GONE);
        try {
            distanceChoices = MapUtils.deepCopyList(savedDistanceChoices);
            typeChoices = MapUtils.deepCopyList(savedTypeChoices);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        refreshDistanceFilter();
        refreshTypeFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon and the dimmed filter background both restore the saved choices and
            // close the panel.
            case R.id.id_iv_close:
                resetFilter();
                break;
            case R.id.id_view_filter:
                resetFilter();
                break;
            case R.id.id_iv_filter:
                // Opening the panel saves no copy; the saved choices come only from the tap
                // handlers and the reset methods.
                filterView.setVisibility(View.VISIBLE);
                break;
            case R.id.id_llayout_trip_friend:
                jumpToActivityPlain(ChooseTripActivity.class);
                break;
            case R.id.id_iv_setting:
                jumpToActivityPlain(NearbySettingActivity.class);
                break;
            case R.id.id_tv_sure:
                // With nothing selected the tap is ignored and the panel stays open.
                if (!hasSelection()) {
                    break;
                }
                // Example: only the 3 km entry selected gives distanceFilter 3, while no distance
                // selected keeps 5.
                distanceFilter = 5;
                //其它情况  重置为默认距离 5公里
                //距离
                for (int i = 0; i < distanceChoices.size(); i++) {
                    if (distanceChoices.get(i).isSelected()) {
                        distanceFilter = distanceChoices.get(i).getData();
                        break;
                    }
                }
                //类型
                typeFilter = 3;
                // Both types selected, or neither, gives 3; only the first gives 2 and only the
                // second gives 1, taken from each entry's data.
                if (typeChoices.get(0).isSelected() && typeChoices.get(1).isSelected()) {
                    typeFilter = 3;
                } else if (typeChoices.get(0).isSelected()) {
                    typeFilter = typeChoices.get(0).getData();
                } else if (typeChoices.get(1).isSelected()) {
                    typeFilter = typeChoices.get(1).getData();
                } else {
                    typeFilter = 3;
                }
                /**
                 * 查询 附近页 用户
                 */
                // Without a fix latitude and longitude are still 0, and nothing is loaded.
                if (latitude != 0 || longitude != 0) {
                    presenter.loadNearbyPage(latitude, longitude, distanceFilter, typeFilter);
                }
                // The panel closes whether or not a query was sent, and the saved copies are not
                // updated here.
                filterView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
