package com.nordelin.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.nordelin.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cargetbh";
    public static final int VERSION_CODE = 77;
    public static final String VERSION_NAME = "1.1.0";
    public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
}
