/*
 * Checks the CaldaZaActivity web screens and web dialog fragments that the SDK opens for the game.
 * It covers the login form and its back button, guest and Google logins sent from the page,
 * dashboards built from broadcast data, social and rank dialogs, and reloading. Each screen is
 * rebuilt from the intent the game activity last started. The page's JavaScript calls are imitated
 * through the MobAppSDK interface its web view registers. Server answers are read back from the
 * HTML last loaded into the web view with a base URL.
 */
package com.caldaza.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caldaza.CaldaZaSDK;
import com.caldaza.R;
import com.caldaza.component.GameConfigManager;
import com.caldaza.js.JsHandler;
import com.caldaza.utils.Constants;
import com.caldaza.utils.Preference;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class WebScreensTest extends GameTestBase {

	private static final String LOGIN = "{\"sdkCmd\":1,\"data\":{}}";

	/**
	 * Takes the next started intent, checks that it targets CaldaZaActivity and builds that screen
	 * through setup. It throws when the game started nothing.
	 */
	private ActivityController<CaldaZaActivity> open() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaldaZaActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CaldaZaActivity.class, intent).setup();
	}

	private static WebView web(CaldaZaActivity screen) {
		return screen.getWebFragment().getWebView();
	}

	/**
	 * Calls the registered MobAppSDK interface as the page would, with the command and an empty
	 * JSON object.
	 */
	private static void page(WebView web, String command) {
		((JsHandler) shadowOf(web).getJavascriptInterface("MobAppSDK")).mobAppSDKexecute(command, "{}");
	}

	/**
	 * Reads errno from the result's nested data object for that command.
	 */
	private static int errno(int sdkCmd) throws Exception {
		return resultFor(sdkCmd).getJSONObject("data").getJSONObject("data").getInt("errno");
	}

	/**
	 * Runs pending main-looper work first, so a fragment just added or removed is seen. It returns
	 * null when nothing is tagged tag_fragment.
	 */
	private Fragment dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentByTag("tag_fragment");
	}

	/** The server's answer the page shows after posting to the address. */
	private static JSONObject answer(WebView web, String url) throws Exception {
		// The base URL must match exactly, since earlier loads may carry other addresses; the
		// loaded data is the JSON answer.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& url.equals(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl));
		return new JSONObject(shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void loginBeforeConfigAndBackFromTheForm() throws Exception {
		startGame();
		// Clearing the private gameConfig field by reflection makes the next login request fetch
		// the config first.
		Field config = GameConfigManager.class.getDeclaredField("gameConfig");
		config.setAccessible(true);
		config.set(GameConfigManager.getInstance(), null);
		request(LOGIN);
		// A request made while the config is missing only fetches it; no screen is started.
		waitFor(() -> GameConfigManager.getInstance().getGameConfig() != null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// After that request is cancelled, a fresh one opens the login form while the game is
		// paused.
		AppActivity.cancelSdkReq();
		request(LOGIN);
		controller.pause();
		CaldaZaActivity screen = open().get();
		assertTrue(screen.getIntent().getBooleanExtra(CaldaZaActivity.KEY_IS_LOGIN_FORM, false));
		// Backing out of the form finishes it, and when the game resumes the scripts get errno 5
		// for the login.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		controller.resume();
		assertEquals(5, errno(1));
	}

	@Test
	public void guestLoginFromTheFormReachesTheScripts() throws Exception {
		startGame();
		// Fixes the Android ID so guestToken can name the token the server will issue.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
		request(LOGIN);
		CaldaZaActivity screen = open().get();
		WebView web = web(screen);
		// The form loads the user page and sends the app key in the CALDAZA_APPKEY header.
		assertEquals(Constants.URL_USER, shadowOf(web).getLastLoadedUrl());
		assertEquals("YOUR_CALDAZA_APP_KEY", shadowOf(web).getLastAdditionalHttpHeaders().get(Constants.CALDAZA_APPKEY));

		// A guest login from the page shows a progress dialog until the server's answer for
		// URL_RECEIVE_MAC_ADDRESS is loaded.
		page(web, "mobLoginGuest");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		JSONObject answer = answer(web, Constants.URL_RECEIVE_MAC_ADDRESS);
		assertFalse(loading.isShowing());
		// The answer's token is the one the server gives this Android ID.
		assertEquals(guestToken("dev-7"), answer.getString("access_token"));

		((JsHandler) shadowOf(web).getJavascriptInterface("MobAppSDK")).mobAppSDKexecute("mobLoginSuccess",
				answer.toString());
		// After the page reports success with that answer, the screen finishes and the scripts get
		// errno 1 with the same account id.
		waitFor(screen::isFinishing);
		assertEquals(1, errno(1));
		assertEquals(answer.getString("account_id"), resultFor(1).getJSONObject("data").getJSONObject("data")
				.getString("accountId"));
	}

	/**
	 * Sends a Google login command and checks it asks for an account chooser whose first allowed
	 * type is com.google. It answers with the given result code and account name, then runs the
	 * main looper.
	 */
	private static void choose(Activity screen, WebView web, String command, int result, String name) {
		page(web, command);
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Constants.REQUEST_CODE_LOGIN_PLAY_SERVICES, chooser.requestCode);
		assertEquals("com.google", chooser.intent.getStringArrayExtra("allowableAccountTypes")[0]);
		shadowOf(screen).receiveResult(chooser.intent, result, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void googleLoginsPostTheChosenAccountsToken() throws Exception {
		startGame();
		request(LOGIN);
		CaldaZaActivity screen = open().get();
		WebView web = web(screen);
		// Two Google accounts are added, and only the first gets an auth token for the
		// oauth2:email scope.
		AccountManager accounts = AccountManager.get(screen);
		Account player = new Account("player@example.com", "com.google");
		shadowOf(accounts).addAccount(player);
		shadowOf(accounts).addAccount(new Account("bare@example.com", "com.google"));
		accounts.setAuthToken(player, "oauth2:email", "g-token");

		// A cancelled chooser, an account with no token and a missing account name all end without
		// a loading dialog or any page load.
		choose(screen, web, "mobLoginGooglePlay", Activity.RESULT_CANCELED, "player@example.com");
		choose(screen, web, "mobLoginStartGg", Activity.RESULT_OK, "bare@example.com");
		choose(screen, web, "mobLoginStartGg", Activity.RESULT_OK, null);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(web).getLastLoadDataWithBaseURL());

		// Logs in on the server with the Google token first, so the expected access token is
		// known.
		String token = server.login("google:g-token").getString("access_token");
		// Both commands send the same Google token and get the same account, each posting to its
		// own URL.
		choose(screen, web, "mobLoginGooglePlay", Activity.RESULT_OK, "player@example.com");
		assertEquals(token, answer(web, Constants.URL_LOGIN_GOOGLE_PLAY).get("access_token"));
		choose(screen, web, "mobLoginStartGg", Activity.RESULT_OK, "player@example.com");
		assertEquals(token, answer(web, Constants.URL_LOGIN_GOOGLE_ACCOUNT).get("access_token"));
	}

	@Test
	public void dashboardOpensAsTheSdkBuildsIt() throws Exception {
		startGame();
		// Before login, the dashboard broadcast gives a must-login toast.
		broadcast("dashboard", null);
		assertEquals("You must login first", ShadowToast.getTextOfLatestToast());
		login(guestToken("dash"));
		broadcast("dashboard", null);
		// Without data, the dashboard opens on the user page.
		assertEquals(Constants.URL_USER, shadowOf(web(open().get())).getLastLoadedUrl());

		String items = "[{\"action\":\"http://a.example/1\"},{\"action\":\"http://a.example/2\"}]";
		// A bare list of items opens the first item's action, with no side menu.
		broadcast("dashboard", items);
		CaldaZaActivity screen = open().get();
		assertEquals("http://a.example/1", shadowOf(web(screen)).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.side_menu).getVisibility());

		// Wrapped under items, the list gives one side-menu entry per item. Clicking the second
		// loads its action, and the header bar is hidden.
		broadcast("dashboard", "{\"items\":" + items + "}");
		screen = open().get();
		ViewGroup menu = (ViewGroup) screen.findViewById(R.id.side_menu);
		assertEquals(2, menu.getChildCount());
		menu.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("http://a.example/2", shadowOf(web(screen)).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.header_bar).getVisibility());

		// enable_side_menu false hides the menu even when items are given.
		broadcast("dashboard", "{\"items\":" + items + ",\"enable_side_menu\":false}");
		assertEquals(View.GONE, open().get().findViewById(R.id.side_menu).getVisibility());

		// With the DB-enabled preference off, the dashboard opens nothing.
		Preference.save(activity, Constants.SHARED_PREF_DB_ENABLED, false);
		broadcast("dashboard", null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void socialDialogsOpenReloadAndClose() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		startGame();
		login(guestToken("social"));
		// sdkCmd 5 opens the social dialog fragment on the given URL.
		request("{\"sdkCmd\":5,\"data\":{\"url\":\"http://a.example/vip\"}}");
		results();
		CaldaZaSocialDialogFragment social = (CaldaZaSocialDialogFragment) dialog();
		assertEquals("http://a.example/vip", shadowOf(social.getWebView()).getLastLoadedUrl());
		// sdkCmd 31 reuses the same fragment and points it at URL_SOCIAL instead of opening a
		// second one.
		request("{\"sdkCmd\":31,\"data\":{}}");
		results();
		assertSame(social, dialog());
		assertEquals(Constants.URL_SOCIAL, shadowOf(social.getWebView()).getLastLoadedUrl());
		// sdkCmd 15 answers errno 0 and leaves the dialog open.
		request("{\"sdkCmd\":15,\"data\":{}}");
		assertEquals(0, errno(15));
		assertSame(social, dialog());

		// Reached by reflection from this package. The float button stays null while the dialog is
		// open and is set once the page closes the dialog.
		Field floatButton = Class.forName("com.caldaza.CaldaZaHelper").getDeclaredField("floatButton");
		floatButton.setAccessible(true);
		assertNull(floatButton.get(null));
		page(social.getWebView(), "mobCloseWindow");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(dialog());
		assertNotNull(floatButton.get(null));

		// topRankUrl opens a fragment with a back button, and the first child of its view closes
		// it.
		CaldaZaSDK.getInstance().topRankUrl("http://a.example/rank");
		CaldaZaHaveBackButtonFragment rank = (CaldaZaHaveBackButtonFragment) dialog();
		assertEquals("http://a.example/rank", shadowOf(rank.getWebView()).getLastLoadedUrl());
		((ViewGroup) rank.getView()).getChildAt(0).performClick();
		assertNull(dialog());
	}

	@Test
	public void reloadBroadcastReloadsOnceOnResume() throws Exception {
		startGame();
		login(guestToken("reload"));
		broadcast("dashboard", null);
		ActivityController<CaldaZaActivity> screen = open();
		// A reload broadcast makes the screen reload once, however many resumes follow.
		broadcast("reload", null);
		screen.pause().resume().pause().resume();
		assertEquals(1, shadowOf(web(screen.get())).getReloadInvocations());
	}
}
