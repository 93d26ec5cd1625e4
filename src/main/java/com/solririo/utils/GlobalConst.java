package com.solririo.utils;

/**
 * Compile-time string constants for a source tag, a version and a server URL.
 */
public class GlobalConst {
    public static final String SOURCE = "vietnam_m48en-android_20180404";
    public static final String VERSION = "1.1.0";
    public static final String SERVER = "http://test.server.example:5050/check";
}
