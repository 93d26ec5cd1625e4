package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.caldaza.CaldaZaSDK;
import com.jaltavio.utils.BuglyControl;
import com.jaltavio.utils.ConstantControl;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's screen. The Lua scripts reach the platform through its static entries: doSdkReq
 * sends a request, getRet pulls the results, and each result reaches the scripts through
 * setResult.
 */
public class AppActivity extends Activity {

	private static AppActivity instance;
	private static PfHandlerImp pfHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		BuglyControl.initBugly(this, ConstantControl.BUGLY_APPID, ConstantControl.BUGLY_CONTROL);
		pfHandler = new PfHandlerImp();
		pfHandler.initSdk(this, savedInstanceState);
		CaldaZaSDK.getInstance().setAppsflyerDevKey(this);
		CaldaZaSDK.getInstance().onHandleIntent(getIntent());
	}

	public static Context getContext() {
		return instance;
	}

	/** Called by the scripts with the request's JSON text, e.g. {"sdkCmd":27,"data":{...}}. */
	public static void doSdkReq(final String json) {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = null;
				try {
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
		if (pfHandler.isEnablePullMsg()) {
			pfHandler.getRet();
		}
	}

	public static void setResult(String result) {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkResult", result);
	}

	public static void exitGame() {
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
		pfHandler.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pfHandler.onNewIntent(intent);
		CaldaZaSDK.getInstance().onHandleIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
