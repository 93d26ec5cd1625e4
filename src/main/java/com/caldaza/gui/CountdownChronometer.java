package com.caldaza.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down, once a second, to its base (a wall-clock time in ms) and tells its listener at zero.
 * The time left is taken when the base is set and then counted on the elapsed-time clock, as
 * Android's Chronometer counts, so a change of the device's clock does not move the end.
 */
public class CountdownChronometer extends TextView {
	public interface CountdownListener {
		void done();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long end;
	private boolean running;
	private CountdownListener listener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = end - SystemClock.elapsedRealtime();
			updateText(Math.max(0, left));
			if (left <= 0) {
				running = false;
				if (listener != null) {
					listener.done();
				}
			} else {
				handler.postDelayed(this, (left - 1) % 1000 + 1);
			}
		}
	};

	public CountdownChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBase(long base) {
		long left = base - System.currentTimeMillis();
		end = SystemClock.elapsedRealtime() + left;
		updateText(Math.max(0, left));
	}

	public void start() {
		handler.removeCallbacks(tick);
		running = true;
		tick.run();
	}

	public void stop() {
		handler.removeCallbacks(tick);
		running = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	public boolean isRunning() {
		return running;
	}

	/** The time left, in ms; 0 when stopped. */
	public long getRunningTime() {
		return running ? Math.max(0, end - SystemClock.elapsedRealtime()) : 0;
	}

	public void setCountdownListener(CountdownListener listener) {
		this.listener = listener;
	}

	private void updateText(long millis) {
		long seconds = (millis + 999) / 1000;
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		setText(h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s));
	}
}
