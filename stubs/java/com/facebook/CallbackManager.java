package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook's SDK (a sign-in and social service not to be had here): the callback
 * manager. Facebook's screen is started for result under a request code; the activity hands the
 * result here, and the callback registered for that code gets success (the result's extras made
 * into the result), cancel, or an error when the result carries FacebookActivity.EXTRA_ERROR.
 */
public class CallbackManager {

	public interface ResultParser<RESULT> {
		RESULT parse(Bundle data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, Registration<?>> callbacks = new HashMap<Integer, Registration<?>>();

	private static class Registration<RESULT> {
		final FacebookCallback<RESULT> callback;
		final ResultParser<RESULT> parser;

		Registration(FacebookCallback<RESULT> callback, ResultParser<RESULT> parser) {
			this.callback = callback;
			this.parser = parser;
		}

		void deliver(int resultCode, Bundle data) {
			if (data != null && data.containsKey(FacebookActivity.EXTRA_ERROR)) {
				callback.onError(new FacebookException(data.getString(FacebookActivity.EXTRA_ERROR)));
			} else if (resultCode != Activity.RESULT_OK) {
				callback.onCancel();
			} else {
				callback.onSuccess(parser.parse(data != null ? data : new Bundle()));
			}
		}
	}

	/** The callback for results under the request code; it replaces any earlier one. */
	public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback,
			ResultParser<RESULT> parser) {
		callbacks.put(requestCode, new Registration<RESULT>(callback, parser));
	}

	/** False when no callback waits for the request code. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Registration<?> registration = callbacks.get(requestCode);
		if (registration == null) {
			return false;
		}
		registration.deliver(resultCode, data == null ? null : data.getExtras());
		return true;
	}
}
