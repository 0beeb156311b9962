package com.zalvolio.sitech;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalvolio.sitech";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 4402;
    public static final String VERSION_NAME = "4.4.1";
    public static final Boolean DEBUG_BOXED = false;
}
