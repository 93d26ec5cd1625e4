package com.elmerio.apk_download;

public class DBHelper {
	public static String getPackageName() {
		return "";
	}
}
