package com.zenvevel.journeymap;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenvevel.journeymap.stanford";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stanford";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.0";
}
