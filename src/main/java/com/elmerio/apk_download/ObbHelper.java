package com.elmerio.apk_download;

import android.content.Context;

import com.solririo.utils.GlobalConst;

/** Where the expansion file goes and where it is downloaded from. */
public class ObbHelper {
	/** Points the download at another server than GlobalConst.SERVER (runs point it at 127.0.0.1). */
	public static final String SERVER_PROPERTY = "elmerio.obb.server";
	private static ObbHelper instance;

	public static ObbHelper getInstance() {
		if (instance == null) {
			instance = new ObbHelper();
		}
		return instance;
	}

	public String getURL() {
		return System.getProperty(SERVER_PROPERTY, GlobalConst.SERVER) + "?source=" + GlobalConst.SOURCE + "&version="
				+ GlobalConst.VERSION;
	}

	/** Android's expansion file, main.<versionCode>.<package>.obb, under DownloadService.DOWNLOAD_PATH. */
	public String getObbPath() {
		Context app = DBHelper.getApplication();
		int versionCode = 0;
		try {
			versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DownloadService.DOWNLOAD_PATH + "/main." + versionCode + "." + app.getPackageName() + ".obb";
	}
}
