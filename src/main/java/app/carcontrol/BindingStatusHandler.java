/*
 * Polls the binding status of one vehicle identified by its VIN until the service reports it
 * bound, the attempts run out, or a reply gives a non-"200" code. start() sends the first query
 * through VehicleControlApi.sendBindVehicle, and every reply arrives in statusCallback. A failed
 * request or a not-yet-bound reply posts a delayed MSG_CHECK_STATUS message, and handleMessage
 * turns it back into another query. checkCount is shared between the query and reply paths and
 * caps the loop at 300 queries with 3-second gaps. reset() clears both the pending message and the
 * count.
 */
package app.carcontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.api.VehicleControlApi;
import common.ResultCallback;
import app.http.HttpResult;
import app.util2.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingStatusHandler extends Handler {
    /**
     * The only message code handleMessage acts on; scheduleNextCheck posts it with no payload.
     */
    private static final int MSG_CHECK_STATUS = 100002;
    private static final int CHECK_DELAY_MS = 3000;
    private static final int MAX_CHECK_TIMES = 300;

    /**
     * Raised before each request is sent, so after the 300th query it equals MAX_CHECK_TIMES and
     * the next unbound reply or failure ends polling instead of retrying.
     */
    private int checkCount = 0;
    private String vin;
    private ResultCallback callback;

    private ResultCallback statusCallback = new ResultCallback() {
        @Override
        public void onFailure(Object response) {
            // A failed request is retried like an unbound reply; after the last attempt the
            // caller's onFailure gets null, not the response.
            if (checkCount < MAX_CHECK_TIMES) {
                scheduleNextCheck();
            } else {
                callback.onFailure(null);
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (response instanceof HttpResult) {
                HttpResult resp = (HttpResult) response;
                try {
                    Logger2.log("CarBindingStatusHandler", "check result = " + resp.getResponseText());
                    String code = resp.getResponseJson().getString("code");
                    // Only code "200" is checked for binding. Any other code goes to the callback's
                    // onFailure; a JSONException is handled like a request failure.
                    switch (code) {
                        case "200":
                            // 判断是否绑定成功
                            if (resp.getResponseJson().has("data")
                                    && resp.getResponseJson().getJSONObject("data").has("controlStatus")
                                    && (resp.getResponseJson().getJSONObject("data").getInt("controlStatus") == 5
                                    || resp.getResponseJson().getJSONObject("data").getInt("controlStatus") == 3)) {
                                callback.onSuccess(resp);
                            } else if (checkCount < MAX_CHECK_TIMES) {
                                scheduleNextCheck();
                            } else {
                                // On timeout a message field is written into the reply JSON before
                                // it goes to onFailure, so the caller can show it as the reply's
                                // message.
                                JSONObject responseJson = resp.getResponseJson();
                                responseJson.put("message", "车辆绑定超时，请重试");
                                resp.setResponseJson(responseJson);
                                callback.onFailure(resp);
                            }
                            break;
                        default:
                            callback.onFailure(resp);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(resp);
                }
            }
        }
    };

    public BindingStatusHandler(Looper looper, String vin, ResultCallback callback) {
        super(looper);
        this.vin = vin;
        this.callback = callback;
    }

    private void queryStatus() {
        // Counting here rather than in the reply means a query whose reply never arrives still
        // uses up an attempt.
        checkCount++;
        Logger2.log("CarBindingStatusHandler", "start checking ，it's the " + checkCount + "times checking ...");
        // The reply goes to statusCallback, which either ends the loop through callback or
        // schedules the next query.
        VehicleControlApi.sendBindVehicle("GET", "", vin, "", statusCallback);
    }

    private void scheduleNextCheck() {
        // The delay runs on this handler's looper; when it fires, handleMessage calls queryStatus.
        sendEmptyMessageDelayed(MSG_CHECK_STATUS, CHECK_DELAY_MS);
    }

    public void reset() {
        // A null token removes every pending message, so a scheduled check is dropped. A request
        // already in flight still reports to statusCallback, and with the count back at 0 it can
        // schedule a new check.
        removeCallbacksAndMessages(null);
        checkCount = 0;
    }

    /**
     * Does not reset checkCount; call reset() first to get a full 300 attempts again.
     */
    public void start() {
        queryStatus();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_STATUS:
                queryStatus();
                break;
        }
    }
}
