package com.caldaza.gui.floatbutton;

import android.app.Activity;
import android.view.MotionEvent;

public class CaldaZaFloatGestureView {
	public interface EventListener {
		void onTouchDown(MotionEvent event);

		void onTouchMove(MotionEvent event);

		void onTouchUp(MotionEvent event);

		void onClick(MotionEvent event);

		void onMove(int x, int y);
	}

	public CaldaZaFloatGestureView(Activity activity) {
	}

	public void setEventListener(EventListener listener) {
	}

	public void setMovableWidth(int width) {
	}

	public void setMovableHeight(int height) {
	}

	public void moveTo(int x, int y) {
	}

	public void moveToEdge(boolean animated) {
	}

	public int getSizeInPixels() {
		return 0;
	}

	public void show() {
	}

	public void hide() {
	}

	public void dismiss() {
	}

	public float getX() {
		return 0;
	}

	public float getY() {
		return 0;
	}
}
