package com.caldaza.model;

/** A time window, in milliseconds, during which the float button shows a countdown. */
public class TimerObject {

	private int id;
	private long startTime;
	private long endTime;

	public TimerObject() {
	}

	public TimerObject(int id, long startTime, long endTime) {
		this.id = id;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int getId() {
		return id;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
