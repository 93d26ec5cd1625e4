package com.caldaza.ads;

/**
 * Stand-in for the platform maker's separate ad SDK (not to be had here): what a popup ad or the
 * offer wall reports to the game.
 */
public interface AdListener {
	void onAdOpened();

	void onAdLoadedError(int errorCode, String message);

	void onAdLoaded();

	void onAdClosed();
}
