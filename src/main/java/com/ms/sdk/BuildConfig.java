package com.ms.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4104;
  public static final String VERSION_NAME = "4.1.0.4";
  // Fields from default config.
  public static final boolean ADS_AUTO_LOAD = true;
  public static final boolean ADS_DEV_LOG = false;
  public static final boolean ADS_RELEASE_LOG = true;
  public static final int ADS_LOG_TAG_VER = 0;
}
