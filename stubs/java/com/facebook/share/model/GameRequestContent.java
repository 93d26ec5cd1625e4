package com.facebook.share.model;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): a game request. */
public class GameRequestContent {

	private String title;
	private String message;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public static class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setTitle(String title) {
			content.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			content.message = message;
			return this;
		}

		public GameRequestContent build() {
			return content;
		}
	}
}
