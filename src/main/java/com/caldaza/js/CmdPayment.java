package com.caldaza.js;

import android.app.Activity;
import android.content.Intent;

import com.caldaza.gui.CaldaZaWebFragment;

public class CmdPayment {
	private static CmdPayment instance;

	public static CmdPayment getInstance() {
		if (instance == null) {
			instance = new CmdPayment();
		}
		return instance;
	}

	public void mobPaymentSuccess(Activity activity, String params) {
	}

	public void mobPaymentStartIAP(Activity activity, String params) {
	}

	public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
