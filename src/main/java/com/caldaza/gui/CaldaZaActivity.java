/*
 * Shows either the offer wall or one CaldaZaWebFragment at a time in web_container, chosen from
 * the KEY_DATA extra, and other extras turn on the side menu and the header bar's auto-hide. While
 * open it listens on Constants.INTENT_FILTER and closes itself when it receives "dashboard_close".
 * Results of activities it starts are passed to CaldaZaSDK.
 */
package com.caldaza.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldaza.CaldaZaSDK;
import com.caldaza.R;
import com.caldaza.ads.OfferWallFragment;
import com.caldaza.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's web screen: login, dashboard and payment. KEY_DATA is a JSON array of items,
 * each loading its 'action' address; with the side menu on, the player switches between them.
 */
public class CaldaZaActivity extends Activity {

	private static final String TAG = CaldaZaActivity.class.getSimpleName();
	/**
	 * The delay, in milliseconds, before the header bar is hidden.
	 */
	private static final int AUTOHIDE_HEADER_BAR_DELAY = 3000;

	public static final String KEY_DATA = "key_data";
	public static final String KEY_ENABLE_AUTOHIDE_HEADER_BAR = "key_enable_autohide_header_bar";
	public static final String KEY_ENABLE_SIDE_MENU = "key_enable_side_menu";
	public static final String KEY_IS_LOGIN_FORM = "key_is_login_form";
	public static final String KEY_IS_DASHBOARD_FORM = "key_is_dashboard_form";
	public static final String KEY_IS_PAYMENT_FORM = "key_is_payment_form";
	/** Set by the "reload" broadcast: the open page reloads once on the next resume. */
	public static boolean shouldReload;

	private CaldaZaWebFragment webFragment;

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The match ignores case, and other categories on the same filter, such as "gcm", are
			// ignored.
			if ("dashboard_close".equalsIgnoreCase(intent.getStringExtra("category"))) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caldaza);
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
				new IntentFilter(Constants.INTENT_FILTER));
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent().getBooleanExtra(KEY_ENABLE_AUTOHIDE_HEADER_BAR, false)) {
			// The Handler is made on the main thread, so the header hides on the UI thread 3
			// seconds after creation.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.header_bar).setVisibility(View.GONE);
				}
			}, AUTOHIDE_HEADER_BAR_DELAY);
		}
		String data = getIntent().getStringExtra(KEY_DATA);
		if ("offerwall".equals(data)) {
			// Shows the offer wall CaldaZaSDK made last, so its listener and isShowing follow this screen.
			getFragmentManager().beginTransaction().replace(R.id.web_container, OfferWallFragment.getLatest())
					.commitAllowingStateLoss();
			return;
		}
		try {
			// Without KEY_DATA, a single item opens Constants.URL_USER. An empty array makes
			// getJSONObject(0) throw, so nothing is shown, just as with invalid JSON.
			JSONArray items = new JSONArray(data != null ? data : "[{'action':'" + Constants.URL_USER + "'}]");
			// The menu appears only when it is asked for and there is more than one item to switch
			// between.
			if (getIntent().getBooleanExtra(KEY_ENABLE_SIDE_MENU, false) && items.length() > 1) {
				showSideMenu(items);
			}
			showItem(items.getJSONObject(0));
		} catch (JSONException e) {
			Log.e(TAG, "invalid data: " + data, e);
		}
	}

	private void showSideMenu(JSONArray items) throws JSONException {
		LinearLayout sideMenu = (LinearLayout) findViewById(R.id.side_menu);
		sideMenu.setVisibility(View.VISIBLE);
		for (int i = 0; i < items.length(); i++) {
			final JSONObject item = items.getJSONObject(i);
			Button button = new Button(this);
			// A button is labelled with the item's title or, if there is none, with its action
			// address.
			button.setText(item.optString("title", item.optString("action")));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showItem(item);
				}
			});
			sideMenu.addView(button);
		}
	}

	private void showItem(JSONObject item) {
		// Each switch builds a new fragment, so the page that was open is dropped rather than
		// kept.
		webFragment = CaldaZaWebFragment.newInstance(item.optString("action"));
		// commitAllowingStateLoss lets a switch made after the state was saved go through instead
		// of throwing.
		getFragmentManager().beginTransaction().replace(R.id.web_container, webFragment).commitAllowingStateLoss();
	}

	public CaldaZaWebFragment getWebFragment() {
		return webFragment;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldReload) {
			// The flag is cleared even when there is no page to reload, so the request is not kept
			// for later.
			shouldReload = false;
			if (webFragment != null && webFragment.getWebView() != null) {
				webFragment.reload();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CaldaZaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered to match its registration in onCreate, so no broadcast
		// reaches a destroyed screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
}
