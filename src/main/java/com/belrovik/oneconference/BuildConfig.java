package com.belrovik.oneconference;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.belrovik.oneconference";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PRO";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "6.1.0";
  // Fields from build type: release
  public static final boolean DEBUG = false;
}
