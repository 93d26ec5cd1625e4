package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's SDK (a sign-in and social service not to be had here): the game-request
 * dialog, request code 64210. Facebook's screen gets "title" and "message" and answers the
 * request's id and recipients.
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

	public static final int REQUEST_CODE = 64210;

	public static class Result {
		private final String requestId;
		private final List<String> recipients;

		public Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	public GameRequestDialog(Activity activity) {
		super(activity, "apprequests", REQUEST_CODE);
	}

	@Override
	protected Bundle extras(GameRequestContent content) {
		Bundle extras = new Bundle();
		extras.putString("title", content.getTitle());
		extras.putString("message", content.getMessage());
		return extras;
	}

	@Override
	protected Result result(Bundle data) {
		ArrayList<String> to = data.getStringArrayList(FacebookActivity.EXTRA_RECIPIENTS);
		return new Result(data.getString(FacebookActivity.EXTRA_REQUEST_ID), to != null ? to : new ArrayList<String>());
	}
}
