/*
 * Shows an MUrl in a titleless dialog that holds one WebView. onCreateView builds the WebView with
 * the JsHandler from createJsHandler, which subclasses may replace. It then loads the stored
 * address with the platform's request headers. loadUrlWithMobHeaders can also switch pages later.
 */
package com.caldaza.gui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caldaza.api.RequestHelper;
import com.caldaza.js.JsHandler;
import com.caldaza.model.MUrl;

import java.util.concurrent.ExecutionException;

/** A platform page in a dialog over the game, such as the gift and social pages. */
public class CaldaZaSocialDialogFragment extends DialogFragment {

	protected MUrl url;
	protected WebView webView;
	/**
	 * Called after the fragment's own dismissal handling, and only when set.
	 */
	private DialogInterface.OnDismissListener onDismissListener;

	public CaldaZaSocialDialogFragment() {
	}

	public CaldaZaSocialDialogFragment(MUrl url) {
		this.url = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = CaldaZaWebFragment.createWebView(getActivity(), createJsHandler());
		try {
			loadUrlWithMobHeaders(url);
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		return webView;
	}

	protected JsHandler createJsHandler() {
		return new JsHandler(getActivity(), this);
	}

	public WebView getWebView() {
		return webView;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		onDismissListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}

	/** Loads the address in the open dialog, with the platform's headers. */
	public void loadUrlWithMobHeaders(MUrl url) throws InterruptedException, ExecutionException {
		this.url = url;
		// Before onCreateView there is no WebView yet, so the address is only stored and
		// onCreateView loads it.
		if (webView != null) {
			webView.loadUrl(url.getUrl(), RequestHelper.getHeaders(getActivity()));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Touches outside the dialog do not close it. It closes from the back key, from code, or
		// from a subclass's back button.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
