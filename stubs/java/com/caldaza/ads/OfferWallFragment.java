package com.caldaza.ads;

import android.app.Activity;

public class OfferWallFragment {
	public OfferWallFragment(Activity activity) {
	}

	public boolean isShowing() {
		return false;
	}

	public void close() {
	}

	public void setAdListener(AdListener listener) {
	}
}
