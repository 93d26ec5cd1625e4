/*
 * Keeps a transparent, square, non-focusable overlay window, 48 dp wide, in the WindowManager and
 * turns its touches into listener calls. A down records the start point. Moves beyond the touch
 * slop drag the window, clamped to the movable bounds. An up with no drag counts as a click.
 * moveToEdge slides the window horizontally to the nearer side. The movable width and height start
 * at 0 and must be set before moving; otherwise every position clamps to 0.
 */
package com.caldaza.gui.floatbutton;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.caldaza.utils.DeviceUtils;

/** The float button's touchable part: a window of the button's size over the game, moved by the finger. */
@SuppressLint("ClickableViewAccessibility")
public class CaldaZaFloatGestureView {
	private static final String TAG = CaldaZaFloatGestureView.class.getSimpleName();
	private static final int BUTTON_SIZE_DP = 48;

	public interface EventListener {
		void onTouchDown(MotionEvent event);

		void onTouchMove(MotionEvent event);

		void onTouchUp(MotionEvent event);

		void onClick(MotionEvent event);

		void onMove(int x, int y);
	}

	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	private final View view;
	private final int size;
	private final int touchSlop;
	private EventListener listener;
	private boolean attached;
	/**
	 * Area the window may move in, in pixels. The window's left and top corner is kept in 0 to
	 * (movable - size).
	 */
	private int movableWidth;
	private int movableHeight;
	private ValueAnimator edgeAnimator;

	// touch state
	private float downRawX;
	private float downRawY;
	private int downX;
	private int downY;
	/**
	 * Set once the finger has passed the slop. It stays set for the rest of the gesture, so small
	 * moves back still follow, and it blocks the click on up.
	 */
	private boolean travelled;

	public CaldaZaFloatGestureView(Activity activity) {
		windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// For example, at density 2.0 the window is 96 px square.
		size = (int) (BUTTON_SIZE_DP * DeviceUtils.getDensity(activity));
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		params = new WindowManager.LayoutParams(size, size,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSPARENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		view = new View(activity.getApplicationContext());
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event is consumed, even with no listener, so touches on the window never
				// pass through.
				onTouchEvent(event);
				return true;
			}
		});
	}

	private void onTouchEvent(MotionEvent event) {
		if (listener == null) {
			return;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running edge slide, so the drag starts from where the window
			// is now.
			if (edgeAnimator != null) {
				edgeAnimator.cancel();
			}
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			downX = params.x;
			downY = params.y;
			travelled = false;
			listener.onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downRawX;
			float dy = event.getRawY() - downRawY;
			// The button follows the finger once the touch has travelled beyond the touch slop.
			if (travelled || Math.hypot(dx, dy) > touchSlop) {
				travelled = true;
				// Offsets are measured from the window's position at the down, so the finger keeps
				// its grab point. For example, a down at x 100 and a 30 px drag right gives x 130
				// before clamping.
				moveTo(downX + (int) dx, downY + (int) dy);
				listener.onTouchMove(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listener.onTouchUp(event);
			// A cancel reports the end of the touch but never a click.
			if (!travelled && event.getActionMasked() == MotionEvent.ACTION_UP) {
				listener.onClick(event);
			}
			break;
		}
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public void setMovableWidth(int width) {
		movableWidth = width;
	}

	public void setMovableHeight(int height) {
		movableHeight = height;
	}

	/** Moves the window, kept within the movable bounds, and reports its new place. */
	public void moveTo(int x, int y) {
		params.x = Math.max(0, Math.min(movableWidth - size, x));
		params.y = Math.max(0, Math.min(movableHeight - size, y));
		try {
			// Before show the window is not attached, so only params change and show applies the
			// position when it adds the view.
			if (attached) {
				windowManager.updateViewLayout(view, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (listener != null) {
			listener.onMove(params.x, params.y);
		}
	}

	/** Moves to the nearer side of the movable width. */
	public void moveToEdge(boolean animated) {
		// Compares the window's centre with the middle of the movable width. With width 1080 and
		// size 96, x 400 gives centre 448 < 540, so the edge is 0. x 500 gives centre 548, so the
		// edge is 984.
		int edgeX = params.x + size / 2 < movableWidth / 2 ? 0 : movableWidth - size;
		if (edgeAnimator != null) {
			edgeAnimator.cancel();
		}
		if (!animated) {
			moveTo(edgeX, params.y);
			return;
		}
		edgeAnimator = ValueAnimator.ofInt(params.x, edgeX);
		edgeAnimator.setDuration(200);
		edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue(), params.y);
			}
		});
		edgeAnimator.start();
	}

	public int getSizeInPixels() {
		return size;
	}

	public void show() {
		try {
			if (!attached) {
				windowManager.addView(view, params);
				attached = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "show: " + e);
		}
	}

	/** Takes the window away, so a hidden button catches no touches. */
	public void hide() {
		try {
			if (attached) {
				windowManager.removeView(view);
				attached = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		if (edgeAnimator != null) {
			edgeAnimator.cancel();
		}
		hide();
		listener = null;
	}

	public float getX() {
		return params.x;
	}

	public float getY() {
		return params.y;
	}
}
