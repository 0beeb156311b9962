/*
 * Builds the vehicle-control requests: control grants, friend lookup, vehicle binding,
 * control-password tokens and the default-vehicle setting. Each method fills an ApiRequest and
 * passes it to one inherited sender: deleteWithCallback, sendRequest, postWithCallback or
 * uploadWithCallback. Both grant calls also set setNeedAuth(true). The control password follows a
 * two-step path in which verifyControlPasswordEncrypted gets a value from fetchSignedTimestamp and
 * passes it to getControlTokenByPassword.
 */
package app.api;

import android.content.Context;

import common.ResultCallback;
import request.ApiRequest;

public class VehicleControlApi extends BaseApi {

    /**
     * 车控授权
     */
    public static void getControlGrant(String controlId, ResultCallback baseBribery) {
        // controlId fills the path. The request is authenticated and goes through
        // deleteWithCallback.
        ApiRequest requester = new ApiRequest(buildAppUrl(String.format("/vehicle/v2/control/%s/grant", controlId)));
        requester.setNeedAuth(true);
        deleteWithCallback(requester, baseBribery);
    }

    /**
     * 根据用户手机号查询用户
     */
    public static void queryFriendByMobile(String phoneNumber, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildAppUrl("/sitechid/v2/friend/query-friend"));
        requester.put("mobile", phoneNumber);

        sendRequest(requester, baseBribery);
    }

    /**
     * 绑定车辆
     */
    public static void bindVehicle(String mobile, String vin, String code, ResultCallback baseBribery) {
        // Hyphens are stripped from the VIN, so "AB-12-CD" becomes "AB12CD", and a null vin throws
        // NullPointerException. The method is fixed to "POST", so mobile and captchaCode are
        // always included.
        sendBindVehicle("POST", mobile, vin.replaceAll("-", ""), code, baseBribery);
    }

    public static void sendBindVehicle(String method, String mobile, String vin, String code, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildAppUrl("/vehicle/v2/control/bind"));
        requester.put("vin", vin);

        // Only the exact string "GET" sends the VIN alone through sendRequest. Any other method,
        // including null, adds mobile and captchaCode and posts.
        if ("GET".equals(method)) {
            sendRequest(requester, baseBribery);
        } else {
            requester.put("mobile", mobile);
            requester.put("captchaCode", code);

            postWithCallback(requester, baseBribery);
        }
    }

    /**
     * 车控密码
     */
    public static void getControlTokenByPassword(String controlPassword, final ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v5/control/token-pwd"));
        // The value is passed through identity before being put. When reached from
        // verifyControlPasswordEncrypted, it is the String from fetchSignedTimestamp, not the
        // typed password.
        requester.put("password", identity(controlPassword));

        postWithCallback(requester, baseBribery);
    }

    public static void verifyControlPasswordEncrypted(Context context, final String password, final ResultCallback baseBribery) {
        fetchSignedTimestamp(context, password, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // getControlTokenByPassword runs only after fetchSignedTimestamp succeeds. A
                // failure skips it and goes to the caller's callback, if one is given.
                getControlTokenByPassword((String) result, baseBribery);
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                if (baseBribery != null) {
                    baseBribery.onFailure(object);
                }
            }
        });
    }

    public static void getControl(String vin, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildAppUrl(String.format("/vehicle/v2/control/%s", vin)));
        deleteWithCallback(requester, baseBribery);
    }

    /**
     * 授权车控
     */
    public static void grantControl(String sitechId, int permission, int time, String vin, final ResultCallback baseBribery) {

        // The VIN appears both in the path and as controlId. permission and time are sent as
        // grantMode and grantExpireDays.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl(String.format("/vehicle/v2/control/%s/grant", vin)));
        requester.put("grantUserId", sitechId);
        requester.put("grantMode", permission);
        requester.put("grantExpireDays", time);
        requester.put("controlId", vin);
        requester.setNeedAuth(true);

        postWithCallback(requester, baseBribery);
    }


    /**
     * 设置默认车辆
     */
    public static void setDefaultControl(String vid, ResultCallback baseBribery) {
        // The item name travels in the query string, and the same key carries the vehicle id in
        // the request fields, which are sent through uploadWithCallback.
        ApiRequest requester = new ApiRequest(buildAppUrl("/vehicle/v2/settings/items?item=default_control_id"));
        requester.put("default_control_id", vid);

        uploadWithCallback(requester, baseBribery);
    }
}
