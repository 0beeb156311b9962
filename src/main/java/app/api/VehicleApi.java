/*
 * Builds vehicle requests for trips, remote control commands, charging, MQTT routing and home
 * stats, and passes each to a BaseApi helper with the caller's callback. The control and routing
 * calls read the current car from CarInfoManager first. When no car is set, they return without
 * sending anything and without invoking the callback. Trip, control, routing and stats paths use
 * buildAppUrl, charging uses buildHostUrl, and the charge credential uses buildSitechIdUrl with a
 * value read from preferences. Within this class, only sendControlCommand marks its request as
 * needing auth.
 */
package app.api;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.carcontrol.CarCommandV1;

import app.carcontrol.CarInfoManager;
import common.PreferenceHelper;
import common.ResultCallback;
import app.util2.Logger2;
import request.ApiRequest;
import java.util.Arrays;

public class VehicleApi extends BaseApi {
    public static void getTripDetail(String tripId, ResultCallback callback) {
        // tripId is sent twice, once in the path and once as a parameter.
        ApiRequest request = new ApiRequest(String.format(buildAppUrl("/vehicle/v4/map/trip/%s"), tripId));
        request.put("tripId", tripId);

        sendRequest(request, callback);
    }

    public static void getTripStatus(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildAppUrl("/vehicle/v4/map/trip/status"));
        sendRequest(request, callback);
    }

    public static void sendControlCommand(CarCommandV1 carCommand, ResultCallback callback) {
        CarBeanV2 car = CarInfoManager.getInstance().getCarInfo();
        // With no car the method returns silently and the callback never fires, so a caller
        // waiting for a reply gets none.
        if (car == null) {
            return;
        }
        ApiRequest request = new ApiRequest(String.format(buildAppUrl("/vehicle/v2/control/%s/cmd"), car.getControlId()));
        request.setNeedAuth(true);
        // The command id goes under cmdName here, but under cmdId in sendControlCommandById, which
        // also uses sendRequest without auth.
        request.put("cmdName", carCommand.getCmdId());
        // parameters is added only when the array is non-null and non-empty, so a command without
        // arguments sends just cmdName.
        if (carCommand.getParameterArray() != null && carCommand.getParameterArray().length() > 0) {
            request.put("parameters", carCommand.getParameterArray());
        }
        postWithCallback(request, callback);
    }

    public static void sendControlCommandById(CarCommandV1 carCommand, ResultCallback callback) {
        CarBeanV2 car = CarInfoManager.getInstance().getCarInfo();
        if (car == null) {
            return;
        }
        ApiRequest request = new ApiRequest(String.format(buildAppUrl("/vehicle/v2/control/%s/cmd"), car.getControlId()));
        // An exception while adding cmdId is only logged, and the request is still sent.
        try {
            request.put("cmdId", carCommand.getCmdId());
        } catch (Exception e) {
            Logger2.logError(e);
        }
        sendRequest(request, callback);
    }

    public static void getChargingInfo(String vin, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildHostUrl("/charge/v1/app/chargingInfo"));
        request.put("vin", vin);
        sendRequest(request, callback);
    }

    public static void getChargeCredential(ResultCallback callback) {
        // The credential string stored in preferences under this key is read through the
        // application instance and posted as clientCredential.
        String clientCredential = PreferenceHelper.getString(XTBaseApplication.getInstance(),
                "SP_FINTERPRINT_CLIENTCREDENTIAL");

        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/control/token-client"));
        request.put("clientCredential", clientCredential);
        postWithCallback(request, callback);
    }

    /**
     * Same shape as getTripDetail but under v2, sent with deleteWithCallback.
     */
    public static void getTripDetailV2(String tripId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format(buildAppUrl("/vehicle/v2/map/trip/%s"), tripId));
        request.put("tripId", tripId);
        deleteWithCallback(request, callback);
    }

    public static void finishCharge(String vin, String chargeId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildHostUrl("/charge/v1/app/charge-finish"));
        request.put("vin", vin);
        // chargeId is sent under the chargeNumber key.
        request.put("chargeNumber", chargeId);
        postWithCallback(request, callback);
    }

    public static void getTripList(String begin, String to, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildAppUrl("/vehicle/v2/map/trip"));
        // begin and to are passed through as strings; no time format is enforced here.
        request.put("startTime", begin);
        request.put("stopTime", to);
        sendRequest(request, callback);
    }

    public static void getMqttRouting(String[] topics, ResultCallback callback) {
        CarBeanV2 car = CarInfoManager.getInstance().getCarInfo();
        if (car == null) {
            return;
        }
        ApiRequest request = new ApiRequest(buildAppUrl("/iot/v1/mqtt/app/conf/routing"));
        // The topic array is sent as a List, or as null when topics is null.
        request.put("routingId", topics!=null ?  Arrays.asList(topics) : null);
        sendRequest(request, callback);
    }

    public static void getChargeQrCode(String vin, String qrCode, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildHostUrl("/charge/v1/app/charge-qrcode"));
        request.put("vin", vin);
        request.put("qrCode", qrCode);
        postWithCallback(request, callback);
    }

    /**
     * hideTrip and showTrip each post a request with no parameters to their own hidden or show
     * path.
     */
    public static void hideTrip(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildAppUrl( "/vehicle/v2/map/trip/hidden"));
        postWithCallback(request, callback);
    }
    public static void showTrip(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildAppUrl( "/vehicle/v2/map/trip/show"));
        postWithCallback(request, callback);
    }

    public static void getHomeStats(ResultCallback callback) {
        // Home stats come from the v4 control path with no parameters.
        ApiRequest request = new ApiRequest(buildAppUrl("/vehicle/v4/control/home/stat"));
        sendRequest(request, callback);
    }

}
