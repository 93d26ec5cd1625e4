/*
 * Hosts one platform page in a plain Fragment. newInstance stores the address in the arguments.
 * onCreateView builds the WebView through createWebView, which the dialog fragments share, and
 * loads that address with the platform's headers. postUrl sends a form off the main thread, then
 * swaps the page for the JSON answer on the UI thread.
 */
package com.caldaza.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldaza.api.RequestHelper;
import com.caldaza.js.JsHandler;
import com.caldaza.utils.Utils;

import org.json.JSONObject;

import java.util.Map;

/** One of the platform's pages, with the page's JavaScript commands going to a JsHandler. */
public class CaldaZaWebFragment extends Fragment {

	/**
	 * Arguments key for the address. Arguments survive the system recreating the fragment, while
	 * constructor fields do not.
	 */
	private static final String KEY_URL = "url";
	private WebView webView;

	public static CaldaZaWebFragment newInstance(String url) {
		CaldaZaWebFragment fragment = new CaldaZaWebFragment();
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	/** A WebView with JavaScript on and the handler as the page's "MobAppSDK" object. */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	static WebView createWebView(Activity activity, JsHandler handler) {
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(handler, "MobAppSDK");
		return webView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = createWebView(getActivity(), new JsHandler(getActivity(), this));
		loadUrl(getArguments().getString(KEY_URL));
		return webView;
	}

	public WebView getWebView() {
		return webView;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url, RequestHelper.getHeaders(getActivity()));
	}

	public void reload() {
		webView.reload();
	}

	/** Posts the form with the platform's headers and shows the answer as the page. */
	public void postUrl(final String url, final Map<String, String> params) {
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer;
				try {
					answer = RequestHelper.post(url, params).toString();
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the page shows an empty JSON object, {}. The loading
					// indicator is still hidden and the page still replaced.
					answer = new JSONObject().toString();
				}
				final String page = answer;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.hideLoading();
						// The post's address is the base URL, so relative links in the answer
						// resolve against it.
						webView.loadDataWithBaseURL(url, page, "application/json", "UTF-8", null);
					}
				});
			}
		}).start();
	}
}
