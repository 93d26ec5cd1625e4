package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.caldaza.CaldaZaSDK;
import com.caldaza.component.GameConfigManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Starts the game as Android does, against the platform server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	/** Classes whose statics outlive a test in one JVM; each test starts them afresh. */
	private static final String[] STATEFUL = { "com.caldaza.CaldaZaSDK", "com.caldaza.CaldaZaHelper",
			"com.caldaza.component.GameConfigManager", "com.caldaza.component.EventClientManager",
			"com.caldaza.component.FacebookManager", "com.caldaza.component.GoogleAuthManager",
			"com.caldaza.js.CmdLogin", "com.caldaza.js.CmdDashboard", "com.caldaza.js.CmdPayment",
			"com.caldaza.utils.Utils", "com.caldaza.gui.CaldaZaActivity", "org.cocos2dx.lua.AppActivity",
			"com.tencent.bugly.crashreport.CrashReport", "android.support.v4.content.LocalBroadcastManager", "com.google.android.gcm.GCMRegistrar" };

	/** The config's Gift menu item: the dashboard with its page. */
	protected static final String GIFT = "[{\"action\":\"https://api.gameplatform.example/plf/users/gift\"}]";
	protected static PlatformServer server;
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void startPlatform() throws Exception {
		if (server == null) {
			server = new PlatformServer(0, new File("stubs/platform-config.json"));
			System.setProperty("caldaza.base.url", "http://127.0.0.1:" + server.start() + "/plf");
		}
		for (String name : STATEFUL) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getName().equals("mLock")) {
					field.setAccessible(true);
					Class<?> type = field.getType();
					field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0
							: type == long.class ? (Object) 0L : null);
				}
			}
		}
		Cocos2dxLuaJavaBridge.delivered.clear();
		AppsFlyerLib.getInstance().events.clear();
		AppsFlyerLib.getInstance().devKey = null;
	}

	/** The game's screen, created, started and resumed, with the game config fetched. */
	protected AppActivity startGame() throws Exception {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		Field helperActivity = Class.forName("com.caldaza.CaldaZaHelper").getDeclaredField("activity");
		helperActivity.setAccessible(true);
		helperActivity.set(null, activity);
		waitFor(() -> GameConfigManager.getInstance().getGameConfig() != null);
		return activity;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached");
	}

	/** Sends a request as the scripts do. */
	protected static void request(String json) {
		AppActivity.doSdkReq(json);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the results as the scripts do, and gives all that reached the scripts so far. */
	protected static List<JSONObject> results() throws Exception {
		AppActivity.getRet();
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String text : Cocos2dxLuaJavaBridge.delivered) {
			all.add(new JSONObject(text));
		}
		return all;
	}

	/** The data of the last result that reached the scripts under the given code. */
	protected static JSONObject resultFor(int sdkCmd) throws Exception {
		JSONObject found = null;
		for (JSONObject result : results()) {
			if (result.getJSONObject("data").getInt("sdkCmd") == sdkCmd) {
				found = result;
			}
		}
		return found;
	}

	protected static void broadcast(String category, String data) {
		Intent intent = new Intent("com.caldaza.broadcast").putExtra("category", category);
		if (data != null) {
			intent.putExtra("data", data);
		}
		LocalBroadcastManager.getInstance(CaldaZaSDK.getApplicationContext()).sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A guest's token from the server, kept as the login page's success keeps it. */
	protected static String guestToken(String deviceId) throws Exception {
		return server.login("device:" + deviceId).getString("access_token");
	}

	/** Completes a login as the login page does: the token is kept and "login" broadcast. */
	protected void login(String token) throws Exception {
		GameConfigManager.getInstance().setAccessToken(token);
		broadcast("login", null);
		waitFor(() -> GameConfigManager.getInstance().getUserInfo() != null);
	}
}
