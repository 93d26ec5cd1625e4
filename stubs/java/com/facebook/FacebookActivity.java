package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for Facebook's SDK (a sign-in and social service not to be had here): Facebook's
 * screen. It shows what it is asked (EXTRA_ACTION and the content's extras); OK answers a new id
 * for it (a login's access token, a share's post id, a game request's id), Cancel answers cancel.
 * A failed screen answers EXTRA_ERROR.
 */
public class FacebookActivity extends Activity {

	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_ERROR = "error_message";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_POST_ID = "post_id";
	public static final String EXTRA_REQUEST_ID = "request";
	public static final String EXTRA_RECIPIENTS = "to";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView request = new TextView(this);
		request.setText(String.valueOf(getIntent().getExtras()));
		layout.addView(request);
		layout.addView(button("OK", RESULT_OK));
		layout.addView(button("Cancel", RESULT_CANCELED));
		setContentView(layout);
	}

	private Button button(String label, final int resultCode) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(resultCode, resultCode == RESULT_OK ? answer() : null);
				finish();
			}
		});
		return button;
	}

	private Intent answer() {
		String id = UUID.randomUUID().toString().replace("-", "");
		String action = String.valueOf(getIntent().getStringExtra(EXTRA_ACTION));
		if (action.equals("login")) {
			return new Intent().putExtra(EXTRA_ACCESS_TOKEN, id);
		} else if (action.equals("share")) {
			return new Intent().putExtra(EXTRA_POST_ID, id);
		} else if (action.equals("apprequests")) {
			return new Intent().putExtra(EXTRA_REQUEST_ID, id).putExtra(EXTRA_RECIPIENTS, new ArrayList<String>());
		}
		return new Intent().putExtra("didComplete", true);
	}
}
