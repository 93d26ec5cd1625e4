package com.facebook;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): a result's callback. */
public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
