/*
 * Runs AppActivity under Robolectric against a local PlatformServer and checks what the SDK does
 * with script requests. It covers config fetching behind a retry dialog, login results and their
 * cache, logout, role saving, event tracking, the VIP display and the install referrer. Requests
 * go in as JSON through request, answers come back through resultFor and results, and the server's
 * accounts and received list show what reached it. These helpers, the server, the activity and
 * waitFor are inherited from GameTestBase.
 */
package com.caldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.caldaza.component.EventClientManager;
import com.caldaza.component.GameConfigManager;
import com.caldaza.utils.Constants;
import com.caldaza.utils.Preference;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.util.Map;

import standin.PlatformServer;

public class PlatformTest extends GameTestBase {

	/**
	 * Waits until the latest alert dialog exists and is showing, then returns it. The null check
	 * comes first so isShowing is never called on a missing dialog.
	 */
	private static AlertDialog awaitDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void configAtStartRetriesUntilTheServerAnswers() throws Exception {
		// The port is read from the SDK's base URL so the restarted server listens where the SDK
		// calls.
		int port = URI.create(Constants.BASE_URL_DOMAIN).getPort();
		// With the server down, the config request at start fails and the SDK shows its dialog.
		server.stop();
		org.robolectric.android.controller.ActivityController<AppActivity> game =
				Robolectric.buildActivity(AppActivity.class).setup();
		AlertDialog dialog = awaitDialog();
		// The negative button is labelled exit; pressing it starts the home screen, which leaves
		// the game.
		assertEquals(game.get().getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(game.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// Reset so awaitDialog waits for the dialog the resume brings up, not the one already
		// dismissed.
		ShadowAlertDialog.reset();
		// Pause and resume ask for the config again, and this fails again while the server is
		// down.
		game.pause().resume();
		dialog = awaitDialog();
		// The server comes back before the positive button is pressed, so this retry gets the
		// config.
		server = new PlatformServer(port, new File("stubs/platform-config.json"));
		server.start();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> GameConfigManager.getInstance().getGameConfig() != null);
		// A fetched config is expected to turn the DB-enabled preference on.
		assertTrue(Preference.getBoolean(game.get(), Constants.SHARED_PREF_DB_ENABLED, false));
	}

	@Test
	public void loginCompletionReachesTheScriptsOnceAndThenFromTheCache() throws Exception {
		startGame();
		String token = guestToken("phone-1");
		request("{\"sdkCmd\":1,\"data\":{}}");
		// The login completes after the request, so its result waits until getRet pulls it.
		login(token);
		AppActivity.getRet();
		// The bridge used here keeps each delivery in delivered, which shows the result reached
		// the scripts.
		waitFor(() -> org.cocos2dx.lib.Cocos2dxLuaJavaBridge.delivered.size() > 0);
		JSONObject answer = resultFor(1).getJSONObject("data").getJSONObject("data");
		// errno 1 marks the successful login, with the account id from the server and the same
		// token.
		assertEquals(1, answer.getInt("errno"));
		assertEquals(server.accounts.get(token).getJSONObject("user").getString("accountId"), answer.getString("accountId"));
		assertEquals(token, answer.getString("accessToken"));

		// With deliveries cleared, a second login request is answered at once from the stored
		// login, without login or getRet.
		org.cocos2dx.lib.Cocos2dxLuaJavaBridge.delivered.clear();
		request("{\"sdkCmd\":1,\"data\":{}}");
		assertEquals(token, resultFor(1).getJSONObject("data").getJSONObject("data").getString("accessToken"));
	}

	@Test
	public void unknownTokenLogsOutAndReportsTheLoginFailure() throws Exception {
		startGame();
		request("{\"sdkCmd\":1,\"data\":{}}");
		// An access token the server does not know makes the broadcast login fail and log the
		// player out.
		GameConfigManager.getInstance().setAccessToken("bogus");
		broadcast("login", null);
		waitFor(() -> !CaldaZaSDK.getInstance().isLoggedIn());
		// No sdkCmd 1 result is given; the failure is reported as sdkCmd 3 with its message.
		assertNull(resultFor(1));
		assertEquals("Unable to login to CaldaZa server", resultFor(3).getJSONObject("data").getJSONObject("data").getString("errMsg"));
	}

	@Test
	public void logoutOnlyWhenNotIgnored() throws Exception {
		startGame();
		login(guestToken("phone-2"));
		// Runs the main-looper tasks due in the next five seconds, so work queued by the login is
		// done before logout is asked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// An ignore of no is answered as true and the player stays logged in; ignore false below
		// logs out.
		request("{\"sdkCmd\":8,\"data\":{\"ignore\":\"no\"}}");
		assertEquals("true", resultFor(8).getJSONObject("data").getJSONObject("data").getString("ignore"));
		assertTrue(CaldaZaSDK.getInstance().isLoggedIn());
		request("{\"sdkCmd\":8,\"data\":{\"ignore\":\"false\"}}");
		assertEquals("false", resultFor(8).getJSONObject("data").getJSONObject("data").getString("ignore"));
		waitFor(() -> !CaldaZaSDK.getInstance().isLoggedIn());
	}

	@Test
	public void roleReachesTheServerWithDefaults() throws Exception {
		startGame();
		String token = guestToken("phone-3");
		login(token);
		// Each field lands under its own key in the stored character: serverId as area_id,
		// serverName as area_name, roleId as role_id and roleName as role_name.
		request("{\"sdkCmd\":27,\"data\":{\"serverId\":\"3\",\"roleId\":\"77\",\"serverName\":\"S3\",\"roleName\":\"Liu\"}}");
		JSONArray characters = server.accounts.get(token).getJSONArray("characters");
		// The save reaches the server later, so the test waits on that account's character list.
		waitFor(() -> characters.length() == 1);
		assertEquals("{\"area_id\":\"3\",\"area_name\":\"S3\",\"role_id\":\"77\",\"role_name\":\"Liu\"}",
				characters.getJSONObject(0).toString());
		assertEquals(0, resultFor(27).getInt("retCode"));
		// Empty data still saves a character, with ids 0 and empty names, and EventClientManager's
		// role id becomes 0.
		request("{\"sdkCmd\":27,\"data\":{}}");
		waitFor(() -> characters.length() == 2);
		assertEquals("{\"area_id\":\"0\",\"area_name\":\"\",\"role_id\":\"0\",\"role_name\":\"\"}",
				characters.getJSONObject(1).toString());
		assertEquals("0", EventClientManager.getInstance(activity).getCaldazaRoleId());
	}

	/**
	 * Joins each AppsFlyer event's name and its first value, each followed by a space. The value
	 * is empty when the event has no map or no first key.
	 */
	private static String tracked() {
		StringBuilder names = new StringBuilder();
		for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getInstance().events) {
			names.append(event.getKey()).append(event.getValue() == null || !event.getValue().containsKey("first") ? "" : event.getValue().get("first")).append(' ');
		}
		return names.toString();
	}

	/**
	 * Counts rows with that name in the events table of EventClientManager's database.
	 */
	private int stored(String name) {
		Cursor cursor = EventClientManager.getInstance(activity).getReadableDatabase()
				.rawQuery("SELECT COUNT(*) FROM events WHERE name = ?", new String[] { name });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	@Test
	public void eventTrackingByType() throws Exception {
		startGame();
		AppsFlyerLib.getInstance().events.clear();
		// Eight sdkCmd 16 requests: types 1 and 3 twice each, type 6 at levels 7 and 2, and types
		// 7 and 8.
		String[] requests = { "{\"type\":1}", "{\"type\":1}", "{\"type\":3}", "{\"type\":3}",
				"{\"type\":6,\"level\":7}", "{\"type\":6,\"level\":2,\"roleId\":\"9\"}", "{\"type\":7}", "{\"type\":8}" };
		for (String data : requests) {
			request("{\"sdkCmd\":16,\"data\":" + data + "}");
			// results() returns every answer so far, not only new ones, since the final check
			// still counts all eight.
			results();
		}
		// Eight requests give five tracked events: ft_res_dl_started twice, with first values 1
		// then 0, one af_begin_tutorial, one ft_character_created and one ft_res_dl_failed with 1.
		assertEquals("ft_res_dl_started1 ft_res_dl_started0 af_begin_tutorial ft_character_created "
				+ "ft_res_dl_failed1 ", tracked());
		assertEquals(requests.length, results().size());
		// The database rows appear later than the tracker calls, so the test waits until it finds
		// two started rows and one each of the others.
		waitFor(() -> stored("ft_res_dl_started") == 2 && stored("af_begin_tutorial") == 1
				&& stored("ft_character_created") == 1);
	}

	@Test
	public void funShowGivesTheVipOrNothing() throws Exception {
		startGame();
		login(guestToken("phone-4"));
		// funShow returns two strings, the VIP name and its image. For an account without
		// vipImage, after the cached user info is cleared, both strings are empty.
		assertEquals("VIP 0,https://img.example/vip0.png", String.join(",", CaldaZaSDK.getInstance().funShow()));
		String token = guestToken("phone-5");
		server.accounts.get(token).getJSONObject("user").remove("vipImage");
		GameConfigManager.getInstance().setUserInfo(null);
		login(token);
		assertEquals(",", String.join(",", CaldaZaSDK.getInstance().funShow()));
	}

	@Test
	public void installReferrerIsKeptAndSentAsTheDistributor() throws Exception {
		startGame();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "café");
		// The receiver is called directly with an install-referrer intent, as the store's
		// broadcast would arrive.
		new InstallReceiver().onReceive(RuntimeEnvironment.getApplication(), referrer);
		request("{\"sdkCmd\":27,\"data\":{}}");
		waitFor(() -> server.received.get(server.received.size() - 1).path.equals("/Oauthv2/saveCharacter.json"));
		// The distributor header carries the kept referrer without its non-ASCII letter.
		assertEquals("caf", server.received.get(server.received.size() - 1).headers.get("caldaza-distributor"));

		// An empty referrer is stored as empty. An intent without the extra then removes the
		// stored key from the caldaza_sdk preferences.
		new InstallReceiver().onReceive(activity, referrer.putExtra("referrer", ""));
		assertEquals("", Preference.getString(activity, Constants.SHARED_PREF_REFERRER, null));
		new InstallReceiver().onReceive(activity, new Intent("com.android.vending.INSTALL_REFERRER"));
		assertFalse(activity.getSharedPreferences("caldaza_sdk", 0).contains(Constants.SHARED_PREF_REFERRER));
	}
}
