package com.caldaza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountdownChronometer extends TextView {
	public interface CountdownListener {
		void done();
	}

	public CountdownChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBase(long base) {
	}

	public void start() {
	}

	public boolean isRunning() {
		return false;
	}

	public long getRunningTime() {
		return 0;
	}

	public void setCountdownListener(CountdownListener listener) {
	}
}
