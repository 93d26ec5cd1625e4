package com.caldaza.component;

import android.content.Intent;

public class GoogleAuthManager {
	private static GoogleAuthManager instance;

	public static GoogleAuthManager getInstance() {
		if (instance == null) {
			instance = new GoogleAuthManager();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
