package com.zalsavia.COSMA;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalsavia.COSMA";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "3.1.80";
  // Fields from build type: release
  public static final Date buildTime = new Date(1706028813042L);
}
