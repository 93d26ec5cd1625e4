/*
 * Collects small helpers: the dashboard flag (false until stored), a connectivity check, the
 * stored install referrer, an overlay permission check, a dialog theme wrapper and one shared
 * loading dialog.
 */
package com.caldaza.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

public class Utils {

	/**
	 * The single loading dialog for the whole process, shared by showLoading and hideLoading.
	 */
	private static ProgressDialog loading;

	public static boolean isDashboardEnabled(Context context) {
		return Preference.getBoolean(context, Constants.SHARED_PREF_DB_ENABLED, false);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Keeps the install referrer; null removes it. */
	public static void setReferrer(Context context, String referrer) {
		if (referrer == null) {
			Preference.remove(context, Constants.SHARED_PREF_REFERRER);
		} else {
			Preference.save(context, Constants.SHARED_PREF_REFERRER, referrer);
		}
	}

	public static String getReferrer(Context context) {
		return Preference.getString(context, Constants.SHARED_PREF_REFERRER, null);
	}

	public static boolean canDrawOverApp(Context context) {
		// Below Android M, drawing over other apps needs no runtime grant, so the check is true
		// there.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	public static ContextThemeWrapper getContextThemeWrapper(Context context) {
		return new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_Alert);
	}

	/** Shows the loading indicator while a request runs; hideLoading takes it away. */
	public static void showLoading(Activity activity) {
		// Hiding first keeps at most one dialog on screen. The reference to the old one would
		// otherwise be lost.
		hideLoading();
		// The dialog has no title or message, is indeterminate and cannot be cancelled by the
		// user.
		loading = ProgressDialog.show(activity, null, null, true, false);
	}

	public static void hideLoading() {
		// A failed dismiss is only printed, and the reference is cleared either way so the next
		// showLoading starts fresh.
		try {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loading = null;
	}
}
