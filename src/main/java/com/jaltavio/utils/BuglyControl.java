/*
 * Starts Bugly crash reporting when enabled, tagging reports with the channel from
 * ConstantControl, a version string and the package name.
 */
package com.jaltavio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyControl {
    public static void initBugly(Context context, String appId, boolean control){
        // When control is false, Bugly is not initialized at all. Debug mode comes from
        // ConstantControl.BUGLY_DEBUG_MODE.
        if(control){
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(ConstantControl.CHANNEL);
            strategy.setAppVersion(getVersion(context));
            strategy.setAppPackageName(context.getPackageName());
            CrashReport.initCrashReport(context, appId, ConstantControl.BUGLY_DEBUG_MODE, strategy);
        }
    }

    public static String getVersion(Context context) {
        String versionName = "";
        try {
            // 获取软件版本名和版本号，格式为 versionName.versionCode
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            // Example: versionName "1.2" with versionCode 5 gives "1.2.5". Any failure returns "".
            versionName = info.versionName + "." + info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return versionName;
    }
}
