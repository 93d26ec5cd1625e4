package com.caldaza.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.caldaza.R;
import com.caldaza.utils.Constants;

/**
 * Offers a guest to upgrade the account. Upgrade tells the SDK to go on with its popups on the
 * next resume, and opens the account page; cancel closes the dialog and calls its listener.
 */
public class CaldaZaUpgradeDialog extends Dialog {

	private View.OnClickListener onCancelClickListener;

	public CaldaZaUpgradeDialog(final Activity activity) {
		super(activity);
		setTitle(R.string.upgrade_message);
		setContentView(R.layout.dialog_upgrade);
		findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent broadcast = new Intent(Constants.INTENT_FILTER);
				broadcast.putExtra("category", "CaldaZaUpgradeDialog.btnUpgradeInfo");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
				dismiss();
				Intent intent = new Intent(activity, CaldaZaActivity.class);
				intent.putExtra(CaldaZaActivity.KEY_DATA, "[{'action':'" + Constants.URL_USER + "'}]");
				intent.putExtra(CaldaZaActivity.KEY_IS_DASHBOARD_FORM, true);
				activity.startActivity(intent);
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (onCancelClickListener != null) {
					onCancelClickListener.onClick(v);
				}
			}
		});
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		onCancelClickListener = listener;
	}
}
