/*
 * Builds the menu's rows from GameConfigManager's MobMenu and shows them in an overlay window
 * beside the float button. show and showInReverse both go through place. place rebuilds the rows
 * when the order flips, refreshes the notice marks, then adds or moves the window. A touch outside
 * the window hides it and calls the outside listener. An item click clears that item's notice and
 * reports the item. hide tells the listener and dismiss does not; both stop the countdown.
 */
package com.caldaza.gui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldaza.R;
import com.caldaza.component.GameConfigManager;
import com.caldaza.gui.CountdownChronometer;
import com.caldaza.model.MobMenu;
import com.caldaza.model.MobMenuItem;
import com.caldaza.utils.FloatButtonTimerHelper;
import com.caldaza.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The float button's menu: the game config's menu items in a window beside the button. */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility", "RtlHardcoded" })
public class CaldaZaFloatMenuView {
	private static final String TAG = CaldaZaFloatMenuView.class.getSimpleName();

	public interface OnClickOutsideListener {
		void onClickOutSide();
	}

	public interface EventListener {
		void onShow();

		void onHide();

		void onClick(View v, MobMenuItem menuItem);
	}

	private final Activity activity;
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	private final View rootView;
	private final ViewGroup itemsLayout;
	private final CountdownChronometer timer;
	private OnClickOutsideListener outsideListener;
	private EventListener listener;
	// True while rootView is in the WindowManager. It chooses between addView and
	// updateViewLayout, which throw when used the wrong way round.
	private boolean showing;
	// The order the rows were last built in. place compares against it, so rows are rebuilt only
	// when the side changes.
	private boolean reversed;

	public CaldaZaFloatMenuView(Activity activity) {
		this.activity = activity;
		windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		rootView = LayoutInflater.from(activity).inflate(R.layout.float_menu_view, null);
		itemsLayout = (ViewGroup) rootView.findViewById(R.id.menu_items);
		timer = (CountdownChronometer) rootView.findViewById(R.id.menu_timer);
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() != MotionEvent.ACTION_OUTSIDE) {
					// Other touches are left to the item views' click listeners.
					return false;
				}
				hide();
				if (outsideListener != null) {
					outsideListener.onClickOutSide();
				}
				return true;
			}
		});
		updateMenu();
	}

	public void setClickOutsideListenter(OnClickOutsideListener listener) {
		outsideListener = listener;
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	/** Shows the menu with its left edge x pixels from the screen's left. */
	public void show(int x, int y, boolean animated) {
		place(Gravity.TOP | Gravity.LEFT, x, y, false, animated);
	}

	/** Shows the items in reverse order, with the menu's right edge x pixels from the screen's right. */
	public void showInReverse(int x, int y, boolean animated) {
		place(Gravity.TOP | Gravity.RIGHT, x, y, true, animated);
	}

	private void place(int gravity, int x, int y, boolean reverse, boolean animated) {
		try {
			if (reverse != reversed) {
				reversed = reverse;
				// Rebuilds the rows in the new order before refreshing their marks.
				updateMenu();
			}
			refreshFloatMenu();
			params.gravity = gravity;
			params.x = x;
			params.y = y;
			if (showing) {
				windowManager.updateViewLayout(rootView, params);
			} else {
				windowManager.addView(rootView, params);
				showing = true;
			}
			if (animated) {
				rootView.setAlpha(0f);
				rootView.animate().setDuration(200).alpha(1f);
			}
			if (listener != null) {
				listener.onShow();
			}
		} catch (Exception e) {
			// Any failure is logged, and onShow is skipped if the failure came before it.
			Log.e(TAG, "show: " + e);
		}
	}

	public void hide() {
		if (!showing) {
			// Already hidden: no second dismiss and no second onHide.
			return;
		}
		dismiss();
		if (listener != null) {
			listener.onHide();
		}
	}

	/** Rebuilds the items from the game config's menu. */
	public void updateMenu() {
		itemsLayout.removeAllViews();
		MobMenu menu = GameConfigManager.getInstance().getMobMenu();
		if (menu == null) {
			// With no menu, the list stays empty.
			return;
		}
		// Copied so that reversing never changes the config's own list.
		List<MobMenuItem> items = new ArrayList<MobMenuItem>(menu.getItems());
		if (reversed) {
			Collections.reverse(items);
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (MobMenuItem item : items) {
			View itemView = inflater.inflate(R.layout.float_menu_item, itemsLayout, false);
			((TextView) itemView.findViewById(R.id.txt_menu_label)).setText(item.getLabel());
			// The tag carries the item to the shared click listener and to refreshFloatMenu, which
			// reads its id.
			itemView.setTag(item);
			itemView.setOnClickListener(itemClick);
			itemsLayout.addView(itemView);
		}
		refreshFloatMenu();
	}

	private final View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobMenuItem item = (MobMenuItem) v.getTag();
			// An item opened from the menu is no longer a pending notification.
			NotificationUtils.removeNtf(activity, item.getId());
			refreshFloatMenu();
			if (listener != null) {
				listener.onClick(v, item);
			}
		}
	};

	/** Marks the items that pushes named, and drops the timer once no countdown runs. */
	public void refreshFloatMenu() {
		// Ids of items with a pending notice. Each row's mark shows only if its item's id is in
		// this list.
		ArrayList<Integer> ids = NotificationUtils.getNtfs(activity);
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View itemView = itemsLayout.getChildAt(i);
			int id = ((MobMenuItem) itemView.getTag()).getId();
			itemView.findViewById(R.id.img_menu_ntf).setVisibility(ids.contains(id) ? View.VISIBLE : View.GONE);
		}
		// The timer is only taken down here, never shown; updateCountdownTimer is what shows it.
		if (!FloatButtonTimerHelper.isRuningTimer()) {
			timer.stop();
			timer.setVisibility(View.GONE);
		}
	}

	/** Shows the countdown's time left, in ms, under the items. */
	public void updateCountdownTimer(long millis) {
		if (millis <= 0) {
			timer.stop();
			timer.setVisibility(View.GONE);
			return;
		}
		// Turns the duration into the wall-clock end time setBase expects. For example, 90000 ms
		// shows 01:30.
		timer.setBase(System.currentTimeMillis() + millis);
		timer.setVisibility(View.VISIBLE);
		timer.start();
	}

	/** Takes the menu away without telling the listener. */
	public void dismiss() {
		try {
			timer.stop();
			if (showing) {
				windowManager.removeView(rootView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when removeView threw, so the next show adds the window again.
		showing = false;
	}
}
