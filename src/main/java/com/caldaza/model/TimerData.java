package com.caldaza.model;

import android.content.Context;

import com.caldaza.utils.FloatButtonTimerHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class TimerData {

	private ArrayList<TimerObject> listTimerObject = new ArrayList<TimerObject>();

	public ArrayList<TimerObject> getListTimerObject() {
		return listTimerObject;
	}

	/** Drops the entry with the timer's id from the given list and saves what is left. */
	public void removeData(Context context, TimerObject timer, ArrayList<TimerObject> list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getId() == timer.getId()) {
				list.remove(i);
			}
		}
		listTimerObject = list;
		FloatButtonTimerHelper.saveFloatButtonTimer(context, new Gson().toJson(this));
	}
}
