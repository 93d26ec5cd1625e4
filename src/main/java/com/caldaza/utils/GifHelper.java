package com.caldaza.utils;

import android.app.Activity;

public class GifHelper {
	public static void playGif(Activity activity) {
	}
}
