package com.britenia.videoview;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.britenia.videoview";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "2.2.1";
}
