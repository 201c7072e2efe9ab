/*
 * Fixed build settings for this app: release build type, no flavor, debugging off, version code 5
 * named 1.5.
 */
package com.s20.music;

/**
 * Build configuration constants.
 */
public final class AppBuildInfo {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.s20.music";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 5;

    public static final String VERSION_NAME = "1.5";
}
