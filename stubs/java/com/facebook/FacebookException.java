package com.facebook;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): its error. */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
