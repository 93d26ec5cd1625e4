/*
 * Tests the game activity's side of the Lua bridge: the init check and request errors, the quit
 * dialog, memory warnings sent to the scripts, crash-report and attribution setup, and immersive
 * mode on regaining focus. Requests go in as JSON with an sdkCmd and data. Results come back as
 * JSON with retType, retCode and data, read from what the bridge delivered.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

public class AppActivityTest extends GameTestBase {

	@Test
	public void initCheckAndRequestErrors() throws Exception {
		PfHandlerImp before = new PfHandlerImp();
		// A handler used before the game starts answers with retCode -1.
		before.doSdkReq(new JSONObject("{\"sdkCmd\":27,\"data\":{}}"));
		before.getRet();
		assertEquals(-1, new JSONObject(Cocos2dxLuaJavaBridge.delivered.get(0)).getInt("retCode"));

		startGame();
		// After startGame, the init check reports retType 0 and retCode 0.
		AppActivity.checkInitSdk();
		JSONObject init = results().get(1);
		assertEquals(0, init.getInt("retType"));
		assertEquals(0, init.getInt("retCode"));

		// A request without sdkCmd is answered with retCode -2.
		request("{\"data\":{}}");
		assertEquals(-2, results().get(2).getInt("retCode"));
		request("{\"sdkCmd\":99,\"data\":{}}");
		request("{\"sdkCmd\":27,\"data\":{}}");
		List<JSONObject> all = results();
		assertEquals(-3, all.get(all.size() - 1).getInt("retCode"));
		assertEquals(2, all.get(all.size() - 1).getInt("retType"));
		request("{\"sdkCmd\":27,\"data\":{}}");
		// Even after a memory trim whose results are pulled, another request for 27 still ends in
		// -3.
		activity.onTrimMemory(15);
		results();
		request("{\"sdkCmd\":27,\"data\":{}}");
		all = results();
		assertEquals(-3, all.get(all.size() - 1).getInt("retCode"));

		// a request sent before the last result is pulled waits for it
		AppActivity.cancelSdkReq();
		AppActivity.doSdkReq("{\"sdkCmd\":27,\"data\":{}}");
		request("{\"sdkCmd\":16,\"data\":{}}");
		assertEquals(0, resultFor(27).getInt("retCode"));
		// One second of looper time lets the held request for 16 run, after which it answers
		// retCode 0.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(0, resultFor(16).getInt("retCode"));
	}

	@Test
	public void quitShowsTheDialogAndOkEndsTheGame() throws Exception {
		startGame();
		// The dialog's title, message and cancel text come from the request's data; pressing OK
		// finishes the activity.
		request("{\"sdkCmd\":3,\"data\":{\"title\":\"Leave\",\"msg\":\"Quit now?\",\"ok\":\"Yes\",\"cancel\":\"No\"}}");
		assertEquals(0, resultFor(3).getInt("retCode"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave", shadowOf(dialog).getTitle().toString());
		assertEquals("Quit now?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void memoryWarningsReachTheScripts() throws Exception {
		startGame();
		// The trim level reaches the scripts as data.data.level under retType 10; onLowMemory
		// sends retType 12.
		activity.onTrimMemory(15);
		JSONObject trim = results().get(0);
		assertEquals(10, trim.getInt("retType"));
		assertEquals(15, trim.getJSONObject("data").getJSONObject("data").getInt("level"));
		activity.onLowMemory();
		assertEquals(12, results().get(1).getInt("retType"));
	}

	@Test
	public void crashReportAndAttributionStart() throws Exception {
		startGame();
		// The crash-report strategy must hold these channel, version and package values once the
		// game has started.
		assertEquals("vi_EN", CrashReport.strategy.appChannel);
		assertEquals("1.1.0.1", CrashReport.strategy.appVersion);
		assertEquals("mobi.caldaza.threekingdomsgo", CrashReport.strategy.appPackageName);
		assertEquals(72620, CrashReport.sceneTag);
		assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);

		// Building a second AppActivity must not log ft_first_launch again, so exactly one is
		// counted.
		Robolectric.buildActivity(AppActivity.class).setup();
		int firstLaunches = 0;
		for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getInstance().events) {
			firstLaunches += event.getKey().equals("ft_first_launch") ? 1 : 0;
		}
		assertEquals(1, firstLaunches);
	}

	@Test
	public void regainedFocusGoesFullScreen() throws Exception {
		startGame();
		// Regaining focus must set exactly these four system UI flags.
		activity.onWindowFocusChanged(true);
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, flags);
	}
}
