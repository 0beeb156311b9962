package com.zalvolio.sitechblelibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zalvolio.sitechblelibrary";
  public static final String BUILD_TYPE = "release";
}
