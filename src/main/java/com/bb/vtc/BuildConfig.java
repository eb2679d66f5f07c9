package com.bb.vtc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
    public final static String APPLICATION_ID = "fr.mrstan";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "STAN";
    public final static int VERSION_CODE = 3;
    public final static String VERSION_NAME = "1.1";
}
