package com.melnodex.duoduocartoon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnodex.duoduocartoon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 3060;
  public static final String VERSION_NAME = "3.0.6.0";
  public static final boolean AD_SDK_AVALIBLE = true;
}
