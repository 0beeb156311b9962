/*
 * Hosts the app's bottom-tab navigation and runs the startup sequence that must finish before the
 * tabs are usable. onCreate first requires a logged-in user, then requests permissions, reports
 * location, logs in to IM, starts SDKs, fetches the cloud control config, loads car info, builds
 * the tabs and starts the cloud message service. Which of the first two tabs is visible depends on
 * whether CarInfoManager holds a control id, and each car-info refresh re-evaluates that choice.
 * init() must run before updateTabVisibility and checkIntentMobile, because both read tabHost. The
 * static instance points at the live activity.
 */
package com.zalvolio.sitech.module.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.CommonDialog;

import com.google.gson.Gson;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.fragment.BaseCarFragment;
import com.zalvolio.sitech.fragment.CarControlFragment;
import com.zalvolio.sitech.model.bean.CloudControlResponse;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseMainActivity;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.module.lanuch.LaunchPresenter;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.DialogUtils;
import com.zalvolio.sitech.util.PushNotificationHelper;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.FileOperationUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.SdkInitializer;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.UserInfoUtils;
import com.zalvolio.sitech.util.VerifyUtils;
import com.zalvolio.sitech.util.download.DownloadStarter;
import com.zalvolio.sitech.view.ScreenShotPopup;
import com.zalvolio.sitechblelibrary.ble.BleManager;
import com.zalvolio.sitechblelibrary.ble.SitechBleManager;

import org.greenrobot.eventbus.EventBus;

import app.account.AccountKickHelper;
import app.carcontrol.CarInfoManager;
import cloud.CloudService;
import common.PreferenceHelper;
import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;
import app.flags.FlagValues;
import app.http.HttpResult;
import im.session.ImSessionHolder;
import app.util2.Logger2;
import permission.PermissionUtil;
import app.session.UserInfoStore;

public class MainActivity extends BaseMainActivity implements TabHost.OnTabChangeListener {

    private final static String logTag = MainActivity.class.getSimpleName();
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press show the hint.
     */
    private long lastBackPressTime = 0;
    private FragmentTabHost tabHost;
    private boolean firstRun = true;
    private Context context;
    private CloudService cloudService;
    private LaunchPresenter launchHelper;
    private ScreenShotPopup cloudMessageView;
    /**
     * Activity the cloud message popup was built for, compared by identity so the popup is rebuilt
     * when another activity comes to the front.
     */
    private Object cloudMessageOwner;
    /**
     * Set only after the login check in onCreate passes, so it stays unset when onCreate returns
     * early. onDestroy clears it only if it still refers to that activity.
     */
    public static MainActivity instance;

    private void init(){
        tabHost = findViewById(R.id.fth);
        tabHost.setOnTabChangedListener(this);

        // The listener is attached before setup and addTab, so onTabChanged can fire while the
        // first tab is being added.
        tabHost.setup(this, getSupportFragmentManager(),
                android.R.id.tabcontent);
        // Lets tab indicator views draw outside their own bounds.
        tabHost.getTabWidget().setClipChildren(false);
        // 新增tab
        for (int i = 0; i < AppConstants.TAB_TAGS.length; i++) {
            // Tab i uses the tag, fragment class, icon and title at index i of the AppConstants
            // arrays, so TAB_CLASSES, TAB_ICONS and TAB_TITLES must be at least as long as
            // TAB_TAGS.
            tabHost.addTab(
                    tabHost.newTabSpec(AppConstants.TAB_TAGS[i]).setIndicator(
                            getTabView(i)), AppConstants.TAB_CLASSES[i], null);
        }

        // A custom click listener replaces the default one for tab 1, so onTabCarClick must itself
        // switch to that tab.
        tabHost.getTabWidget().getChildAt(1).setOnClickListener(this::onTabCarClick);
    }

    /**
     * Tapping the car tab from another tab selects it. Tapping it while it is already shown makes
     * a CarControlFragment play its refresh animation.
     */
    private void onTabCarClick(View v) {
        Logger2.info(logTag, "mTabHost.getCurrentTab()--onClick-->" + tabHost.getCurrentTab());
        // 判断是第几个tab,跳转
        if (tabHost.getCurrentTab() != 1) {
            tabHost.setCurrentTab(1);
        } else {
            // 车控刷新
            Fragment f = getCurrentFragment();
            if (f instanceof CarControlFragment) {
                CarControlFragment carControlFragment = (CarControlFragment) f;
                carControlFragment.startRefreshAnimation();
            }
        }
    }

    @Override
    public void hideLoading2() {
        super.hideLoading2();

    }

    @Override
    public void showLoading2() {
        super.showLoading2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //本地未登录为空的情况，要重登录
        if (!UserInfoStore.getInstance().isLoggedIn() ) {
            AccountKickHelper.logoutAndNavigateToLogin();
            return;
        }

        StatusBarUtils.setStatusBar(this);
        launchHelper = new LaunchPresenter();
        // Request code 103 gets no handling in onRequestPermissionsResult.
        PermissionUtil.requestPermissions(this, launchHelper.getDeniedPermissions(this), 103);
        //上报位置
        MapUtils.locateAndReport(this);
        ImManager.loginWithCallback(null);

        //app内部的einit
        SdkInitializer.initSdks(XTBaseApplication.getInstance());


        MainActivity.this.context = this;
        instance = this;

        ImManager.handleNotificationIntent(this, getIntent());
        FileOperationUtils.init(XTBaseApplication.getInstance());
        //云控
        fetchCloudControl();
        //车控信息
        initCarControl();
        //UIView
        init();

        // Applies tab visibility from the cached car info as soon as the tabs exist.
        updateTabVisibility();
        initCommon();
        initCloudControl();
        //提醒通知开启
        checkNotificationPermission();
        ImSessionHolder.setMainTaskLaunching(false);
        // Handles extras on the launch intent: either a requested tab index or a check that the
        // mobile number matches.
        checkIntentMobile(getIntent());
        checkLoginStatus();
    }

    private void checkLoginStatus() {
        // The account check runs against the logged-in user's mobile number. A false result signs
        // the user out in handlePrivacyDecision.
        VerifyUtils.INSTANCE.checkAccount(MainActivity.this, UserInfoStore.getInstance().getUser().getMobile(),
                result -> handlePrivacyDecision(result));
    }

    private void checkIntentMobile(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing or empty "user_mobile" means no account check is needed. An optional
        // "pageIndex" then selects a tab and is removed, so onResume does not apply it a second
        // time.
        if (StringUtils.isEmpty(intent.getStringExtra("user_mobile"))) {
            if (intent.hasExtra("pageIndex")) {
                tabHost.setCurrentTab(intent.getIntExtra("pageIndex", 0));
                intent.removeExtra("pageIndex");
            }
            return;
        }
        // A number that differs from the stored one, for example "A" against "B", logs the user
        // out and shows a toast. A matching number changes nothing.
        if (!intent.getStringExtra("user_mobile").equals(UserInfoStore.getInstance().getUser().getMobile())) {
            AccountKickHelper.logoutAndNavigateToLogin();
            cn.talririx.library.common.view.ToastUtils.showText(MainActivity.this, "请使用同一手机号码进行登录");
            return;
        }
    }

    /**
     * Packs the web URL and the current access token under the keys "openUrl" and "token".
     */
    private Bundle buildWebBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("openUrl", ApiConfig.WEB_URL);
        bundle.putString("token", UserInfoStore.getInstance().getAccessToken());
        return bundle;
    }

    /**
     * Re-fetches car info and reacts when the bound car has changed. The control id is captured
     * before the request so that the success path can compare the old and new ids.
     */
    private void refreshControlStatus() {
        String legacyControlId = CarInfoManager.getInstance().getCarInfo().getControlId();
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            private void onControlIdCheck(String previousId) {
                String currentControlId = CarInfoManager.getInstance().getCarInfo().getControlId();
                // BLE key status is checked only for a new, non-empty id. Old "" and new "X"
                // triggers the check; old "X" and new "X" does not.
                if(StringUtils.isNotEmpty(currentControlId) && !currentControlId.equals(previousId)) {
                    initBleIfSupported();
                }

                if(getCurrentFragment() != null){
                    updateTabVisibility();
                }
            }

            @Override
            public void onFailure(Object object) {
                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;
                    // Only an HTTP 400 whose body code is "12032007" stores the server message as
                    // the car error description. Other failures just refresh the tabs.
                    if (httpResult.getCode() == 400) {
                        String errorCode = httpResult.getResponseJson().optString("code");
                        String errorMsg = httpResult.getResponseJson().optString("message");
                        if ("12032007".equals(errorCode)) {
                            Logger2.info(logTag, " carStatusBribery onSuccess ERRORCODE_400_12032007 = " + errorMsg);
                            CarInfoManager.getInstance().setCarErrorDes(errorMsg);
                        }
                    }
                }

                if(getCurrentFragment() != null){
                    updateTabVisibility();
                }
            }
            @Override
            public void onSuccess(Object object) {
                // The comparison and the tab changes touch views, so they are posted to the UI
                // thread.
                ThreadUtils.runOnUiThread(() -> onControlIdCheck(legacyControlId));
            }
        });
    }

    private void fetchCloudControl() {
        // The version name is cut at its first underscore, so "2.3.1_release" becomes "2.3.1" in
        // the query.
        String url = "?appId=1&version=" + UserInfoUtils.getVersionName(this).split("_")[0];
        CarInfoManager.getInstance().fetchFile(new ResultCallback() {
            private void showUpdate(CloudControlResponse.CloudItem item) {
                showUpdateDialog(item);
            }
            @Override
            public void onFailure(Object object) {
                // Every outcome stores a config, or null, and then posts "type_btn_update", so
                // listeners reread the saved config after each fetch.
                AppPrefs.saveControlConfig(MainActivity.this, null);
                EventBus.getDefault().post(new MessageEvent("type_btn_update"));
            }

            @Override
            public void onSuccess(Object object) {
                HttpResult result = (HttpResult) object;
                String response = result.getResponseText();


                Gson gson = new Gson();
                CloudControlResponse cloudItem = gson.fromJson(response, CloudControlResponse.class);
                CloudControlResponse.CloudItem cloudInfo = cloudItem.getResult();


                if (cloudInfo != null) {
                    AppPrefs.saveControlConfig(MainActivity.this, cloudInfo);
                    EventBus.getDefault().post(new MessageEvent("type_btn_update"));

                    // The upgrade prompt is considered only when the upgrade switch equals 1.
                    // showUpdateDialog then also compares version codes.
                    if (cloudInfo.getUpgradeTabSwitch() == 1) {
                        runOnUiThread(() -> showUpdate(cloudInfo));
                    }

                } else {
                    AppPrefs.saveControlConfig(MainActivity.this, null);
                    EventBus.getDefault().post(new MessageEvent("type_btn_update"));
                }
            }
        }, url);
    }

    /**
     * Marks the CarControlFragment singleton to refresh on its next resume, but only while the
     * current tab holds a CarControlFragment.
     */
    private void refreshHomeFragment() {
        if ((getCurrentFragment() instanceof CarControlFragment)) {
            CarControlFragment mHomeFragment = CarControlFragment.getInstance();
            mHomeFragment.setResumeToRefresh(true);
        }
    }

    private Fragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // FragmentTabHost adds each tab's fragment under the tab's tag. The lookup returns null
        // until the current tab's fragment has been added.
        return fm.findFragmentByTag(tabHost.getCurrentTabTag());
    }

    private void initCloudControl() {
        cloudService = CloudService.getInstance(this);
        if (cloudService != null) {
            cloudService.start();
        }
        // Each cloud message is shown through showCloudMessage.
        cloudService.setListener((data) -> showCloudMessage(data));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the fragment of the current tab.
        Fragment targetFragment = getCurrentFragment();
        targetFragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCarStatusRefresh() {
        super.onCarStatusRefresh();
        if ((getCurrentFragment() instanceof CarControlFragment)) {
            ((BaseCarFragment) getCurrentFragment()).onCarStatusRefresh();
        }
    }

    /**
     * Tab 0 ("buycar_tip") and tab 1 ("home") are shown one at a time. With a control id, home is
     * shown; without one, buycar_tip is shown. The user is moved off a tab that becomes hidden.
     */
    private void updateTabVisibility() {
        try {
            int buycarIndex = 0;
            int homeIndex = 1;
            if (CarInfoManager.getInstance().hasControlId()) {

                tabHost.getTabWidget().getChildTabViewAt(buycarIndex).setVisibility(View.GONE);
                tabHost.getTabWidget().getChildTabViewAt(homeIndex).setVisibility(View.VISIBLE);

                if ("buycar_tip".equals(tabHost.getCurrentTabTag())) {
                    tabHost.setCurrentTabByTag("home");
                }

                // After switching to home, the car fragment redraws with car data.
                if (getCurrentFragment() instanceof CarControlFragment) {
                    CarControlFragment carControlFragment = (CarControlFragment) getCurrentFragment();
                    carControlFragment.updateCarView(true);
                }
            } else {
                tabHost.getTabWidget().getChildTabViewAt(buycarIndex).setVisibility(View.VISIBLE);
                tabHost.getTabWidget().getChildTabViewAt(homeIndex).setVisibility(View.GONE);

                if ("home".equals(tabHost.getCurrentTabTag())) {
                    tabHost.setCurrentTabByTag("buycar_tip");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewGroup getTransitionContainer() {
        return null;
    }

    @Override
    public void onTabChanged(String tabId) {
        Logger2.info(logTag, "tabId---->" + tabId);
        // Opening the buy-car tab re-fetches car info. If a car has been bound in the meantime,
        // the success callback moves the user to home.
        if ("buycar_tip".equals(tabId)) {
            CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    updateTabVisibility();
                }
            });
        }
        if (!tabId.equals("home")) {
            "buycar_tip".equals(tabId);
        }
    }


    /**
     * 加载底部导航tabs
     */
    private View getTabView(int index) {
        // 获取自定义tab的view
        View view = LayoutInflater.from(this).inflate(
                R.layout.main_tab_item, null);
        // 获取tab容器中的图片组件
        ImageView imageView = view.findViewById(R.id.maintab_img);
        // 获取tab容器中的文字组件
        TextView textView = view.findViewById(R.id.maintab_text);
        // 设置tab图片
        imageView.setImageResource(AppConstants.TAB_ICONS[index]);

        // 设置tab的文字
        if (textView != null) {
            // The title is set only when the layout contains a text view.
            textView.setText(AppConstants.TAB_TITLES[index]);
        }
        return view;
    }

    private void initCarControl() {
        //获取本地缓存车辆信息
        CarInfoManager.getInstance().reloadCarInfo();
        if(StringUtils.isNotEmpty(CarInfoManager.getInstance().getCarInfo().getControlId())){
            initBleIfSupported();
        }

        // A network refresh is requested only when the cached info is not yet synced.
        if(!CarInfoManager.getInstance().isCarInfoSynced()) {
            refreshControlStatus();
        }
    }

    private void initBleIfSupported() {
        // The BLE key check needs Bluetooth LE hardware. Devices without it only log a message.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BleInfoConvert.getInstance().checkBleKeyStatus();
        } else {
            Logger2.info(logTag, " device is not supported for BLE ");
        }
    }

    private void checkNotificationPermission() {
        boolean isNotificationEnabled = PushNotificationHelper.getInstance().isNotificationEnabled(this);
        boolean isNotificationAlerted = PreferenceHelper.getBoolean(this, "isSetNotify", false);
        // 通知开关未开启时，提醒用户开启通知权限
        if(!isNotificationEnabled && !isNotificationAlerted) {
            showNotificationDialog();
        }
    }


    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 104 is passed to the service tab's ServiceFragment, once the tab has been opened.
        // Code 106 sets up BLE as soon as any one permission is granted. Other codes, including 103
        // from onCreate, are ignored, and super is not called.
        switch (requestCode) {
            case 104:
                Fragment serviceTab = getSupportFragmentManager().findFragmentByTag(AppConstants.TAB_TAGS[3]);
                if (serviceTab != null) {
                    serviceTab.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case 106:
                //申请蓝牙连接权限结果
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            //  有权限了
                            initBleIfSupported();
                            return;
                        }
                    }
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK，同时没有重复
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. For a press at t=10000 followed by one at
            // 11500, the gap is 1500, so pending requests are cleared and the activity finishes. A
            // second press at 12500 has a gap of 2500 and only shows the hint again.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) { // 比较时间戳
                cn.talririx.library.common.view.ToastUtils.showText(this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis(); // 更新时间
            } else {
                AccountKickHelper.clearPendingRequests();
                finish();
            }
            // Consuming the back key stops the default handling from closing the activity on a
            // single press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showUpdateDialog(CloudControlResponse.CloudItem cloudItem) {
        int appVersion = UserInfoUtils.getVersionCode(this);

        // A server version code that is not higher than the installed one shows nothing. For
        // example, 120 against 118 shows the dialog, while 118 against 118 does not.
        if (cloudItem.getVersionCode() <= appVersion) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.cloud_update_layout, null);
        TextView hinxText = view.findViewById(R.id.cloud_hint_text);
        TextView downloadText = view.findViewById(R.id.download_text);
        TextView cancelTex = view.findViewById(R.id.cancel_text);
        hinxText.setText(cloudItem.getAlertContent());

        AlertDialog dialog = DialogUtils.createCenterDialogOptions(this, view, true, false);
        // The back key is consumed, so the dialog closes only through its two buttons.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });

        downloadText.setOnClickListener(v -> startDownload(cloudItem, dialog, v));
        cancelTex.setOnClickListener(v -> dialog.dismiss());
    }

    private void handlePrivacyDecision(Boolean result) {
        // A false result sends the user to login, signs out, records that the agreement is not
        // accepted and closes this activity.
        if (!result) {
            MainActivity.this.jumpToActivityWithFlags(AccountKickHelper.getLoginActivityClass(), FlagValues.getDefaultFlags());
            AccountKickHelper.logoutAndNavigateToLogin();
            AppPrefs.saveAgreementStatus(this, false);
            finish();
        }
    }

    private void startDownload(CloudControlResponse.CloudItem item, AlertDialog dialog, View v) {
        // The download is started with the server's URL and version code, then the dialog is
        // dismissed.
        DownloadStarter.downloadWithPermission(this, item.getButtonUrl(), item.getVersionCode());
        ToastUtils.showToastMessage(MainActivity.this, "正在下载，请稍等...");
        dialog.dismiss();
    }

    private void onNotifyPermissionConfirm(CommonDialog dialog, View v) {
        // Opens the system notification settings, then closes the prompt.
        PushNotificationHelper.getInstance().openNotificationSettings(this);
        dialog.dismissIfShowing();
    }

    @Override
    public void onMessageEvent(MessageEvent messageEvent){
        super.onMessageEvent(messageEvent);
        Logger2.debug(logTag, "-->messageEvent mainActivity" +messageEvent.getTag());
        switch (messageEvent.getTag()){
            case "set_default_success":
            case "get_default_car":
                // The BLE connection to the previous car is reset before car info is re-fetched.
                // The refresh then re-checks the BLE key if the control id has changed.
                BleManager.getInstance(context).resetConnect(false);
                BleManager.getInstance(context).resetConnectedDevice();
                //这里要对各个模块的 车源数据刷新，
                refreshControlStatus();
                break;
            case "set_vehicle_empty":
                //清除当前车辆信息
                CarInfoManager.getInstance().setCarInfo(null);
                //是否显示购车按钮
                updateTabVisibility();
                break;
        }
    }


    private void showCloudMessage(String data){
        if (cloudMessageView == null || cloudMessageOwner != XTBaseApplication.getInstance().currentActivity) {
            // The popup is bound to the activity that is current, and it is reused while that
            // activity stays current.
            cloudMessageOwner = XTBaseApplication.getInstance().currentActivity;
            // The popup is created against whichever activity is in front, so a cloud message
            // appears over that screen rather than over this one.
            cloudMessageView = new ScreenShotPopup(XTBaseApplication.getInstance().currentActivity);
        }

        cloudMessageView.showScreenShot(data);
    }

    public void showNotificationDialog() {
        CommonDialog deleteDialog = new CommonDialog(this);
        deleteDialog.setContentText("检测到您没有打开通知权限，是否去打开！");
        deleteDialog.setOkButton("确定", v -> onNotifyPermissionConfirm(deleteDialog, v));
        deleteDialog.showCancelButton();
        // The flag is stored before the dialog shows, so dismissing the dialog without opening
        // settings still counts as having prompted the user.
        PreferenceHelper.putBoolean(this, "isSetNotify", true);
        deleteDialog.showIfHidden();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume's getIntent() see the new extras. Removing
        // "pageIndex" in checkIntentMobile keeps it from being applied twice.
        setIntent(intent);
        ImManager.handleNotificationIntent(instance, intent);
        checkIntentMobile(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tabHost is null when onCreate returned early for a logged-out user.
        if (tabHost != null) {
            checkIntentMobile(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BLE teardown is wrapped so that a failure there does not skip stopping the cloud service
        // or clearing instance.
        try {
            SitechBleManager.getInstance(this).disconnect();
            BleInfoConvert.getInstance().unregisterEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cloudService != null) {
            cloudService.stop();
        }
        // A newer MainActivity may already have set instance, so it is cleared only when it still
        // refers to this activity.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Shows the given error, or a default network message when it is empty. Retry posts
     * "get_default_car", which onMessageEvent handles by resetting BLE and re-fetching car info.
     */
    public void showCarStatusError(String error){
        CommonDialog deleteDialog = new CommonDialog(this);
        deleteDialog.setContentText(TextUtils.isEmpty(error) ? "获取车辆状态失败，请检查网络状态或稍后重试！" : error);
        deleteDialog.setOkButton("重试", v -> {
            EventBus.getDefault().post(new MessageEvent("get_default_car"));
            deleteDialog.dismissIfShowing();
        });
        deleteDialog.showCancelButton();
        deleteDialog.showIfHidden();
    }
}
