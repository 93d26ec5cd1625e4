package com.caldaza.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caldaza.api.RequestHelper;

import java.net.URL;
import java.net.URLConnection;

/** Plays the game config's GIF once over the game screen. */
public class GifHelper {

	private static final String TAG = GifHelper.class.getSimpleName();

	/** Downloads the GIF kept from the game config and shows it for one pass of its frames. */
	public static void playGif(final Activity activity) {
		final String address = Preference.getString(activity, Constants.SHARED_PREF_GIF, null);
		if (TextUtils.isEmpty(address)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URLConnection conn = new URL(address).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					final byte[] bytes = RequestHelper.readAll(conn.getInputStream());
					final long duration = duration(bytes);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							show(activity, bytes, duration);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "playGif failed: " + address, e);
				}
			}
		}).start();
	}

	private static void show(Activity activity, byte[] gif, long duration) {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		final WebView view = new WebView(activity);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><img style=\"width:100%\" src=\"data:image/gif;base64,"
				+ Base64.encodeToString(gif, Base64.NO_WRAP) + "\"></body></html>", "text/html", "UTF-8", null);
		content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				content.removeView(view);
				view.destroy();
			}
		}, duration);
	}

	/**
	 * One pass of the GIF in ms: the sum of its frame delays (given in 1/100 s; 0 or 1 counts as
	 * 10, as browsers play them).
	 */
	static long duration(byte[] gif) {
		long ms = 0;
		int i = 13;
		if ((gif[10] & 0x80) != 0) {
			i += 3 << ((gif[10] & 7) + 1);
		}
		while (gif[i] != 0x3B) {
			if (gif[i] == 0x21) {
				if ((gif[i + 1] & 0xFF) == 0xF9) {
					int delay = (gif[i + 4] & 0xFF) | (gif[i + 5] & 0xFF) << 8;
					ms += (delay <= 1 ? 10 : delay) * 10;
				}
				i += 2;
			} else {
				int flags = gif[i + 9];
				i += 10;
				if ((flags & 0x80) != 0) {
					i += 3 << ((flags & 7) + 1);
				}
				i++;
			}
			// the data sub-blocks, up to the empty one
			while (gif[i] != 0) {
				i += (gif[i] & 0xFF) + 1;
			}
			i++;
		}
		return ms;
	}
}
