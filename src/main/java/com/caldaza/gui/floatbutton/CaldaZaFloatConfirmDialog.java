package com.caldaza.gui.floatbutton;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;

public class CaldaZaFloatConfirmDialog extends DialogFragment {
	public interface EventListener {
		void onConfirmClick(View v);

		void onCancelClick(View v);

		void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}

	public CaldaZaFloatConfirmDialog() {
	}

	public CaldaZaFloatConfirmDialog(Activity activity, EventListener listener) {
	}
}
