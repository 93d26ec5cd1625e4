package com.caldaza.gui.notifloatbutton;

import android.app.Activity;

public class NotiOverlayView {
	public NotiOverlayView(Activity activity) {
	}

	public void show() {
	}

	public void hide() {
	}

	public boolean isShowing() {
		return false;
	}
}
