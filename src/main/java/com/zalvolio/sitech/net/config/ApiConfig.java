package com.zalvolio.sitech.net.config;

/**
 * Service hosts and H5 page addresses, taken from EnvironmentConfig when this class is first used.
 */
public class ApiConfig {
    // account service (login, tokens, family, control tokens)
    public static final String SITECHID_HOST = EnvironmentConfig.cloudApiCurrentUrl;
    // the cloud config (update offer) that PathApi asks with a query
    public static final String SECURE_HOST = EnvironmentConfig.sspConfigUrl;
    public static final String APP_HOST = EnvironmentConfig.appApiUrl;
    public static final String HOST_URL = EnvironmentConfig.appApiUrlAlias;
    public static final String FORUM_HOST = EnvironmentConfig.appApiUrlDefault;
    // e-commerce service (mall, cart, orders, ads, points)
    public static final String MEDIA_HOST = EnvironmentConfig.ecommerceApiUrl;
    public static final String MALL_BASE_URL = EnvironmentConfig.ecommerceApiUrl;

    private static final String AGREEMENT_URL = EnvironmentConfig.shopWebUrl + "/protocol/html/agreement.html?pid=";
    public static final String USER_AGREEMENT_URL = AGREEMENT_URL + "001";
    public static final String PRIVACY_POLICY_URL = AGREEMENT_URL + "002";
    public static final String PRIVACY_AGREEMENT_URL = PRIVACY_POLICY_URL;
    public static final String URL_PRIVACY_AGREEMENT = PRIVACY_POLICY_URL;
    public static final String CAR_CONTROL_AGREEMENT_URL = AGREEMENT_URL + "003";
    public static final String CHARGE_TIP_URL = EnvironmentConfig.shopWebUrl + "/charge/tips";
    public static final String BATTERY_CLASSROOM_URL = EnvironmentConfig.shopWebUrl + "/battery/classroom";
    public static final String WEB_URL = EnvironmentConfig.mallUrl;
    public static final String BOTTOM_VIEW_URL = EnvironmentConfig.mallUrl + "/";
    public static final String WEB_PAGE_URL_BBS_USER = EnvironmentConfig.clubPostViewUrl;
}
