/*
 * Keeps the bluetooth key for the current car in step across CarInfoManager, a Base64 copy in
 * preferences, and the server. checkBleKeyStatus is the entry point: it registers this singleton
 * with EventBus, then either checks the in-memory or stored key against the current car or asks
 * BluetoothKeyApi to download a new one. Download and reset results come back as BleEvents handled
 * by onBleEvent on an EventBus background thread, which saves the key and posts a view refresh,
 * retries pending states, or reports an error. syncStatus and retryCount are volatile because both
 * the caller's thread and that background thread write them; while syncStatus is SYNC_ING, further
 * checks return early.
 */
package com.zalvolio.sitech.module.ble;

import android.util.Base64;
import android.util.Log;

import app.account.AccountKickHelper;
import app.api.BluetoothKeyApi;
import app.carcontrol.CarInfoManager;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.eventlibrary.BaseEvent;
import com.zalvolio.sitechblelibrary.bean.BleEvent;
import com.zalvolio.sitech.model.bean.BleKeyBean;
import com.zalvolio.sitech.module.member.NewMyCarActivity;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.ProgressDialogManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.util2.Logger2;

import common.PreferenceHelper;
import common.StringUtils;
import common.ThreadUtils;

public class BleInfoConvert {

    private static final String TAG = "BleManager";
    /**
     * Shared sync state; SYNC_ING blocks new checks, and it is set back on success, on every error
     * path and by clearBleCache.
     */
    private volatile BleStatus syncStatus = BleStatus.SYNC_NONE;
    /**
     * Counts consecutive pending download responses; three of them end the sync as an error.
     */
    private volatile int retryCount = 0;
    /**
     * Preference key under which the Base64 form of the key JSON is stored.
     */
    public static final String BLE_KEY_KEY = "BLE_KEY_KEY";


    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that happen once.
     */
    private static class BleInstanceHolder {
        private static final BleInfoConvert INSTANCE = new BleInfoConvert();
    }


    /**
     * 检查蓝牙钥匙数据有效性
     */
    private void checkValidBleKey(BleKeyBean currentBleKeyBean) {
        Logger2.logError(TAG, "checkValidBleKey======>");
        // With no key there is nothing to check, so the check ends here.
        if (currentBleKeyBean == null) {
            Logger2.logError(TAG, "无蓝牙钥匙数据，无法校验数据有效");
            stopLoading();
            return;
        }
        // The key is kept only when both vin and controlId match the current car; a key for
        // another car is wiped and a fresh one requested.
        if (currentBleKeyBean.getVin().equals(CarInfoManager.getInstance().getCarInfo().getVin()) &&
                currentBleKeyBean.getControlId().equals(CarInfoManager.getInstance().getCarInfo().getControlId())) {
            //校验蓝牙钥匙有效性
            isExpireTimeValid(currentBleKeyBean.getExpireTime());
            CarInfoManager.getInstance().setBleKey(currentBleKeyBean);
        } else {
            clearBleCache();
            //发起蓝牙钥匙请求
            reRequestBleKey();
        }
    }


    /**
     * 处理同步中的状态
     */
    private void handleSyncInProgress() {
        // The progress dialog is dismissed only when BleMainActivity is the current screen.
        if (AccountKickHelper.getCurrentActivity() instanceof BleMainActivity) {
            ThreadUtils.runOnUiThread(() -> ProgressDialogManager.getInstance().dismiss());
        }
        stopLoading();
    }


    private BleKeyBean getCurrentBleKey() {
        return CarInfoManager.getInstance().getBleKey();
    }


    public static BleInfoConvert getInstance() {
        return BleInstanceHolder.INSTANCE;

    }


    /**
     * 蓝牙钥匙过期时间校验
     *
     * @param time 过期时间戳
     * @return 是否有效
     */
    private boolean isExpireTimeValid(String time) {

        // time is an epoch timestamp in milliseconds; Long.valueOf throws NumberFormatException on
        // null or non-numeric text.
        long expireTime = Long.valueOf(time);
        Logger2.logError(TAG, "isExpireTime======>time==" + time);
        Logger2.logError(TAG, "isExpireTime======>expireTime==" + expireTime);
        Logger2.logError(TAG, "isExpireTime======>System.currentTimeMillis()==" + (System.currentTimeMillis() + 30 * 1000));
        // The key has to stay valid for at least 30 more seconds: with now at 1,000,000 ms the
        // threshold is 1,030,000, so an expiry of 1,020,000 fails and 1,030,000 passes.
        return expireTime >= System.currentTimeMillis() + 30 * 1000;

    }


    /**
     * 处理蓝牙钥匙下载事件
     *
     * @param isRetry  是否是重试事件
     */
    private void handleDownloadEvent(BleEvent bleEvent, boolean isRetry) {
        String eventObj = (String) bleEvent.getEventObj();
        // An empty payload ends the sync quietly, with no error toast.
        if (StringUtils.isEmpty(eventObj)) {
            ThreadUtils.runOnUiThread(() -> ProgressDialogManager.getInstance().dismiss());
            syncStatus = BleStatus.SYNC_NONE;
            return;
        }
        try {
            BleKeyBean bleKeyBean = GsonUtils.fromJson(eventObj, BleKeyBean.class);
            String keySyncStatus = bleKeyBean.getSyncStatus();
            // Switching on a null status throws NullPointerException, which the catch below turns
            // into a sync error.
            switch (keySyncStatus) {
                case "10": {
                    Logger2.logDebug(TAG, "下载蓝牙钥匙成功====>");
                    //存储蓝牙数据
                    saveBleKey(eventObj, bleKeyBean);
                    Logger2.logDebug(TAG, "蓝牙钥匙====>" + bleKeyBean.getBluetoothId());
                    ThreadUtils.runOnUiThread(() -> ProgressDialogManager.getInstance().dismiss());
                    // BleMainActivity listens for this event name and redraws its views.
                    EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.view.refresh"));
                }
                break;
                case "3":
                case "5": {
                    // Download results count as retries and reset results start the count at zero.
                    // Trace: after reRequestBleKey the first pending reply makes it 1 and requests
                    // again, the second makes it 2, and the third reaches 3 and gives up.
                    if (isRetry) {
                        retryCount++;
                        // Blocks the EventBus background thread for 10 seconds before asking
                        // again; an interrupt lands in the catch and ends the sync as an error.
                        Thread.sleep(10 * 1000);
                    } else {
                        retryCount = 0;
                    }
                    if (retryCount >= 3) {
                        syncStatus = BleStatus.SYNC_NONE;
                        showSyncError("蓝牙钥匙同步失败");
                    } else {
                        requestBleKey();
                    }
                }
                break;
                default: {
                    Logger2.logDebug(TAG, "蓝牙钥匙下载或更新失败" + bleKeyBean.getSyncStatus());
                    syncStatus = BleStatus.SYNC_NONE;
                    showSyncError("蓝牙钥匙同步失败");
                }
                break;
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
            syncStatus = BleStatus.SYNC_NONE;
            showSyncError("蓝牙钥匙同步失败");
        }
    }


    /**
     * 请求蓝牙钥匙
     */
    private void reRequestBleKey() {
        Logger2.logError(TAG, "reRequestBleKey======>");
        // SYNC_ING is set before the request so that a checkBleKeyStatus arriving meanwhile
        // returns early instead of starting a second download.
        syncStatus = BleStatus.SYNC_ING;
        retryCount = 0;
        requestBleKey();
    }



    private void requestBleKey() {
        BluetoothKeyApi.downloadBluetoothKey();
    }


    /**
     * 显示同步异常
     *
     * @param msg toast显示信息
     */
    private void showSyncError(String msg) {
        // Errors surface only while NewMyCarActivity is current; on any other screen nothing is
        // shown or dismissed.
        if (AccountKickHelper.getCurrentActivity() instanceof NewMyCarActivity) {
            ThreadUtils.runOnUiThread(() -> {
                ProgressDialogManager.getInstance().dismiss();
                if (!(DateUtils.isNetworkAvailable(AccountKickHelper.getCurrentActivity()))) {
                    ToastUtils.showText(AccountKickHelper.getCurrentActivity(), msg + "，请检查网络");
                } else {
                    ToastUtils.showText(AccountKickHelper.getCurrentActivity(), msg);
                }

            });
        }
    }


    /**
     * 检查蓝牙钥匙状态
     */
    public synchronized void checkBleKeyStatus() {
        // Registration happens on the first check, so onBleEvent receives nothing before then; the
        // isRegistered guard stops repeated calls from registering again.
        if (!EventBus.getDefault().isRegistered(getInstance())) {
            EventBus.getDefault().register(getInstance());
        }
        Logger2.logError(TAG, "checkBleKeyStatus======>");
        //同步中，直接退出
        if (syncStatus == BleStatus.SYNC_ING) {
            Logger2.logError(TAG, "蓝牙钥匙正在同步中，暂时退出======>");
            handleSyncInProgress();
            return;
        }

        BleKeyBean bleKeyBean = getCurrentBleKey();
        // A key in memory with a controlId is checked in place; otherwise the server copy is
        // fetched when online, and the stored copy is read only offline.
        if (!StringUtils.isEmpty(bleKeyBean.getControlId())) {
            //检查蓝牙钥匙数据有效性
            checkValidBleKey(bleKeyBean);
        } else {
            if (DateUtils.isNetworkAvailable(XTBaseApplication.getInstance().getApplicationContext())) {
                reRequestBleKey();
            } else {
                // The stored text is parsed into BleKeyBean; parse failures are logged and end the
                // check.
                String bleKey = DateUtils.getLocalBleKey();
                Logger2.logError(TAG, "本地保存的蓝牙钥匙数据======>");
                if (!StringUtils.isEmpty(bleKey)) {
                    try {
                        checkValidBleKey(GsonUtils.fromJson(bleKey, BleKeyBean.class));
                    } catch (Exception ex) {
                        Logger2.logException(ex);
                        stopLoading();
                    }
                } else {
                    Logger2.logError(TAG, "本地无保存的蓝牙钥匙数据");
                    stopLoading();
                }
            }
        }
    }


    /**
     * 清除蓝牙缓存
     */
    public void clearBleCache() {
        // Wipes both the stored and in-memory copies and resets retries and status, so the next
        // checkBleKeyStatus no longer sees SYNC_ING.
        Logger2.logError(TAG, "clearBleCache======>清除蓝牙钥匙缓存。");
        saveBleKeyToLocal("");
        CarInfoManager.getInstance().setBleKey(null);
        retryCount = 0;
        syncStatus = BleStatus.SYNC_NONE;
    }


    /**
     * 反注册 EventBus
     */
    public void unregisterEventBus() {
        // checkBleKeyStatus registers again on its next call, so unregistering here is not
        // permanent.
        EventBus.getDefault().unregister(getInstance());
    }


    /**
     * 蓝牙钥匙状态
     * SYNC_NONE  未同步状态
     * SYNC_ING   同步中
     * SYNC_OVER  蓝牙钥匙已同步成功
     */
    public enum BleStatus {
        /**
         * Only SYNC_ING changes what checkBleKeyStatus does; SYNC_NONE and SYNC_OVER both let a
         * check go ahead.
         */
        SYNC_NONE,
        SYNC_ING,
        SYNC_OVER
    }


    /**
     * Runs on an EventBus background thread, which is why UI work further down goes through
     * ThreadUtils.runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleEvent(BaseEvent event) {
        if (!(event instanceof BleEvent)) {
            return;
        }
        BleEvent bleEvent = (BleEvent) event;
        String eventName = bleEvent.getEventName();
        if (StringUtils.isEmpty(eventName)) {
            return;
        }

        Log.e("TAG", "-----eventName----->" + eventName);

        switch (eventName) {
            case "com.zalvolio.sitech.ble.download.success":
                handleDownloadEvent(bleEvent, true);

                break;
            case "com.zalvolio.sitech.ble.reset.success":
                handleDownloadEvent(bleEvent, false);
                break;

            case "com.zalvolio.sitech.ble.error":
            // For error events the payload may be JSON with a message field; a missing, empty or
            // unparsable message falls back to the default text.
            case "com.zalvolio.sitech.ble": {
                try {
                    Object eventObj = bleEvent.getEventObj();
                    if (eventObj instanceof String) {
                        JSONObject jsonObject = new JSONObject((String) eventObj);
                        String message = jsonObject.optString("message", "");
                        if (StringUtils.isEmpty(message)) {
                            message = "蓝牙钥匙同步失败";
                        }
                        Logger2.logDebug(TAG, "蓝牙钥匙同步失败====>" + message);
                        showSyncError(message);
                    } else {
                        showSyncError("蓝牙钥匙同步失败");
                    }
                } catch (Exception ex) {
                    showSyncError("蓝牙钥匙同步失败");
                    Logger2.logException(ex);
                }
                // Status returns to SYNC_NONE whatever the payload was, so the next check can
                // start a new sync.
                syncStatus = BleStatus.SYNC_NONE;
            }
            break;
            default:
                break;
        }
    }


    /**
     * Called where a check ends early: no key to check, a sync already running, or no usable
     * stored key while offline.
     */
    public void stopLoading() {
        BleKeyInfo.getInstance().clearSecrets();
    }


    /**
     * 保存蓝牙钥匙信息
     *
     * @param originResponse 源数据
     */
    public void saveBleKey(String originResponse, BleKeyBean bleKeyBean) {
        // Persists the raw server JSON, marks the sync done and publishes the parsed key through
        // CarInfoManager.
        saveBleKeyToLocal(originResponse);
        syncStatus = BleStatus.SYNC_OVER;
        CarInfoManager.getInstance().setBleKey(bleKeyBean);
    }


    /**
     * 存储蓝牙钥匙数据至本地
     *
     * @param bleKeyJson 蓝牙钥匙json串
     */
    public void saveBleKeyToLocal(String bleKeyJson) {
        Log.i("BleInfoConvert", "BleInfoConvert----saveBleKeyToLocal");
        // The text is stored Base64-encoded under BLE_KEY_KEY; getBytes uses the platform default
        // charset.
        PreferenceHelper.putString(XTBaseApplication.getInstance().getApplicationContext(),
                BLE_KEY_KEY, Base64.encodeToString(bleKeyJson.getBytes(), Base64.DEFAULT));
    }


    /**
     * 重置蓝牙钥匙
     */
    public void resetRemoteBleKey() {
        // The outcome arrives later as the reset.success event, which handleDownloadEvent treats
        // as a new sync with a zero retry count.
        BluetoothKeyApi.resetBluetoothKey();
    }
}
