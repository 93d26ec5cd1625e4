package com.caldaza.js;

import android.app.Activity;
import android.content.Intent;

import com.caldaza.gui.CaldaZaWebFragment;

public class CmdDashboard {
	private static CmdDashboard instance;

	public static CmdDashboard getInstance() {
		if (instance == null) {
			instance = new CmdDashboard();
		}
		return instance;
	}

	public void mobOpenFBFanpage(Activity activity, String data) {
	}

	public void mobOpenFBGroup(Activity activity, String data) {
	}

	public void mobOpenContact(Activity activity, String data) {
	}

	public void mobOpenBrowser(Activity activity, String data) {
	}

	public void mobOpenModal(Activity activity, String data) {
	}

	public void mobSendEmail(Activity activity, String data) {
	}

	public void mobSendSMS(Activity activity, String data) {
	}

	public void mobAppInvite(Activity activity, String data) {
	}

	public void mobOpenOfferWall(Activity activity, String data) {
	}

	public void mobMakePhoneCall(Activity activity, String data) {
	}

	public void mobAppShare(Activity activity, String data) {
	}

	public void mobCopyToClipboard(Activity activity, String data) {
	}

	public void mobSelectImage(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}

	public void mobGetIssue(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}

	public void deleteImageData(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}

	public void clearImageData(Activity activity) {
	}

	public void mobChooseFriend(Activity activity, String data) {
	}

	public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
