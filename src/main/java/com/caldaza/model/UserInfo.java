/*
 * Holds the platform's answer after login: the player, a daily block, the timer flag and a timer
 * list. There are no setters, so every field keeps the value it was filled with.
 */
package com.caldaza.model;

/** The logged-in player, as the platform answers it after login. */
public class UserInfo {

	private User user;
	private UserDaily userDaily;
	private boolean enableTimer;
	private TimerData timerData;

	public User getUser() {
		return user;
	}

	public UserDaily getUserDaily() {
		return userDaily;
	}

	public boolean isEnableTimer() {
		return enableTimer;
	}

	public TimerData getTimerData() {
		return timerData;
	}

	/**
	 * The player's ids, name and VIP level with its image, all kept as strings.
	 */
	public static class User {
		private String accountId;
		private String userId;
		private String userName;
		private String vip;
		private String vipImage;

		public String getAccountId() {
			return accountId;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getVip() {
			return vip;
		}

		public String getVipImage() {
			return vipImage;
		}
	}

	/**
	 * The daily block: typeHello, a title and a coin count.
	 */
	public static class UserDaily {
		private int typeHello;
		private String title;
		private int coin;

		public int getTypeHello() {
			return typeHello;
		}

		public String getTitle() {
			return title;
		}

		public int getCoin() {
			return coin;
		}
	}
}
