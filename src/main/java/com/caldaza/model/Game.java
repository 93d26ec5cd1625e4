package com.caldaza.model;

import java.util.List;

/** The game's config, as the platform answers it before login. */
public class Game {

	private boolean dashboardEnabled;
	private boolean showAds;
	private String gif;
	private List<MobMenuItem> menu;

	public boolean isDashboardEnabled() {
		return dashboardEnabled;
	}

	public boolean isShowAds() {
		return showAds;
	}

	public String getGif() {
		return gif;
	}

	public List<MobMenuItem> getMenu() {
		return menu;
	}
}
