/*
 * Tracks the float button's countdown in two static flags that are lost when the process ends. The
 * enable flag and the timer list are kept in preferences instead. enableFloatButtonTimer writes
 * the stored flag and canRunTimer together, while setcanRunTimer changes memory only. The timer
 * list is saved as JSON and read back into TimerData with Gson.
 */
package com.caldaza.utils;

import android.content.Context;

import com.caldaza.model.TimerData;
import com.google.gson.Gson;

/** The float button's countdown: whether one runs or may run, and the saved timer list. */
public class FloatButtonTimerHelper {

	private static boolean isRuningTimer;
	/**
	 * Starts true although the stored enable flag defaults to false. The two agree only after
	 * enableFloatButtonTimer has run.
	 */
	private static boolean canRunTimer = true;

	public static boolean isRuningTimer() {
		return isRuningTimer;
	}

	public static void setisRuningTimer(boolean running) {
		isRuningTimer = running;
	}

	public static boolean canRunTimer() {
		return canRunTimer;
	}

	public static void setcanRunTimer(boolean canRun) {
		canRunTimer = canRun;
	}

	public static void enableFloatButtonTimer(Context context, boolean enable) {
		Preference.save(context, Constants.SHARED_PREF_ENABLE_TIMER, enable);
		canRunTimer = enable;
	}

	public static boolean isEnableFloatButtonTimer(Context context) {
		return Preference.getBoolean(context, Constants.SHARED_PREF_ENABLE_TIMER, false);
	}

	public static void saveFloatButtonTimer(Context context, String json) {
		Preference.save(context, Constants.SHARED_PREF_TIMER, json);
	}

	/** Null while no timer list is saved. */
	public static TimerData getFloatButtonTimerData(Context context) {
		String json = Preference.getString(context, Constants.SHARED_PREF_TIMER, null);
		// When nothing has been saved yet, the null result spares callers a parse of missing data.
		return json == null ? null : new Gson().fromJson(json, TimerData.class);
	}
}
