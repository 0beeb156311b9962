/*
 * Builds identity requests for face-verification setup and login, real-name verification, and
 * password change, initialisation and reset. The face methods map a page-source string to one of a
 * few endpoints and send through different BaseApi senders. The secure password methods first ask
 * the inherited timestamp helpers for server data, then encrypt or sign the password. Only inside
 * that callback do they call the plain modify, init or reset method, so those methods receive
 * already processed values.
 */
package app.api;

import android.content.Context;

import com.zalvolio.sitech.model.bean.ServiceTimestampBean;
import com.zalvolio.sitech.util.SignUtil;

import org.json.JSONObject;

import common.ResultCallback;
import app.util2.Logger2;
import request.ApiRequest;

/**
 * Security api
 */
public class SecurityApi extends BaseApi {

    /**
     * 验签
     *
     * @param pageSource the page source
     */
    public static void initFaceVerify(String pageSource, final ResultCallback baseBribery) {
        ApiRequest request;
        try {
            // Only Type_FacePwd picks a different endpoint; Type_FaceLogin and any other value
            // both use face/init.
            switch (pageSource) {
                case "Type_FaceLogin":
                    //人脸识别登录后验签
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/face/init"));
                    break;
                case "Type_FacePwd":
                    //人脸识别找回秘钥加密
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/control/face"));
                    break;
                default:
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/face/init"));
                    break;
            }
        } catch (Exception e) {
            Logger2.error(e);
            request = null;
        }
        // This init step is sent with deleteWithCallback, while openFaceVerify maps the same
        // strings and sends with uploadWithCallback.
        deleteWithCallback(request, baseBribery);
    }

    /**
     * 启动人脸流程
     *
     * @param body        the body
     * @param baseBribery the cb
     */
    public static void startFaceFlow(JSONObject body, ResultCallback baseBribery) {
        ApiRequest request = null;
        try {
            // optString returns an empty string when pageSource is missing, so such bodies fall
            // through to the default face/init case.
            switch (body.optString("pageSource")) {
                case "Type_OpenFaceServer":
                    //未开通人脸识别，开通服务
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v3/face/auth"));
                    // Only this case and Type_FaceLogin copy fields from the body; every other
                    // case sends no parameters.
                    request.put("cardType", body.optString("cardType"));
                    request.put("realName", body.optString("realName"));
                    request.put("cardId", body.optString("cardId"));
                    break;
                case "Type_OpenFaceLogin":
                    //己开通人脸识别,开启登录功能
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/face/init"));
                    break;
                case "Type_OpenFacePwd":
                    //己开通人脸识别,开启找回秘钥功能
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/control/face"));
                    break;
                case "Type_FaceLogin":
                    //人脸登录
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v3/face/login"));
                    request.put("userId", body.optString("userId"));
                    break;
                case "Type_FacePwd":
                    //人脸找回秘钥
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/control/face"));
                    break;
                default:
                    //默认开通人脸识别
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/face/init"));
                    break;
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
        postWithCallback(request, baseBribery);
    }

    /**
     * 安全的修改密码接口，对密码明文加密，对时间戳验签
     *
     * @param context     the context
     * @param oldPassword the old password
     * @param newPassword the new password
     * @param callback    the callback
     */
    public static void changePasswordEncrypted(Context context, String oldPassword, String newPassword, final ResultCallback callback) {
        // The server timestamp is fetched first, and both passwords are encrypted with that same
        // timestamp before modifyPassword runs.
        fetchTimestamp(context, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null payload fails the caller with an empty string rather than with an error
                // object.
                if (data != null) {
                    ServiceTimestampBean timestamp = (ServiceTimestampBean) data;
                    String oldEncrypt = SignUtil.encrypt(context, oldPassword, timestamp);
                    String newEncrypt = SignUtil.encrypt(context, newPassword, timestamp);
                    modifyPassword(oldEncrypt, newEncrypt, callback);
                } else {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                // The base handling runs first, then the failure object is forwarded unchanged.
                super.onFailure(o);
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
    }

    /**
     * 修改密码
     *
     * @param oldPassword the old password
     * @param newPassword the new password
     * @param baseBribery the cb
     */
    public static void modifyPassword(String oldPassword, String newPassword, ResultCallback baseBribery) {
        // The values are posted exactly as given; changePasswordEncrypted is the caller that
        // passes encrypted ones.
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v5/user/security/password-modify"));
        request.put("oldPassword", oldPassword);
        request.put("newPassword", newPassword);
        postWithCallback(request, baseBribery);
    }

    /**
     * 实名认证接口
     *
     * @param userRealName the user real name
     * @param userCardID   the user card id
     * @param baseBribery the cb
     */
    public static void verifyRealName(String userRealName, String userCardID, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/user/auth"));
        request.put("realName", userRealName);
        // The card type is fixed to 1; only realName and cardId vary.
        request.put("cardType", "1");
        request.put("cardId", userCardID);
        postWithCallback(request, baseBribery);
    }

    /**
     * 设置密码
     *
     * @param password the password
     */
    public static void initPasswordSecure(Context context, String password, final ResultCallback callback) {
        // fetchSignedTimestamp receives the plain password. The String it delivers on success, not
        // the argument, is what initPassword sends.
        fetchSignedTimestamp(context, password, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                if (callback != null) {
                    callback.onFailure(o);
                }
            }

            @Override
            public void onSuccess(Object data) {
                initPassword((String) data, callback);
            }
        });
    }

    /**
     * 初始化密码
     *
     * @param password    the password
     * @param baseBribery the cb
     */
    public static void initPassword(String password, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v5/user/security/password-init"));
        request.put("password", password);
        postWithCallback(request, baseBribery);
    }

    /**
     * 验签-人脸注册的情况下的人脸注册接口
     *
     * @param pageSource the page source
     */
    public static void openFaceVerify(String pageSource, ResultCallback baseBribery) {
        ApiRequest request;
        try {
            // Same mapping as initFaceVerify under the open-flow names: only Type_OpenFacePwd
            // selects control/face, and any other value selects face/init.
            switch (pageSource) {
                case "Type_OpenFaceLogin":
                    //己开通人脸识别,开启登录功能
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/face/init"));
                    break;
                case "Type_OpenFacePwd":
                    //己开通人脸识别,开启找回秘钥功能
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/control/face"));
                    break;
                default:
                    request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/face/init"));
                    break;
            }
        } catch (Exception e) {
            Logger2.error(e);
            request = null;
        }
        uploadWithCallback(request, baseBribery);
    }

    /**
     * 安全的重置密码，对密码明文加密，对时间戳验签
     *
     * @param context     the context
     * @param newPassword the new password
     * @param callback    the callback
     */
    public static void resetPasswordSecure(Context context, String newPassword, final ResultCallback callback) {
        // Same flow as initPasswordSecure, ending in resetPassword with the value delivered by
        // fetchSignedTimestamp.
        fetchSignedTimestamp(context, newPassword, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                if (callback != null) {
                    callback.onFailure(o);
                }
            }

            @Override
            public void onSuccess(Object data) {
                resetPassword((String) data, callback);
            }
        });
    }

    /**
     * 重置密码
     *
     * @param password    the password
     * @param baseBribery the cb
     */
    public static void resetPassword(String password, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v5/user/security/password-reset"));
        request.put("password", password);
        // Reset marks the request as encrypted, while initPassword and modifyPassword post without
        // this flag.
        request.setEncrypted(true);
        postWithCallback(request, baseBribery);
    }

    /**
     * 空实现
     *
     * @param dataLoadCallback the data load callback
     */
    private static void emptyCallback(ResultCallback dataLoadCallback) {
    }
}
