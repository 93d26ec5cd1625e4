/*
 * A dialog fragment that forwards its checkbox and its two buttons to an EventListener given to
 * the constructor. It does nothing itself on any click, so the listener decides whether to
 * dismiss. The title is set in onCreateDialog, and onCreateView wires the inflated layout.
 */
package com.caldaza.gui.floatbutton;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.caldaza.R;
import com.caldaza.utils.Res;

/** Asks whether to hide the float button, with a "don't ask again" box. */
public class CaldaZaFloatConfirmDialog extends DialogFragment {
	public interface EventListener {
		void onConfirmClick(View v);

		void onCancelClick(View v);

		void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}

	private EventListener listener;

	/**
	 * The system needs this to recreate the fragment. Such an instance has no listener and closes
	 * itself in onCreateView.
	 */
	public CaldaZaFloatConfirmDialog() {
	}

	/**
	 * The activity is not kept; the fragment gets its own once it is shown.
	 */
	public CaldaZaFloatConfirmDialog(Activity activity, EventListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Res.string reads the title through the fragment's activity, which is attached by the
		// time onCreateDialog runs.
		dialog.setTitle(Res.string(getActivity(), R.string.float_confirm_title));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.float_confirm_dialog, container, false);
		if (listener == null) {
			// Recreated by the system without its listener: nothing to answer to.
			dismissAllowingStateLoss();
			return view;
		}
		((CheckBox) view.findViewById(R.id.chk_dont_ask)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onCheckedChanged(buttonView, isChecked);
			}
		});
		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirmClick(v);
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancelClick(v);
			}
		});
		return view;
	}
}
