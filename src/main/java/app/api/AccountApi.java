/*
 * Builds the account and identity requests: login by password, captcha or a third-party platform,
 * captcha sending and checking, password setup, reset and change, mobile replacement, token
 * refresh and fingerprint authorization. Each public method fills an ApiRequest with form fields
 * and passes it to an inherited sender (postWithCallback, sendRequest or postWithBribery), which
 * reports the result to the given callback. The password flows that take a Context run in two
 * steps. They first get a value from fetchSignedTimestamp or fetchTimestamp. They then call the
 * plain variant with that value in place of the raw password, and any failure is forwarded to the
 * caller's callback. Relation and referral data are read from the shared UserInfoStore singleton
 * each time a login request is built.
 */
package app.api;

import android.content.Context;

import cn.talririx.library.net.model.XTHTTPBaseBribery;

import common.ResultCallback;
import common.StringUtils;
import request.ApiRequest;
import app.session.UserInfoStore;

import com.zalvolio.sitech.app.CredentialsType;
import com.zalvolio.sitech.app.GrantType;
import com.zalvolio.sitech.model.bean.ServiceTimestampBean;
import com.zalvolio.sitech.util.SignUtil;

import java.util.Map;

public class AccountApi extends BaseApi {

    /**
     * 授权获得车联APP登录Token
     */
    private static void requestLoginGrant(ApiRequest requester, final ResultCallback baseBribery) {
        // The caller's request already holds the grant fields; this method adds only the URL, the
        // optional relation and referral values and the source. In the shown code, loginByPassword
        // is its only caller.
        requester.setUrl(buildSitechIdUrl("/sitechid/v5/login-grant"));
        // relationId is added only when the store holds a non-empty value, so a missing relation
        // leaves the key out of the form rather than sending an empty field.
        if (!StringUtils.isEmpty(UserInfoStore.getInstance().getRelationId())) {
            requester.put("relationId", UserInfoStore.getInstance().getRelationId());
        }

        // referralCode follows the same rule: a null or empty stored value is left out.
        if (!StringUtils.isEmpty(UserInfoStore.getInstance().getReferralCode())) {
            requester.put("referralCode", UserInfoStore.getInstance().getReferralCode());
        }

        requester.put("source", "native_app");

        postWithCallback(requester, baseBribery);
    }

    /**
     * 登录密码验证
     */
    public static void loginWithEncryptedPassword(final Context context, final String userName, final String loginPwd, final ResultCallback baseBribery) {
        // fetchSignedTimestamp runs first and hands back a result that is cast to String. That
        // String, not loginPwd, becomes the password field, so loginByPassword runs only after
        // that call succeeds.
        fetchSignedTimestamp(context, loginPwd, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                loginByPassword(userName, (String) result, baseBribery);
            }

            @Override
            public void onFailure(Object object) {
                // The base ResultCallback.onFailure still runs first. The failure object is then
                // passed on unchanged to the caller's callback, which may be null.
                super.onFailure(object);
                if (baseBribery != null) {
                    baseBribery.onFailure(object);
                }
            }
        });
    }

    /**
     * 密码登录
     */
    public static void loginByPassword(String mobile, String password, final ResultCallback baseBribery) {
        // grantType, username and password are put here, and requestLoginGrant then adds the URL,
        // relation, referral and source, so the request carries all of them.
        ApiRequest requester = new ApiRequest();
        requester.put("grantType", "password");
        requester.put("username", mobile);
        requester.put("password", password);

        requestLoginGrant(requester, baseBribery);
    }

    /**
     * 验证短信验证码
     */
    public static void verifyCaptcha(String mobile, String captchaCode, String templateId, final ResultCallback baseBribery) {
        // The mobile number replaces the %s in the built URL and is also sent as a form field, so
        // the path and the body carry the same value.
        ApiRequest requester = new ApiRequest(String.format(buildSitechIdUrl("/sitechid/v2/captcha/%s"), mobile));
        requester.put("mobile", mobile);
        requester.put("captchaCode", captchaCode);
        requester.put("templateId", templateId);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 刷新登录Token
     */
    public static void refreshToken(final ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v2/refreshtoken"));
        // The refresh token is read through getUser().getCredential(). A stored user and a
        // credential must exist, because a null at either step throws NullPointerException before
        // any request is built.
        requester.put("refreshToken", UserInfoStore.getInstance().getUser().getCredential().getRefreshToken());

        postWithCallback(requester, baseBribery);
    }

    /**
     * 指纹凭证授权
     */
    public static void authorizeFingerprint(String account, final ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v2/credential-authorize/"));
        requester.put("clientCredentialsType", CredentialsType.FINGERPRINT.getValue());
        requester.put("grantType", GrantType.CLIENT_CREDENTIALS.getValue());
        // The request is marked as needing authorization and goes through sendRequest rather than
        // postWithCallback.
        requester.setNeedAuth(true);

        sendRequest(requester, baseBribery);
    }

    /**
     * 向指定手机发送短信验证码
     */
    public static void sendSmsCaptcha(String phoneNumber, String smsTemplateId, final ResultCallback baseBribery) {
        // The URL is the captcha base followed by the phone number and a slash, so base
        // ".../captcha/" and phone "N" give ".../captcha/N/". No %s template is used here, unlike
        // verifyCaptcha.
        ApiRequest requester = new ApiRequest(String.format("%s%s/", buildSitechIdUrl("/sitechid/v2/captcha/"), phoneNumber));
        requester.put("templateId", smsTemplateId);

        sendRequest(requester, baseBribery);
    }

    /**
     * 请求邮件验证码
     *
     * @param emailNumber 邮件接收地址
     */
    public static void requestEmailCaptcha(String emailNumber, final ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(String.format("%s%s/", buildSitechIdUrl("/sitechid/v2/captcha/"), emailNumber));
        // Email captchas send a fixed emailTemplateId value, while the SMS methods take templateId
        // from the caller.
        requester.put("emailTemplateId", "EID002");

        sendRequest(requester, baseBribery);
    }

    /**
     * 邮件验证码校验接口
     */
    public static void sendEmailCaptchaWithCode(String email, String captchaNumber, final XTHTTPBaseBribery baseBribery) {
        // The captcha URL is built the same way as in requestEmailCaptcha, with the entered code
        // added. The request is posted with an XTHTTPBaseBribery through postWithBribery instead
        // of a ResultCallback.
        ApiRequest requester = new ApiRequest(String.format("%s%s/", buildSitechIdUrl("/sitechid/v2/captcha/"), email));
        requester.put("captchaCode", captchaNumber);
        requester.put("emailTemplateId", "EID002");

        postWithBribery(requester, baseBribery);
    }

    /**
     * 重置密码
     */
    public static void submitPasswordResetDmsInfo(String mobile, String cardId, String vin, String password, final ResultCallback baseBribery) {
        // The password is sent exactly as given. modifyPasswordEncrypted calls this with the
        // String returned by fetchSignedTimestamp instead of the raw password.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v5/user/password-reset-dmsinfo"));
        requester.put("mobile", mobile);
        requester.put("cardId", cardId);
        requester.put("vin", vin);
        requester.put("password", password);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 重置密码
     */
    public static void modifyPasswordEncrypted(final Context context, final String mobile, final String cardId, final String vin, final String newPassword, final ResultCallback baseBribery) {
        // This follows the same two-step pattern as loginWithEncryptedPassword. The String from
        // fetchSignedTimestamp replaces newPassword, and mobile, cardId and vin go to
        // submitPasswordResetDmsInfo unchanged.
        fetchSignedTimestamp(context, newPassword, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                submitPasswordResetDmsInfo(mobile, cardId, vin, (String) result, baseBribery);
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

    /**
     * 验证车辆信息
     */
    public static void checkDmsInfo(String mobile, String cardID, String vin, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v2/user/dmsinfo-check"));
        requester.put("mobile", mobile);
        requester.put("cardId", cardID);
        requester.put("vin", vin);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 手机号一件更换服务
     */
    public static void resetMobile(String type, String newMobile, String newCaptchaCode, String cardId, String vin, String oldMobile, String oldCaptchaCode, ResultCallback baseBribery) {
        // All seven values are put as given, with no emptiness checks, so a null or empty argument
        // is still passed to put under its key.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v2/user/mobile-reset"));
        requester.put("type", type);
        requester.put("newMobile", newMobile);
        requester.put("newCaptchaCode", newCaptchaCode);
        requester.put("cardId", cardId);
        requester.put("vin", vin);
        requester.put("oldMobile", oldMobile);
        requester.put("oldCaptchaCode", oldCaptchaCode);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 更换手机号前验证车辆信息
     */
    public static void checkMobileResetDmsInfo(String cardId, String vin, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v2/user/mobile-reset/dmsinfo-check"));
        requester.put("cardId", cardId);
        requester.put("vin", vin);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 设置登录密码
     */
    private static void initPassword(String password, ResultCallback baseBribery) {

        // This method is private and is reached only through initPasswordEncrypted, so the
        // password here is the value that fetchSignedTimestamp produced.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v5/user/password-init"));
        requester.put("password", password);

        postWithCallback(requester, baseBribery);
    }

    //设置新密码
    public static void initPasswordEncrypted(Context context, final String newPassword, final ResultCallback baseBribery) {
        // When the timestamp step fails, initPassword is never called and the failure goes to the
        // caller's callback, if one is given.
        fetchSignedTimestamp(context, newPassword, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                initPassword((String) result, baseBribery);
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

    /**
     * 重置密码
     */
    public static void resetPasswordWithCaptcha(String mobile, String captchaCode, String newPassword, final ResultCallback baseBribery) {
        // This is the captcha-based reset. Unlike modifyPassword, it needs no old password, and it
        // sends the fixed source value.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v5/user/password-reset"));
        requester.put("mobile", mobile);
        requester.put("captchaCode", captchaCode);
        requester.put("newPassword", newPassword);
        requester.put("source", "native_app");

        postWithCallback(requester, baseBribery);
    }

    //重置密码
    public static void resetPasswordWithCaptchaEncrypted(final Context context, final String mobile, final String captchaCode, final String newPassword, final ResultCallback baseBribery) {
        // The value from fetchSignedTimestamp replaces newPassword. mobile and captchaCode go on
        // to resetPasswordWithCaptcha unchanged.
        fetchSignedTimestamp(context, newPassword, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                resetPasswordWithCaptcha(mobile, captchaCode, (String) result, baseBribery);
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

    /**
     * 修改密码
     */
    public static void modifyPassword(String oldPassword, String newPassword, final ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v5/user/password-modify"));
        requester.put("oldPassword", oldPassword);
        requester.put("newPassword", newPassword);

        postWithCallback(requester, baseBribery);
    }

    public static void modifyPassword(final Context context, final String oldPassword, final String newPassword, final ResultCallback baseBribery) {
        // Unlike the other two-step flows, this one calls fetchTimestamp and encrypts here. Both
        // passwords are encrypted by SignUtil against the same ServiceTimestampBean, so they share
        // one timestamp, and the result goes to the plain modifyPassword overload.
        fetchTimestamp(context, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    ServiceTimestampBean bean = (ServiceTimestampBean) result;
                    String oldEncrypt = SignUtil.encryptPassword(context, oldPassword, bean);
                    String newEncrypt = SignUtil.encryptPassword(context, newPassword, bean);

                    modifyPassword(oldEncrypt, newEncrypt, baseBribery);
                } else {
                    // A null timestamp result is treated as a failure. The caller's callback, if
                    // any, gets onFailure, and no request is sent.
                    if (baseBribery != null) {
                        baseBribery.onFailure("");
                    }
                }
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

    /**
     * 密码登录
     */
    public static void loginByPhonePassword(String mobile, String password, ResultCallback baseBribery) {
        // This posts straight to the login-grant endpoint without going through requestLoginGrant,
        // so no relationId, referralCode or source field is added.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v5/login-grant"));
        requester.put("grantType", "password");
        requester.put("username", mobile);
        requester.put("password", password);

        postWithCallback(requester, baseBribery);
    }

    /**
     * QQ授权登录
     */
    public static void authorizeTencent(String tencentId, String token, ResultCallback baseBribery) {
        // tencentId is formatted into the path before buildSitechIdUrl runs, so id "A1" gives
        // "/sitechid/v2/tencent/A1/authorize".
        ApiRequest requester = new ApiRequest(buildSitechIdUrl(String.format("/sitechid/v2/tencent/%s/authorize", tencentId)));
        requester.put("accessToken", token);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 微信授权登录
     */
    public static void authorizeWeixin(String weixinId, String code, String openId, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl(String.format("/sitechid/v2/weixin/%s/authorize", weixinId)));
        requester.put("code", code);
        // This sends source "wx_mapp", whereas the WEIXIN branch of authorizeByPlatform sends no
        // source.
        requester.put("source", "wx_mapp");
        requester.put("openId", openId);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 第三方平台授权登录，按 platformType 选择微信、QQ 或新浪接口
     */
    public static void authorizeByPlatform(Map<String, String> platformMap, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest();
        String url;
        // The map must contain platformType, because switching on a null String throws
        // NullPointerException. Each case keeps a %s template and copies map values under
        // different keys: WEIXIN sends accessToken as code and openid as openId, and SINA sends
        // uid as openId.
        switch (platformMap.get("platformType")) {
            case "WEIXIN":
                url = buildSitechIdUrl("/sitechid/v2/weixin/%s/authorize");
                requester.put("code", platformMap.get("accessToken"));
                requester.put("openId", platformMap.get("openid"));
                break;
            case "QQ":
                url = buildSitechIdUrl("/sitechid/v2/tencent/%s/authorize");
                requester.put("accessToken", platformMap.get("accessToken"));
                break;
            case "SINA":
                url = buildSitechIdUrl("/sitechid/v2/sina/%s/authorize");
                requester.put("accessToken", platformMap.get("accessToken"));
                requester.put("openId", platformMap.get("uid"));
                break;
            default:
                url = "";
                break;
        }
        // appId fills the %s only after the switch, so platformType "QQ" with appId "42" yields
        // the tencent/42/authorize URL on the built base.
        requester.setUrl(String.format(url, platformMap.get("appId")));

        postWithCallback(requester, baseBribery);
    }

    /**
     * 用户验证码登陆
     */
    public static void loginWithCaptcha(String phone, String code, final ResultCallback baseBribery) {
        // This is captcha login on a path with a trailing slash. The relation and referral values
        // come from UserInfoStore under the same non-empty rule as requestLoginGrant.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v2/login/"));
        requester.put("mobile", phone);
        requester.put("captchaCode", code);
        requester.put("source", "native_app");

        if (!StringUtils.isEmpty(UserInfoStore.getInstance().getRelationId())) {
            requester.put("relationId", UserInfoStore.getInstance().getRelationId());
        }

        if (!StringUtils.isEmpty(UserInfoStore.getInstance().getReferralCode())) {
            requester.put("referralCode", UserInfoStore.getInstance().getReferralCode());
        }

        postWithCallback(requester, baseBribery);
    }

    /**
     * 用户验证码登陆
     */
    public static void loginWithCaptchaAndRelation(String phone, String code, String relationId, final ResultCallback baseBribery) {
        // This differs from loginWithCaptcha in four ways: the path has no trailing slash, there
        // is no source field, relationId comes from the argument instead of the store, and no
        // referralCode is sent.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/sitechid/v2/login"));
        requester.put("mobile", phone);
        requester.put("captchaCode", code);

        if (!StringUtils.isEmpty(relationId)) {
            requester.put("relationId", relationId);
        }

        postWithCallback(requester, baseBribery);
    }

    /**
     * 验证短信验证码
     */
    public static void verifySmsCode(String phoneNumber, String smsTemplateId, String validCode, final ResultCallback baseBribery) {
        // The URL uses the same captcha base plus phone number as sendSmsCaptcha but without the
        // trailing slash, and the entered code is posted with the template id.
        ApiRequest requester = new ApiRequest(String.format("%s%s", buildSitechIdUrl("/sitechid/v2/captcha/"), phoneNumber));
        requester.put("captchaCode", validCode);
        requester.put("templateId", smsTemplateId);

        postWithCallback(requester, baseBribery);
    }
}
