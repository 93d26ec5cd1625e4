package com.elmerio.apk_download;

public class ObbHelper {
	private static ObbHelper instance;

	public static ObbHelper getInstance() {
		if (instance == null) {
			instance = new ObbHelper();
		}
		return instance;
	}

	public String getURL() {
		return null;
	}

	public String getObbPath() {
		return null;
	}
}
