package com.caldaza.model;

/** An entry of the float button's menu: the command and params it sends when chosen. */
public class MobMenuItem {

	private int id;
	private String label;
	private String command;
	private String params;
	private int priority;

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getCommand() {
		return command;
	}

	public String getParams() {
		return params;
	}

	public int getPriority() {
		return priority;
	}
}
