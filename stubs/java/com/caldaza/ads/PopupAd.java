package com.caldaza.ads;

import android.app.Activity;

public class PopupAd {
	public PopupAd(Activity activity) {
	}

	public void loadAd() {
	}

	public void show() {
	}

	public void setAdListener(AdListener listener) {
	}
}
