package com.caldaza.js;

import android.app.Activity;
import android.content.Intent;

import com.caldaza.gui.CaldaZaWebFragment;

public class CmdLogin {
	private static CmdLogin instance;

	public static CmdLogin getInstance() {
		if (instance == null) {
			instance = new CmdLogin();
		}
		return instance;
	}

	public void mobLoginSuccess(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}

	public void mobLoginFacebook(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}

	public void mobUpgradeFacebook(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}

	public void mobLoginGuest(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}

	public void mobLoginGooglePlay(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}

	public void mobLoginGoogleAccount(Activity activity, CaldaZaWebFragment webFragment, String params) {
	}
}
