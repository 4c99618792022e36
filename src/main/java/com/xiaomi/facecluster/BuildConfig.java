package com.xiaomi.facecluster;

public final class BuildConfig {
  public static final boolean DEBUG = true;

  public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.facecluster";

  public static final String BUILD_TYPE = "debug";
}
