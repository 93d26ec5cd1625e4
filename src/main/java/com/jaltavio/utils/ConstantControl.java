package com.jaltavio.utils;

/**
 * Shared compile-time constants: Bugly switches and app ID, the report channel, and four integer
 * codes.
 */
public interface ConstantControl {
    boolean BUGLY_CONTROL = true;
    String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
    boolean BUGLY_DEBUG_MODE = false;
    int INIT = 72620;
    int LOGIN = 72621;
    int PAY = 72623;
    int PAYEND = 72624;
    String CHANNEL = "vi_EN";
}
