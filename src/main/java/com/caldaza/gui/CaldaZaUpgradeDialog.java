package com.caldaza.gui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class CaldaZaUpgradeDialog extends Dialog {
	public CaldaZaUpgradeDialog(Activity activity) {
		super(activity);
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
	}
}
