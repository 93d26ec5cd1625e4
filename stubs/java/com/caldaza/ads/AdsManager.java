package com.caldaza.ads;

public class AdsManager {
	public static void setUserId(String userId) {
	}
}
