package com.caldaza.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the popup ad of the platform maker's separate ad SDK (not to be had here). It
 * loads a placeholder ad (an error while offline), shows it in a dialog over the game and
 * reports each step to the listener on the main thread.
 */
public class PopupAd {
	private final Activity activity;
	private AdListener listener;
	private boolean loaded;

	public PopupAd(Activity activity) {
		this.activity = activity;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				loaded = info != null && info.isConnected();
				if (listener != null) {
					if (loaded) {
						listener.onAdLoaded();
					} else {
						listener.onAdLoadedError(2, "No network");
					}
				}
			}
		});
	}

	/** Shows the loaded ad once; closing it reports onAdClosed. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView ad = new TextView(activity);
		ad.setText("Advertisement");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(230, 120, 0));
		ad.setPadding(80, 120, 80, 120);
		layout.addView(ad);
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(close);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onAdOpened();
		}
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
}
