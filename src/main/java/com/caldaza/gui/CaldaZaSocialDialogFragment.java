package com.caldaza.gui;

import android.app.DialogFragment;
import android.content.DialogInterface;

import com.caldaza.model.MUrl;

import java.util.concurrent.ExecutionException;

public class CaldaZaSocialDialogFragment extends DialogFragment {
	private MUrl url;

	public CaldaZaSocialDialogFragment() {
	}

	public CaldaZaSocialDialogFragment(MUrl url) {
		this.url = url;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
	}

	public void loadUrlWithMobHeaders(MUrl url) throws InterruptedException, ExecutionException {
	}
}
