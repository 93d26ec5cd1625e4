/*
 * Checks that a Facebook login started from the login screen posts the returned access token to
 * the platform server, both for a first login and for upgrading a guest, and that a cancelled
 * login posts nothing. facebookAnswers plays the page's command and Facebook's reply on a given
 * screen; lastReceived returns the latest request the server recorded.
 */
package com.caldaza.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.caldaza.component.GameConfigManager;
import com.caldaza.gui.CaldaZaActivity;
import com.facebook.FacebookActivity;

import org.cocos2dx.lua.GameTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.PlatformServer;

public class FacebookLoginTest extends GameTestBase {

	/** The page asks for the command; Facebook's screen, started for result, answers. */
	private static void facebookAnswers(CaldaZaActivity screen, String command, int resultCode, String token) {
		JsHandler page = (JsHandler) shadowOf(screen.getWebFragment().getWebView()).getJavascriptInterface("MobAppSDK");
		page.mobAppSDKexecute(command, "{}");
		shadowOf(Looper.getMainLooper()).idle();
		// The command must start FacebookActivity for result under request code 64206; the answer
		// is delivered with that same intent, so it is routed back to the login handling.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(64206, started.requestCode);
		assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(started.intent, resultCode,
				token == null ? null : new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, token));
	}

	private static PlatformServer.Request lastReceived() {
		return server.received.get(server.received.size() - 1);
	}

	@Test
	public void facebookTokenIsPostedForLoginAndUpgradeAndCancelPostsNothing() throws Exception {
		startGame();
		request("{\"sdkCmd\":1,\"data\":{}}");
		CaldaZaActivity screen = Robolectric
				.buildActivity(CaldaZaActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Counting requests before the cancel lets the test show that the cancel adds none.
		int before = server.received.size();
		facebookAnswers(screen, "mobLoginStartFb", Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, server.received.size());

		facebookAnswers(screen, "mobLoginStartFb", Activity.RESULT_OK, "fb-token-1");
		waitFor(() -> server.received.size() > before);
		assertEquals("/users/reveiceAccessTokenV2", lastReceived().path);
		assertEquals("fb-token-1", lastReceived().params.get("access_token"));

		// With a guest token set, the next Facebook answer must go to the update path instead of
		// the login path.
		GameConfigManager.getInstance().setAccessToken(guestToken("upgrade"));
		facebookAnswers(screen, "mobFacebookForUpdate", Activity.RESULT_OK, "fb-token-2");
		waitFor(() -> lastReceived().path.equals("/users/updateFromFacebookV2"));
		assertEquals("fb-token-2", lastReceived().params.get("access_token"));
	}
}
