/*
 * A process-wide singleton that holds the game config, its menu and the player info in memory. The
 * access token, and the config's dashboard, ads and GIF settings, are written to preferences
 * through CaldaZaSDK's application context. The token is never cached in a field: each
 * getAccessToken reads preferences, so a token saved by setAccessToken, or removed at logout,
 * shows up at once in RequestHelper's headers.
 */
package com.caldaza.component;

import android.content.Context;

import com.caldaza.CaldaZaSDK;
import com.caldaza.model.Game;
import com.caldaza.model.MobMenu;
import com.caldaza.model.UserInfo;
import com.caldaza.utils.Constants;
import com.caldaza.utils.Preference;

/** What the SDK knows of the game and the player. The access token is kept in preferences. */
public class GameConfigManager {

	private static final String SHARED_PREF_ACCESS_TOKEN = "shared_pref_access_token";
	private static GameConfigManager instance;

	private String appKey;
	private String appsflyerDevKey;
	private boolean appsflyerStarted;
	private Game gameConfig;
	/**
	 * The menu starts empty so getMobMenu never returns null, even before any config arrives.
	 */
	private MobMenu mobMenu = new MobMenu(null);
	private UserInfo userInfo;
	/**
	 * This is held in memory only, so the unread mark set by a push is lost when the process ends.
	 */
	private boolean hasUnreadNotifications;

	public static synchronized GameConfigManager getInstance() {
		if (instance == null) {
			instance = new GameConfigManager();
		}
		return instance;
	}

	private static Context context() {
		return CaldaZaSDK.getApplicationContext();
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppsflyerDevKey(String appsflyerDevKey) {
		this.appsflyerDevKey = appsflyerDevKey;
	}

	public void setAppsflyerStarted(boolean appsflyerStarted) {
		this.appsflyerStarted = appsflyerStarted;
	}

	public Game getGameConfig() {
		return gameConfig;
	}

	/** Keeps the config, its menu, and its dashboard, ads and GIF settings in preferences. */
	public void setGameConfig(Game gameConfig) {
		// gameConfig must not be null, because its getters are called right away.
		this.gameConfig = gameConfig;
		mobMenu = new MobMenu(gameConfig.getMenu());
		Preference.save(context(), Constants.SHARED_PREF_DB_ENABLED, gameConfig.isDashboardEnabled());
		Preference.save(context(), Constants.SHARED_PREF_SHOW_ADS, gameConfig.isShowAds());
		// A config without a GIF removes the stored one instead of keeping an old value.
		if (gameConfig.getGif() == null) {
			Preference.remove(context(), Constants.SHARED_PREF_GIF);
		} else {
			Preference.save(context(), Constants.SHARED_PREF_GIF, gameConfig.getGif());
		}
	}

	public MobMenu getMobMenu() {
		return mobMenu;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getAccessToken() {
		// Returns null when no token is stored.
		return Preference.getString(context(), SHARED_PREF_ACCESS_TOKEN, null);
	}

	public void setAccessToken(String accessToken) {
		if (accessToken == null) {
			Preference.remove(context(), SHARED_PREF_ACCESS_TOKEN);
		} else {
			Preference.save(context(), SHARED_PREF_ACCESS_TOKEN, accessToken);
		}
	}

	public boolean isHasUnreadNotifications() {
		return hasUnreadNotifications;
	}

	public void setHasUnreadNotifications(boolean hasUnreadNotifications) {
		this.hasUnreadNotifications = hasUnreadNotifications;
	}
}
