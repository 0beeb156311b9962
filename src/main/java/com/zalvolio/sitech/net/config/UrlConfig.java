package com.zalvolio.sitech.net.config;

/**
 * Base URL and paths of the vehicle service calls made from the Kotlin helpers.
 */
public class UrlConfig {
    public static final ApiPaths apiPaths = new ApiPaths();

    public static String getBaseUrl() {
        return ApiConfig.APP_HOST;
    }

    public static class ApiPaths {
        public String getIccidPath() {
            return "/vehicle/v2/iccid";
        }

        public String getAccountCheckPath() {
            return "/sitechid/v2/account/check";
        }
    }
}
