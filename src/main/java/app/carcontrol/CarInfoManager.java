/*
 * Holds the current vehicle for the signed-in user, together with its command token, bluetooth key
 * and last error text, as one lazily built instance. fetchCarInfo pulls the vehicle from the
 * home-stats API, stores it through setCarInfo, and persistCarInfo writes it to preferences as
 * Base64 of its Gson JSON under a per-user key; loadCarInfoFromCache reverses that encoding.
 * getCarInfo never returns null, because ensureCarInfo substitutes an empty CarBeanV2, so callers
 * such as isAevsCar can chain on it. The command token is read lazily from UserInfoStore and
 * written back there by saveCmdToken. setBleKey pushes the key into the BleKey singleton, and
 * error texts are broadcast on EventBus.
 */
package app.carcontrol;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.model.bean.BleKeyBean;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitechblelibrary.ble.BleKey;

import analytics.events.TraceReporter;
import app.api.PathApi;
import app.api.VehicleApi;
import app.http.HttpResult;
import app.util2.Logger2;
import app.session.UserInfoStore;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;

import common.PreferenceHelper;
import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

public class CarInfoManager {
    /**
     * Prefix joined with the user id to form the preferences key, so each user gets a separate
     * cached vehicle.
     */
    private static final String KEY_CAR_CACHE = "842F149B30A3E4B8816EFAB44E4E996B";
    /**
     * Kept in memory, and may be null after a cache load or cacheCarInfo(null); readers go through
     * getCarInfo, which fills in an empty bean.
     */
    private CarBeanV2 carInfo = null;

    /**
     * Empty means not yet loaded; getCmdToken tries the user store again on every call while it
     * stays empty.
     */
    private String cmdToken = "";
    private String carExpiresIn = "";
    private BleKeyBean bleKey = null;

    private String carErrorDes = "";
    /**
     * Set only after a successful syncCarInfo; nothing in this class sets it back to false.
     */
    private boolean carInfoSynced = false;

    private CarInfoManager() {
    }

    @Deprecated
    public String getDeprecatedToken() {
        // Returns null in every case.
        return null;
    }

    public static CarInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CarInfoManager INSTANCE = new CarInfoManager();
    }

    private void ensureCarInfo() {
        // After this, carInfo is non-null, so setCarInfo(null) leaves an empty bean rather than
        // null.
        if (carInfo == null) carInfo = new CarBeanV2();
    }

    public BleKeyBean getBleKey() {
        // Created on first read, so after setBleKey(null) the next call returns a new empty bean.
        if (bleKey == null) {
            bleKey = new BleKeyBean();
        }
        return bleKey;
    }

    public String getCmdToken() {
        // Any exception in the lookup chain, such as a missing user or credential, is logged and
        // the token keeps its current value.
        if (StringUtils.isEmpty(cmdToken)) {
            try {
                cmdToken = UserInfoStore.getInstance().getUser().getCredential().getCmdTokenDTO().getCmdToken();
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }
        return cmdToken;
    }

    public String getCarErrorDes() {
        return carErrorDes;
    }

    public String getCarExpiresIn() {
        return carExpiresIn;
    }

    public CarBeanV2 loadCarInfoFromCache() {
        String carInfoCache = PreferenceHelper
                .getString(XTBaseApplication.getInstance().getApplicationContext(),
                        KEY_CAR_CACHE + UserInfoStore.getInstance().getUser().getUserId());
        // Decodes Base64 and then parses JSON, the reverse of cacheCarInfo. If parsing yields
        // null, carInfo becomes null until getCarInfo or ensureCarInfo replaces it.
        carInfo = GsonUtils.fromJson(new String(Base64.decode(carInfoCache, Base64.DEFAULT)),
                CarBeanV2.class);
        return carInfo;
    }

    public void fetchCarInfo(final ResultCallback callback) {
        // Without a user id it returns without calling the callback at all.
        if (StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getUserId())) {
            return;
        }

        VehicleApi.getHomeStats(new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                // Failures are passed on at once on the thread that delivers them, unlike the
                // other outcomes, which are posted to the UI thread.
                super.onFailure(failObj);
                if (callback != null) {
                    callback.onFailure(failObj);
                }
            }

            @Override
            public void onSuccess(final Object successObj) {
                // Only HTTP 200 is parsed. The data is stored, written to the cache and its VIN
                // handed to TraceReporter, and then the callback runs on the UI thread. A reply
                // without data, or whose JSON cannot be parsed, goes to onFailure.
                if (successObj instanceof HttpResult && ((HttpResult) successObj).getCode() == 200) {
                    // The TypeToken subclass keeps the generic argument, so Gson builds an
                    // XTHttpResponse holding a CarBeanV2 rather than a raw map.
                    Type type = new TypeToken<XTHttpResponse<CarBeanV2>>() {
                    }.getType();
                    try {
                        XTHttpResponse<CarBeanV2> response = new GsonBuilder().create()
                                .fromJson(((HttpResult) successObj).getResponseText(), type);
                        if (response == null || response.getData() == null) {
                            if (callback != null) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(successObj);
                                    }
                                });
                            }
                            return;
                        }
                        // Stored before persisting because persistCarInfo writes whatever
                        // getCarInfo holds. setCarInfo also clears the previous error text.
                        CarInfoManager.getInstance().setCarInfo(response.getData());
                        CarInfoManager.getInstance().persistCarInfo();
                        TraceReporter.setVin(response.getData().getVin());
                        if (callback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(response.getData());
                                }
                            });
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(successObj);
                                }
                            });
                        }
                    }

                } else {
                    // A 400 reply with code "12002001" drops the current vehicle: the token is
                    // cleared, the BLE cache is cleared and an empty bean remains, while the
                    // preferences entry is not rewritten here.
                    if (successObj instanceof HttpResult && ((HttpResult) successObj).getCode() == 400) {
                        String code = ((HttpResult) successObj).getResponseJson().optString("code");
                        if (!TextUtils.isEmpty(code) && "12002001".equals(code)) {
                            CarInfoManager.getInstance().setCarInfo(null);
                        }
                        if (callback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(successObj);
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(successObj);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public CarBeanV2 getCarInfo() {
        ensureCarInfo();
        return carInfo;
    }

    /**
     * 同步最新车辆信息
     */
    public void syncCarInfo(final ResultCallback resultCallback) {
        fetchCarInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // resultCallback is called without a null check, so callers must pass one.
                resultCallback.onSuccess(response);
                carInfoSynced = true;
            }

            @Override
            public void onFailure(Object error) {
                // The caller's callback is always reached, whatever the fetch result.
                super.onFailure(error);
                resultCallback.onSuccess(error);
            }
        });
    }

    /**
     * 请求指定路径的数据
     *
     * @param path 请求路径
     */
    public void fetchFile(final ResultCallback resultCallback,
                          final String path) {
        PathApi.requestPath(new ResultCallback() {
                                @Override
                                public void onFailure(Object failObj) {
                                    resultCallback.onFailure(failObj);
                                }

                                @Override
                                public void onSuccess(Object successObj) {
                                    // Only an HttpResult with code 200 is a success. Other codes
                                    // go to onFailure, and a success object that is not an
                                    // HttpResult reaches neither method.
                                    if (successObj instanceof HttpResult) {
                                        if (((HttpResult) successObj).getCode() == 200) {
                                            resultCallback.onSuccess(successObj);
                                        } else {
                                            resultCallback.onFailure(successObj);
                                        }
                                    }
                                }
                            },
                path);
    }

    public void reloadCarInfo() {
        // A failed or empty cache load is replaced by an empty bean, so getCarInfo stays non-null
        // after a reload.
        loadCarInfoFromCache();
        ensureCarInfo();
    }

    /**
     * 判断是否为Aevs车型
     */
    public boolean isAevsCar() {
        // Goes through getCarInfo, so a missing vehicle answers from an empty bean instead of
        // throwing here.
        return getCarInfo().isAevs();
    }

    /**
     * 判断Dev4.0车机
     */
    public boolean isDev400Car() {
        return getCarInfo().isDev400();
    }

    public boolean isCarInfoSynced() {
        return carInfoSynced;
    }

    public boolean hasControlId() {
        boolean hasControlId = false;
        try {
            // A null or empty control id gives false, and an exception while reading it is logged
            // and also gives false.
            hasControlId = !StringUtils.isEmpty(getCarInfo().getControlId());
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return hasControlId;
    }

    /**
     * Writes the token and expiry into the stored user and saves it before updating the in-memory
     * token, so getCmdToken and the stored copy match.
     */
    public void saveCmdToken(String mCarCmdToken, String cmdExpiresIn) {
        UserInfoStore.getInstance().getUser().getCredential().getCmdTokenDTO().setCmdToken(mCarCmdToken);
        UserInfoStore.getInstance().getUser().getCredential().getCmdTokenDTO().setCmdExpiresIn(cmdExpiresIn);
        UserInfoStore.getInstance().saveUser(UserInfoStore.getInstance().getUser());
        cmdToken = mCarCmdToken;
    }


    public void persistCarInfo() {
        // Writes the in-memory vehicle, which is an empty bean if none was set, since getCarInfo
        // never returns null.
        cacheCarInfo(getCarInfo());
    }

    /**
     * 将车辆信息写到缓存中
     */
    public void cacheCarInfo(CarBeanV2 carModelInfo) {
        // Assigned before the null check, so cacheCarInfo(null) clears the in-memory vehicle but
        // leaves the last stored entry in preferences.
        carInfo = carModelInfo;
        if (carModelInfo == null) {
            return;
        }
        try {
            String carInfoCache = GsonUtils.toJson(carModelInfo);
            // JSON bytes are Base64-encoded with the DEFAULT flags that loadCarInfoFromCache
            // decodes with, under the same prefix plus user id key.
            PreferenceHelper.putString(XTBaseApplication.getInstance().getApplicationContext(),
                    KEY_CAR_CACHE + UserInfoStore.getInstance().getUser().getUserId(), Base64.encodeToString(carInfoCache.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public void setBleKey(BleKeyBean bleKeyBean) {
        this.bleKey = bleKeyBean;
        // The static source is cleared first, so a null bean leaves BleKey with an empty source
        // before it is rebuilt.
        BleKey.bleKeySource = "";
        if (bleKeyBean != null) {
            // Logs only whether a key is present, not the key itself.
            Log.e("TAG", "-----getBluetoothKey-------->" + (bleKeyBean.getBluetoothKey() != null));
            BleKey.bleKeySource = bleKeyBean.getBluetoothKey();
        }
        // The BleKey singleton is reset and then created again, so it picks up the new source at
        // once.
        BleKey.reset();
        BleKey.getInstance();
    }

    public void setCarErrorDes(String carErrorDes) {
        // A null or empty text is ignored, so the previous error stays and no event is posted;
        // otherwise the text is stored and sent to EventBus subscribers as a MessageEvent.
        if (StringUtils.isNotEmpty(carErrorDes)) {
            this.carErrorDes = carErrorDes;
            MessageEvent event = new MessageEvent("type_get_car_error_info");
            event.setData(carErrorDes);
            EventBus.getDefault().post(event);
        }
    }

    public void setCarExpiresIn(String mCarExpiresIn) {
        this.carExpiresIn = mCarExpiresIn;
    }

    public void setCarInfo(CarBeanV2 carModelInfo) {
        this.carInfo = carModelInfo;
        // Any new vehicle clears the old error text. A null vehicle also drops the command token
        // and the BLE cache, and ensureCarInfo then leaves an empty bean.
        carErrorDes = "";
        if (carModelInfo == null) {
            cmdToken = "";
            BleInfoConvert.getInstance().clearBleCache();
        }
        ensureCarInfo();
    }

}
