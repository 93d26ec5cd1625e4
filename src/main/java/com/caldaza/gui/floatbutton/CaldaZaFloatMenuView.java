package com.caldaza.gui.floatbutton;

import android.app.Activity;
import android.view.View;

import com.caldaza.model.MobMenuItem;

public class CaldaZaFloatMenuView {
	public interface OnClickOutsideListener {
		void onClickOutSide();
	}

	public interface EventListener {
		void onShow();

		void onHide();

		void onClick(View v, MobMenuItem menuItem);
	}

	public CaldaZaFloatMenuView(Activity activity) {
	}

	public void setClickOutsideListenter(OnClickOutsideListener listener) {
	}

	public void setEventListener(EventListener listener) {
	}

	public void show(int x, int y, boolean animated) {
	}

	public void showInReverse(int x, int y, boolean animated) {
	}

	public void hide() {
	}

	public void updateMenu() {
	}

	public void refreshFloatMenu() {
	}

	public void updateCountdownTimer(long millis) {
	}

	public void dismiss() {
	}
}
