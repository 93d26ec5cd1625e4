/*
 * Hosts the game and connects its Lua scripts to the platform handler. At creation it sets up
 * crash reporting and builds a PfHandlerImp. It starts the expansion-file download when the file
 * is missing or DBHelper still keeps its name, and a receiver for ACTION_RETRY sends that download
 * again. Each lifecycle, key, result and memory callback is passed on to the same handler. The
 * static entries go through the one instance saved in onCreate, so scripts must not call them
 * before it has run.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.caldaza.CaldaZaSDK;
import com.elmerio.apk_download.DBHelper;
import com.elmerio.apk_download.DownloadService;
import com.elmerio.apk_download.FileInfo;
import com.elmerio.apk_download.ObbHelper;
import com.jaltavio.utils.BuglyControl;
import com.jaltavio.utils.ConstantControl;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The game's screen. The Lua scripts reach the platform through its static entries: doSdkReq
 * sends a request, getRet pulls the results, and each result reaches the scripts through
 * setResult.
 */
public class AppActivity extends Activity {

	/**
	 * Static so the entries the scripts call, which have no receiver, can reach the live screen.
	 * It is set in onCreate and left pointing at the last screen created.
	 */
	private static AppActivity instance;
	/**
	 * Shared by every static entry. It stays null until the first onCreate, so a script call
	 * before that throws.
	 */
	private static PfHandlerImp pfHandler;
	/** The intent that onNewIntent received, handed to the platform at the next resume. */
	private Intent newIntent;

	/** Sends the expansion-file download again on each retry the service still allows. */
	private final BroadcastReceiver obbRetry = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a positive count starts another download. A missing extra reads as 0 and is
			// ignored.
			if (intent.getIntExtra("count", 0) > 0) {
				downloadObb();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		BuglyControl.initBugly(this, ConstantControl.BUGLY_APPID, ConstantControl.BUGLY_CONTROL);
		pfHandler = new PfHandlerImp();
		pfHandler.initSdk(this, savedInstanceState);
		CaldaZaSDK.getInstance().setAppsflyerDevKey(this);
		CaldaZaSDK.getInstance().onHandleIntent(getIntent());
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it. Older releases take the two-argument form.
		IntentFilter retry = new IntentFilter(DownloadService.ACTION_RETRY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(obbRetry, retry, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(obbRetry, retry);
		}
		File obb = new File(ObbHelper.getInstance().getObbPath());
		// The file's existence alone does not end the matter: while DBHelper reports its name as
		// kept, the download is asked for again.
		if (!obb.exists() || new DBHelper(this).isKept(obb.getName())) {
			downloadObb();
		}
	}

	private void downloadObb() {
		// Only the name travels in the FileInfo; its length and finished count stay 0 here.
		String name = new File(ObbHelper.getInstance().getObbPath()).getName();
		startService(new Intent(this, DownloadService.class).setAction(DownloadService.ACTION_DOWNLOAD)
				.putExtra("fileInfo", new FileInfo(name)));
	}

	public static Context getContext() {
		return instance;
	}

	/** Called by the scripts with the request's JSON text, e.g. {"sdkCmd":27,"data":{...}}. */
	public static void doSdkReq(final String json) {
		// The handler's request always runs on the UI thread, whichever thread the script calls
		// from.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = null;
				try {
					// A malformed string is only logged, and pfHandler then receives null.
					data = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pfHandler.doSdkReq(data);
			}
		});
	}

	public static void checkInitSdk() {
		pfHandler.checkInitSdk();
	}

	public static void cancelSdkReq() {
		pfHandler.cancelSdkReq();
	}

	public static void getRet() {
		// Results are pulled only while the handler allows it; otherwise the call does nothing.
		if (pfHandler.isEnablePullMsg()) {
			pfHandler.getRet();
		}
	}

	public static void setResult(String result) {
		// Passes the result text to the scripts' global onSdkResult function.
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkResult", result);
	}

	public static void exitGame() {
		// Null before the first onCreate, when there is no screen to finish.
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		pfHandler.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		pfHandler.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		pfHandler.onResume();
		// the platform listens for the intent's menu item only while the game is resumed
		if (newIntent != null) {
			CaldaZaSDK.getInstance().onHandleIntent(newIntent);
			// Cleared so the same intent is not handed over again at later resumes.
			newIntent = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pfHandler.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		pfHandler.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it, the receiver would stay registered
		// for a destroyed activity.
		unregisterReceiver(obbRetry);
		pfHandler.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pfHandler.onNewIntent(intent);
		// Overwrites any earlier intent not yet handed over, so only the latest reaches the
		// platform.
		newIntent = intent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The handler sees the key first; super handles it only when the handler returns false.
		return pfHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		pfHandler.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pfHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		pfHandler.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		pfHandler.onTrimMemory(level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		pfHandler.onLowMemory();
	}
}
