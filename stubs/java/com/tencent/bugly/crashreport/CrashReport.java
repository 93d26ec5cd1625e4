/*
 * Unlike Bugly, nothing installs a crash handler or uploads reports: each call is only logged and
 * its arguments kept in the static fields.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly's crash reporter (the served AAR holds no classes). It keeps and
 * logs what the game gives it and reports nothing.
 */
public class CrashReport {

	public static String appId;
	public static UserStrategy strategy;
	public static int sceneTag;
	public static String userId;

	public static class UserStrategy {
		public String appChannel;
		public String appVersion;
		public String appPackageName;

		public UserStrategy(Context context) {
		}

		public void setAppChannel(String channel) {
			appChannel = channel;
		}

		public void setAppVersion(String version) {
			appVersion = version;
		}

		public void setAppPackageName(String packageName) {
			appPackageName = packageName;
		}
	}

	public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
		Log.i("CrashReport", "init " + id + " " + userStrategy.appChannel + " " + userStrategy.appVersion + " "
				+ userStrategy.appPackageName);
		appId = id;
		strategy = userStrategy;
	}

	public static void setUserSceneTag(Context context, int tag) {
		Log.i("CrashReport", "scene " + tag);
		sceneTag = tag;
	}

	public static void setUserId(String id) {
		Log.i("CrashReport", "user " + id);
		userId = id;
	}
}
