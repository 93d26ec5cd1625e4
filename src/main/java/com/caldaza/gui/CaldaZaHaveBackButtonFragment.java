package com.caldaza.gui;

import android.app.DialogFragment;
import android.content.DialogInterface;

import com.caldaza.model.MUrl;

import java.util.concurrent.ExecutionException;

public class CaldaZaHaveBackButtonFragment extends DialogFragment {
	private MUrl url;

	public CaldaZaHaveBackButtonFragment() {
	}

	public CaldaZaHaveBackButtonFragment(MUrl url) {
		this.url = url;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
	}

	public void loadUrlWithMobHeaders(MUrl url) throws InterruptedException, ExecutionException {
	}
}
