/*
 * Wraps the social dialog's page in a vertical layout with a back button on top. The button steps
 * back through the WebView's history and dismisses the dialog once there is no earlier page.
 */
package com.caldaza.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldaza.R;
import com.caldaza.js.JsHandler;
import com.caldaza.model.MUrl;

/**
 * A platform page in a dialog with a back button: back goes back in the page's history, and
 * closes the dialog at its start.
 */
public class CaldaZaHaveBackButtonFragment extends CaldaZaSocialDialogFragment {

	public CaldaZaHaveBackButtonFragment() {
	}

	public CaldaZaHaveBackButtonFragment(MUrl url) {
		super(url);
	}

	@Override
	protected JsHandler createJsHandler() {
		return new JsHandler(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(getActivity());
		back.setText(R.string.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					dismiss();
				}
			}
		});
		layout.addView(back);
		// The parent's onCreateView creates webView and starts the load, so it must run before any
		// click reaches the button. The button is added first so it sits above the page.
		layout.addView(super.onCreateView(inflater, container, savedInstanceState));
		return layout;
	}
}
