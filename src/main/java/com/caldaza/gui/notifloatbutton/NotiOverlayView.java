/*
 * Adds an ImageView with the float button's drawable as a small, non-focusable overlay at the
 * screen's top-left corner, and removes it again. The button field doubles as the shown flag: it
 * is set only after addView succeeds and cleared on every hide.
 */
package com.caldaza.gui.notifloatbutton;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caldaza.R;

/** The notice button of validation mode: a small overlay window with the float button's image. */
public class NotiOverlayView {
	private final Activity activity;
	private ImageView button;

	public NotiOverlayView(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		try {
			// A second show while the button is shown does nothing.
			if (button == null) {
				ImageView view = new ImageView(activity);
				view.setImageResource(R.drawable.float_button);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
								: WindowManager.LayoutParams.TYPE_PHONE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.TOP | Gravity.LEFT;
				windowManager().addView(view, params);
				button = view;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hide() {
		try {
			if (button != null) {
				windowManager().removeView(button);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even if removeView failed, so the next show builds and adds a new view.
		button = null;
	}

	public boolean isShowing() {
		return button != null;
	}

	private WindowManager windowManager() {
		// Looked up on each call; nothing is cached.
		return (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
}
