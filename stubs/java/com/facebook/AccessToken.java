package com.facebook;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): a login's token. */
public class AccessToken {

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
