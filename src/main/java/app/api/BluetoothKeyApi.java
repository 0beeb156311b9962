/*
 * Fetches and resets the bluetooth key for the car that CarInfoManager currently holds. Each
 * outcome is reported as a BleEvent on the default EventBus, not through a caller callback. Both
 * calls build the same authenticated control URL from the car's control id; they differ in the
 * send helper and in how the response code is read. Listeners tell outcomes apart by the event
 * action string. A success action carries the response's data field, the generic BLE action
 * carries server text or a reset failure message, and the error action is used only for download
 * failures.
 */
package app.api;

import com.zalvolio.sitechblelibrary.bean.BleEvent;

import app.carcontrol.CarInfoManager;
import common.ResultCallback;
import app.http.HttpResult;
import app.util2.Logger2;
import request.ApiRequest;
import org.greenrobot.eventbus.EventBus;

public class BluetoothKeyApi extends BaseApi {

    public static void downloadBluetoothKey() {
        // The control id fills the %s slot of the path; getCarInfo() is dereferenced without a
        // check, so a car must be set before calling.
        ApiRequest request = new ApiRequest(String.format(buildAppUrl("/vehicle/v3/control/%s/bluetooth"),
                CarInfoManager.getInstance().getCarInfo().getControlId()
        ));
        request.setNeedAuth(true);
        sendRequest(request, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                // The base failure handling runs before logging and posting. This method is also
                // reached from onSuccess for a non-HttpResult payload, and then failObj is the
                // empty string.
                super.onFailure(failObj);
                Logger2.info("BLE_MESSAGE", "蓝牙钥匙下载失败：" + failObj);
                EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.error", "蓝牙钥匙下载失败：" + failObj));
            }

            @Override
            public void onSuccess(Object successObj) {
                if (!(successObj instanceof HttpResult)) {
                    onFailure("");
                    return;
                }
                HttpResult httpResult = (HttpResult) successObj;
                // A non-200 code is not routed to onFailure. The server text goes out under the
                // generic BLE action instead of the error action, and no log line is written.
                if (httpResult.getCode() != 200) {
                    EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble", httpResult.getResponseText()));
                    return;
                }
                // Only the body's data field is forwarded, as the event payload.
                EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.download.success", httpResult.optString("data")));
            }
        });
    }

    public static void resetBluetoothKey() {
        ApiRequest request = new ApiRequest(String.format(buildAppUrl("/vehicle/v3/control/%s/bluetooth"),
                CarInfoManager.getInstance().getCarInfo().getControlId()
        ));
        request.setNeedAuth(true);
        // Same URL as the download, but sent through uploadWithCallback instead of sendRequest.
        uploadWithCallback(request, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                // Unlike the download path, the failure object is left out of both the log line
                // and the event.
                Logger2.info("BLE_MESSAGE", "蓝牙钥匙重置失败：");
                EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble", "蓝牙钥匙重置失败"));
            }

            @Override
            public void onSuccess(Object successObj) {
                if (!(successObj instanceof HttpResult)) {
                    onFailure("");
                    return;
                }
                HttpResult httpResult = (HttpResult) successObj;
                // The code is read here as the string field "code" through optString, not through
                // getCode(); any value other than "200" goes to the default branch.
                switch (httpResult.optString("code")) {
                    case "200":
                        EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.reset.success", httpResult.optString("data")));
                        break;
                    default:
                        EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble", httpResult.getResponseText()));
                        break;
                }
            }
        });
    }
}
