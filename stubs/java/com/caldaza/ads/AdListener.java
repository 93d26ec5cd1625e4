package com.caldaza.ads;

public interface AdListener {
	void onAdOpened();

	void onAdLoadedError(int errorCode, String message);

	void onAdLoaded();

	void onAdClosed();
}
