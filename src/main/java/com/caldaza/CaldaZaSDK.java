/*
 * Singleton that connects a host game activity to a web-based account, payment, dashboard and
 * popup-ad layer. init stores the host activity in static fields, registers application-wide
 * lifecycle and configuration callbacks and a global local-broadcast receiver, and finds an
 * accelerometer. The lifecycle callbacks then register a dashboard receiver each time the host
 * activity resumes and remove it on pause. Login, dashboard, payment and URL actions first need a
 * game config from getGameInfoRemote and a non-empty access token; they then open CaldaZaActivity
 * or a dialog fragment and record an AppsFlyer event plus a server event on a background thread.
 * After a login, the listener wrapper fills queuePopups, which showPopup drains one entry at a
 * time, chained through greeting, dialog, ad and delayed-handler callbacks. Components talk mostly
 * by local broadcasts on Constants.INTENT_FILTER, keyed by a "category" extra.
 */
package com.caldaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.caldaza.ads.AdListener;
import com.caldaza.ads.AdsManager;
import com.caldaza.ads.OfferWallFragment;
import com.caldaza.ads.PopupAd;
import com.caldaza.ads.utils.LogUtils;
import com.caldaza.api.GetInfoAfterAuthenTask;
import com.caldaza.api.GetInfoBeforeAuthenTask;
import com.caldaza.api.LogoutTask;
import com.caldaza.api.SaveCharacterTask;
import com.caldaza.component.EventClientManager;
import com.caldaza.component.FacebookManager;
import com.caldaza.component.GameConfigManager;
import com.caldaza.component.GoogleAuthManager;
import com.caldaza.gui.CaldaZaActivity;
import com.caldaza.gui.CaldaZaHaveBackButtonFragment;
import com.caldaza.gui.CaldaZaSocialDialogFragment;
import com.caldaza.gui.CaldaZaUpgradeDialog;
import com.caldaza.js.CmdDashboard;
import com.caldaza.js.CmdPayment;
import com.caldaza.model.Game;
import com.caldaza.model.MUrl;
import com.caldaza.model.MobMenuItem;
import com.caldaza.model.UserInfo;
import com.caldaza.utils.Constants;
import com.caldaza.utils.FloatButtonTimerHelper;
import com.caldaza.utils.GifHelper;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.PermissionUtils;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Res;
import com.caldaza.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * State lives in one lazily created instance plus static fields for the host activity, the
 * foreground activity and the application context. Most methods dereference the static activity,
 * so init has to run before them.
 */
public class CaldaZaSDK {

	// region CONST

	private static final String TAG = CaldaZaSDK.class.getSimpleName();

	/**
	 * Milliseconds the greeting stays up when showHello(Activity) is used. The hide is scheduled
	 * 500 ms after this, so the greeting lasts 3500 ms in total.
	 */
	private static final int DEFAULT_HELLO_TIMEOUT = 3000;
	/**
	 * Request code handed out by overlayPermissionRequestCode and used by
	 * showPermissionDrawOverlay when it opens the overlay settings screen.
	 */
	private static final int OVERLAY_PERMISSION_REQ_CODE = 222;

	// endregion

	// region Attributes

	private static CaldaZaSDK INSTANCE;

	/**
	 * Holds the last pre-login config fetch, so that getGameInfoRemote can cancel one that has not
	 * been cancelled before it starts the next.
	 */
	private GetInfoBeforeAuthenTask mGetInfoBeforeAuthenTask;
	/**
	 * Set to true when the config fetch reports validation mode. It gates
	 * requestOverlayPermission, and through it the overlay dialog and the notification float
	 * button, including the re-check on each host resume.
	 */
	public static boolean isShowNotiMode = false;

	/**
	 * Host game activity passed to init. It is the target of most dialogs, intents and preference
	 * reads, and the lifecycle callbacks limit host-only work to this activity.
	 */
	public static Activity activity;

	/**
	 * Gives the context for AppsFlyer calls and the thread for runOnUiThread in the account popup,
	 * so those calls follow whichever activity is in front.
	 */
	@SuppressLint("StaticFieldLeak")
	public static Activity currentActivity;

	/**
	 * Application context set by init and by setAppsflyerDevKey, returned by
	 * getApplicationContext.
	 */
	public static Context mContext;
	/**
	 * Menu item id from the "menu-id" query parameter of the launch intent, or -1 when the
	 * parameter is absent or cannot be parsed. A positive value takes priority over the popup
	 * queue once: showPopup sends that item's command, resets the id to -1 and leaves the queue
	 * untouched.
	 */
	private int menuId;
	private SensorManager sensorManager;
	private Sensor accelerometerSensor;
	/**
	 * True when init found at least one accelerometer. The flip listener is registered on resume
	 * and removed on pause only in that case.
	 */
	private boolean accelerometerPresent;
	/**
	 * The float_button broadcast shows the button only while this is true. login() clears it when
	 * it opens the form, and the float-button and ads popups set it.
	 */
	private static boolean shouldShowFloatButton;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. After the user dismisses the float button, the show
	 * path brings it back only once this much time has passed since the saved dismiss time.
	 */
	private static final long TIMEOUT_DISMISS_FLOAT_BUTTON = 24L * 60L * 60L * 1000L;

	/**
	 * Set by the upgrade dialog's upgrade-info broadcast. The next resume of the host activity
	 * runs showPopup once and clears it.
	 */
	private static boolean shouldShowPopup;
	/**
	 * Popup queue keys. showPopup matches them without regard to case.
	 */
	private static final String POPUP_HELLO = "popup_hello";
	private static final String POPUP_FLOAT_BUTTON = "popup_float_button";
	private static final String POPUP_ACCOUNT = "popup_account";
	private static final String POPUP_NTFS = "popup_ntfs";
	private static final String POPUP_ADS = "popup_ads";
	private String deeplinkData = "";
	private boolean justResumeFromMobActivity = false;

	/**
	 * FIFO of popup keys, and showPopup always takes index 0. It is filled by the login wrapper,
	 * by close() and by the ad-loaded callback. It is emptied on logout and at the start of each
	 * login.
	 */
	private ArrayList<String> queuePopups = new ArrayList<>();
	// OfferWall
	private OfferWallFragment offerWall;

	/**
	 * Popup ad object. It is created when a game config arrives or lazily by the ads popup, and
	 * doLoadPopupAds does nothing while it is null.
	 */
	private PopupAd popupAd;
	/**
	 * Wrapper built by setCaldaZaListener. handleLogin and the global receiver report login,
	 * payment and error results through it, so the SDK's own work runs before the game's delegate
	 * is called.
	 */
	private CaldaZaListener mListener;
	/**
	 * Cleared when a payment succeeds, so resumes stop preloading popup ads. It is set again when
	 * the host activity is destroyed.
	 */
	private boolean isShowAds = true;
	/**
	 * Greeting view added over android.R.id.content by showHello and removed by hideHello. Only
	 * one instance is tracked at a time.
	 */
	private static View helloView;
	/**
	 * True while a greeting is on screen. It blocks a second showHello, stops showPopup from
	 * taking entries and is passed to showFloatButton.
	 */
	private static boolean isShowingHello;

	/**
	 * Detects the device being turned face down. At that point it clears the stored float-button
	 * dismissal and asks for the button again through the float_button broadcast.
	 */
	private SensorEventListener accelerometerListener = new SensorEventListener() {
		private float oldZ;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				float z = event.values[2];
				// Fires when z crosses from positive to negative. For example, oldZ 9.6 and z -9.5
				// give a negative product, so it fires. Two negative readings in a row give a
				// positive product and do not fire again. The first event compares against oldZ 0,
				// which gives 0, so it does not fire.
				if (z < 0 && oldZ * z < 0) {
					// Removing both preferences undoes a user dismissal, so the broadcast that
					// follows can show the button at once instead of waiting out the 24-hour
					// timeout.
					Preference.remove(activity, Constants.SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME);
					Preference.remove(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON);
					Intent intent = new Intent(Constants.INTENT_FILTER);
					intent.putExtra("category", "float_button");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				}
				oldZ = z;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Key read from resources by setAppsflyerDevKey and returned by getAppsflyerDevKey.
	 */
	private String appsflyerDevKey;
	/**
	 * logout() does nothing unless this is true. It is set when the greeting popup finishes or
	 * when logout(boolean) runs, and cleared when login() opens the login form.
	 */
	private boolean loginProcessDone = false;

	/**
	 * True while a URL dialog fragment is open. The float button, the gcm badge and popup ads are
	 * held back while it is set.
	 */
	boolean isShowSocialDialog = false;
	/**
	 * Keeps the overlay-permission dialog from being shown twice. It is set after show() and
	 * cleared only by the dialog's positive button.
	 */
	private boolean isDialogRequestShowing = false;
	boolean isUpgradeDialog = false;

	/**
	 * Listener that only reports login and purchase events to AppsFlyer and the event client,
	 * without forwarding anything to a game callback.
	 */
	CaldaZaListener mDefaultListener = new CaldaZaListener() {

		@Override
		public void onLoginSuccessful(String accountID, String accessToken) {
			AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(), "af_login", null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					EventClientManager.getInstance(activity).saveEventClient("start", "af_login", null);
				}
			}).start();
		}

		@Override
		public void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo,
				String orderTime, String platformPrice, String gamePrice, String state, String game_role_id,
				String game_area_id, String is_sandbox) {
			Log.e("payment", "payment2");
			try {
				// platformPrice is read as hundredths, so "150" becomes revenue 1.5. A null or
				// non-numeric price throws, and the empty catch skips the whole event.
				double price = 0.01 * Double.parseDouble(platformPrice);
				final HashMap<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", price);
				eventValue.put("af_content_type", "category_rev");
				eventValue.put("af_content_id", "123456");
				eventValue.put("af_currency", "USD");
				eventValue.put(Constants.STR_ATTRIBUTE_ORDERID, orderId);
				AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(), "af_purchase",
						eventValue);
				new Thread(new Runnable() {
					@Override
					public void run() {
						EventClientManager.getInstance(activity).saveEventClient("normal", "af_purchase", eventValue);
					}
				}).start();
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(int code, String message) {
		}
	};

	// endregion

	// region Life cycle

	private enum StatusAd {
		/**
		 * States of popupAd. doLoadPopupAds starts a load only from INIT, CLOSED or ERROR, and the
		 * delayed check in the ads popup shows the ad only in LOADED.
		 */
		AD_INIT, AD_LOADING, AD_OPENED, AD_LOADED, AD_CLOSED, AD_ERROR, AD_SHOWING
	}

	private StatusAd adStatus = StatusAd.AD_INIT;

	/**
	 * Upgrade dialog opened by the account popup. A new one replaces any earlier one, and
	 * isShowPopupUpgrade and the ads popup both check whether it is showing.
	 */
	private CaldaZaUpgradeDialog dialog;

	private CaldaZaSDK() {
	}

	/**
	 * Returns the unique Instance object of CaldaZaSDK class.
	 *
	 * @return The CaldaZaSDK instance.
	 */
	public static CaldaZaSDK getInstance() {
		// Creates the instance on the first call; every later call returns that same object.
		if (INSTANCE == null) {
			INSTANCE = new CaldaZaSDK();
		}
		return INSTANCE;
	}

	public static String getPackageName() {
		// Returns an empty string until init has stored the host activity.
		return activity != null ? activity.getPackageName() : "";
	}

	/***
	 * Init once when game started
	 */

	private void initAppsflyer(final Activity mainActivity, String appsflyerDevKey) {

		// Stores the AppsFlyer key in the config manager, starts tracking on the Application,
		// records a launch event, and records a first-launch event once per package.
		try {
			Log.i(TAG, "initAppsFlyer");
			// To set the AppsFlyer Development key for the SDK to use
			GameConfigManager.getInstance().setAppsflyerDevKey(appsflyerDevKey);
			AppsFlyerLib.getInstance().startTracking(mainActivity.getApplication(), appsflyerDevKey);
			GameConfigManager.getInstance().setAppsflyerStarted(true);

			String packageName = mainActivity.getApplicationContext().getPackageName();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// A logged-in user's launch is saved as a session "start"; otherwise it is
					// saved as a "normal" event.
					if (isLoggedIn()) {
						EventClientManager.getInstance(mainActivity).saveEventClient("start", Constants.STR_EVENT_LAUNCHER, null);
					} else {
						EventClientManager.getInstance(mainActivity).saveEventClient("normal", Constants.STR_EVENT_LAUNCHER, null);
					}
				}
			}).start();

			// The flag is keyed by package name and defaults to true, so the first-launch event is
			// sent once, until app preferences are cleared.
			if (Preference.getBoolean(mainActivity, "is_first_launch" + packageName, true)) {
				AppsFlyerLib.getInstance().trackEvent(mainActivity.getApplicationContext(), Constants.AF_FIRST_LAUNCH, null);
				Preference.save(mainActivity, "is_first_launch" + packageName, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from activity class
	 *
	 * @param activity
	 * @param appkey
	 */
	@SuppressWarnings("deprecation")
	public void init(final Activity activity, final String appkey) {
		Log.i(TAG, "CaldaZaSDK");
		// Both statics are replaced on every init, so the most recent caller becomes the host
		// activity that the lifecycle callbacks compare against.
		CaldaZaSDK.activity = activity;
		CaldaZaSDK.mContext = activity.getApplicationContext();
		// Installs a no-op delegate so mListener is never null when a receiver calls it. A later
		// setCaldaZaListener replaces it.
		if (mListener == null) {
			setCaldaZaListener(new CaldaZaListener() {

				@Override
				public void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo,
						String orderTime, String platformPrice, String gamePrice, String state, String game_role_id,
						String game_area_id, String is_sandbox) {
				}

				@Override
				public void onLoginSuccessful(String accountID, String accessToken) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});
		}
		try {
			GameConfigManager.getInstance().setAppKey(appkey);
			EventClientManager.getInstance(activity).setCaldazaAppkey(appkey);

			// register lifecycle
			activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
			// Unregistering first means a repeated init does not leave two copies of the callbacks
			// attached to the Application.
			activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

			// register config
			activity.getApplication().unregisterComponentCallbacks(mComponentCallbacks);
			// Same unregister-then-register pairing for configuration callbacks, which send
			// float_button broadcasts on orientation changes.
			activity.getApplication().registerComponentCallbacks(mComponentCallbacks);

			// The global receiver handles login, payment and reload broadcasts and stays
			// registered until the host activity is destroyed.
			LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mGlobalMessageReceiver,
					new IntentFilter(Constants.INTENT_FILTER));

			// Tạo cookie data khi bắt đầu tạo activity

			CookieSyncManager.createInstance(activity.getApplicationContext());

			sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			// Only the first accelerometer in the list is used.
			if (sensorList.size() > 0) {
				accelerometerPresent = true;
				accelerometerSensor = sensorList.get(0);
			} else {
				accelerometerPresent = false;
			}

			// CaldaZa GCM
			CaldaZaGCMIntentService.register(activity);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle intent when Activity called
	 *
	 * @param intent
	 */
	public void onHandleIntent(Intent intent) {
		// Reads an optional "menu-id" from the intent's URI. A positive id with a known menu item
		// is broadcast right away as that item's command, and the id is also kept in menuId.
		try {
			Uri data = intent.getData();
			if (data != null) {
				try {
					// A missing parameter gives null, and parseInt then throws; the inner catch
					// turns that into menuId -1. For example, "?menu-id=7" stores 7 and broadcasts
					// item 7's command and params.
					int _menuId = Integer.parseInt(data.getQueryParameter("menu-id"));
					Log.d(TAG, "menu-id:" + _menuId);
					menuId = _menuId;
					// Zero or a negative id is stored but sends nothing. showPopup acts only on
					// positive ids.
					if (_menuId > 0) {
						MobMenuItem item = GameConfigManager.getInstance().getMobMenu().getMobMenuItemById(_menuId);
						if (item != null) {
							Intent menuIntent = new Intent(Constants.INTENT_FILTER);
							menuIntent.putExtra("category", item.getCommand());
							menuIntent.putExtra("data", item.getParams());
							LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(menuIntent);
						}
					}
				} catch (Exception e) {
					menuId = -1;
				}
			} else {
				menuId = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Context getApplicationContext() {
		return mContext;
	}

	/**
	 * Include the following replacement code in your application’s onActivityResult() method
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Send this every onActivityResult from the host activity. Unknown request codes fall
		// through the switch and are ignored.
		Log.i(TAG, "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
		try {
			// REQUEST_OVERLAY_PERMISSION is the overlay-settings return from
			// showDialogRequestOverlayPermission, so the permission is checked again.
			// REQUEST_CODE_FACEBOOK_SHARE goes to both Facebook and Google handlers by falling through.
			switch (requestCode) {
			case Constants.REQUEST_CODE_GOOGLE_IN_APP_BILLING:
				CmdPayment.getInstance().handleResult(activity, requestCode, resultCode, data);
				break;
			case Constants.REQUEST_OVERLAY_PERMISSION:
				requestOverlayPermission(activity);
				break;
			case Constants.REQUEST_CODE_FACEBOOK_LOGIN:
			case Constants.REQUEST_CODE_FACEBOOK_INVITE_GAME:
			case Constants.REQUEST_CODE_FACEBOOK_INVITE:
				FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
				break;
			case Constants.REQUEST_CODE_FACEBOOK_SHARE:
				FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
				// this result is passed on to Google sign-in as well
			case Constants.REQUEST_CODE_LOGIN_PLAY_SERVICES:
				GoogleAuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
				break;
			// On API 23 and later the float button is set up again before the dashboard handles
			// the picked result.
			case Constants.REQUEST_CODE_PICKER: // CMD Dashboard
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					CaldaZaHelper.initFloatButton();
				}
				CmdDashboard.getInstance().handleResult(activity, requestCode, resultCode, data);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extends the onWindowFocusChanged() method
	 *
	 * @param hasFocus
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onWindowFocusChanged(boolean hasFocus) {
		// Re-applies immersive sticky full screen each time the window regains focus, on KitKat
		// and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			activity.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Open Login form
	 */
	public void login() {

		// Opens the login web form only when a config is loaded and no access token exists. A
		// logged-in user gets no action from this call.
		try {
			Log.i(TAG, "login");

			// Without a config, only the fetch starts. If that fetch succeeds and a token already
			// exists, it runs handleLogin; otherwise login() has to be called again.
			if (GameConfigManager.getInstance().getGameConfig() == null) {
				getGameInfoRemote();
			} else {
				if (!isLoggedIn()) {
					// Clearing loginProcessDone makes logout() a no-op until the post-login
					// greeting finishes. Hiding the float button keeps it off the login form.
					loginProcessDone = false;
					shouldShowFloatButton = false;
					CaldaZaHelper.hideFloatButton();
					if (!isLoggedIn()) {
						Intent intent = new Intent(activity, CaldaZaActivity.class);
						// KEY_DATA is an array of action items in single-quoted JSON. Here it
						// holds one item, the user URL.
						intent.putExtra(CaldaZaActivity.KEY_DATA, "[{'action':'" + Constants.URL_USER + "'}]");
						intent.putExtra(CaldaZaActivity.KEY_ENABLE_AUTOHIDE_HEADER_BAR, false);
						intent.putExtra(CaldaZaActivity.KEY_ENABLE_SIDE_MENU, false);
						intent.putExtra(CaldaZaActivity.KEY_IS_LOGIN_FORM, true);
						CaldaZaSDK.activity.startActivity(intent);

						try {
							AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(),
									Constants.STR_EVENT_OPEN_LOGIN, null);
							new Thread(new Runnable() {

								public void run() {
									EventClientManager.getInstance(activity).saveEventClient("normal", Constants.STR_EVENT_OPEN_LOGIN,
											null);
								}
							}).start();

						} catch (Exception e) {
						}

						if (offerWall.isShowing()) {
							offerWall.close();
						}
					} else {
						handleLogin();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logout
	 */

	private void logout(boolean check) {
		// Forces loginProcessDone so that logout() runs its body even before the greeting popup
		// has finished. handleLogin uses this when the user-info fetch fails.
		loginProcessDone = true;
		logout();
	}

	/**
	 * Logout
	 */
	public void logout() {
		// Runs its body only after a login has completed its greeting. It then logs out on the
		// server asynchronously, hides the float button, clears both float-button preferences and
		// pending popups, and records a session "end".
		try {
			if (loginProcessDone) {
				Log.i(TAG, "logout");
				new LogoutTask().execute();
				CaldaZaHelper.hideFloatButton();
				Preference.remove(activity, Constants.SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME);
				Preference.remove(currentActivity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON);
				queuePopups.clear();

				AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(), Constants.STR_EVENT_LOGOUT, null);
				new Thread(new Runnable() {
					public void run() {
						EventClientManager.getInstance(activity).saveEventClient("end", Constants.STR_EVENT_LOGOUT, null);
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open dashboard
	 */
	public void dashboard() {
		// Opens the dashboard screen with no data. It requires a config, an enabled dashboard and
		// a login, and shows a toast when not logged in.
		try {
			Log.i(TAG, "dashboard");

			if (GameConfigManager.getInstance().getGameConfig() == null) {
				getGameInfoRemote();
			} else {
				if (!Utils.isDashboardEnabled(activity)) {
					Log.i(TAG, "Dashboard is disabled");
				} else {
					if (!isLoggedIn()) {
						Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
					} else {
						CaldaZaHelper.hideFloatButton();
						Intent intent = new Intent(activity, CaldaZaActivity.class);
						intent.putExtra(CaldaZaActivity.KEY_IS_DASHBOARD_FORM, true);
						activity.startActivity(intent);

						try {
							AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(),
									Constants.STR_EVENT_OPEN_DASHBOARD, null);

							new Thread(new Runnable() {

								public void run() {

									EventClientManager.getInstance(activity).saveEventClient("normal", Constants.STR_EVENT_OPEN_DASHBOARD,
											null);
								}
							}).start();

						} catch (Exception e) {
						}

						if (offerWall.isShowing()) {
							offerWall.close();
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open dashboard with param
	 *
	 * @param data
	 */
	private void dashboard(String data) throws JSONException {
		// Accepts either a JSON array of items, which is passed through as is, or an object
		// holding an "items" array plus optional header and side-menu flags.
		try {
			Log.i(TAG, "dashboard:" + data.toString());

			if (GameConfigManager.getInstance().getGameConfig() == null) {
				getGameInfoRemote();
			} else {
				if (!Utils.isDashboardEnabled(activity)) {
					Log.i(TAG, "Dashboard is disabled");
				} else {
					if (!isLoggedIn()) {
						Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
					} else {
						CaldaZaHelper.hideFloatButton();
						Intent intent = new Intent(activity, CaldaZaActivity.class);
						if (isJsonArray(data)) {
							intent.putExtra(CaldaZaActivity.KEY_DATA, data);
						} else {
							JSONObject objData = new JSONObject(data);
							// header bar
							boolean autoHideHeaderBar = true;
							if (objData.has("autohide_header_bar")) {
								autoHideHeaderBar = objData.getBoolean("autohide_header_bar");
							}
							// side menu
							boolean enableSideMenu = true;
							if (objData.has("enable_side_menu")) {
								enableSideMenu = objData.getBoolean("enable_side_menu");
							}
							// url
							intent.putExtra(CaldaZaActivity.KEY_DATA, objData.getJSONArray("items").toString());
							intent.putExtra(CaldaZaActivity.KEY_ENABLE_AUTOHIDE_HEADER_BAR, autoHideHeaderBar);
							intent.putExtra(CaldaZaActivity.KEY_ENABLE_SIDE_MENU, enableSideMenu);
						}
						intent.putExtra(CaldaZaActivity.KEY_IS_DASHBOARD_FORM, true);
						CaldaZaSDK.activity.startActivity(intent);

						try {
							AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(),
									Constants.STR_EVENT_OPEN_DASHBOARD, null);
							new Thread(new Runnable() {
								public void run() {
									EventClientManager.getInstance(activity).saveEventClient("normal", Constants.STR_EVENT_OPEN_DASHBOARD,
											null);
								}
							}).start();

						} catch (Exception e) {
						}

						if (offerWall.isShowing()) {
							offerWall.close();
						}

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a custom event to AppsFlyer on the caller's thread and to the event client on a new
	 * thread, both with the same value map.
	 */
	public void customizeTracking(final Activity activity, final String nameEvent,
			final HashMap<String, Object> elementValue) {
		try {
			AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), nameEvent, elementValue);
			new Thread(new Runnable() {
				public void run() {
					EventClientManager.getInstance(activity).saveEventClient("normal", nameEvent, elementValue);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Verify Json Form Dashboard
	 *
	 * @param strData
	 * @return
	 */
	private boolean isJsonArray(String strData) {
		// Returns true only when the text parses to a JSON array. Objects, other values and parse
		// failures give false, and callers then treat the text as an object.
		Object json = null;
		try {
			json = new JSONTokener(strData).nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		boolean isJSONArray = json instanceof JSONArray;
		Log.d(TAG, "isJSONArray: " + isJSONArray);
		return isJSONArray;
	}

	/**
	 * Opens payment without a state parameter.
	 */
	public void payment() {
		payment(null);
	}

	/**
	 * Open form Payment
	 */

	public void payment(String state) {
		// Opens the payment web form for a logged-in user, with an optional state passed to the
		// page.
		try {
			Log.i(TAG, "payment:" + state);
			if (GameConfigManager.getInstance().getGameConfig() == null) {
				getGameInfoRemote();
			} else {
				if (!isLoggedIn()) {
					Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
				} else {
					CaldaZaHelper.hideFloatButton();
					String url = Constants.URL_PAYMENT;
					if (!TextUtils.isEmpty(state)) {
						// The state is appended as is. For example, "vip1" gives URL_PAYMENT +
						// "?state=vip1"; a null or empty state leaves the URL unchanged.
						url += "?state=" + state;
					}
					Log.d(TAG, url);
					Intent intent = new Intent(activity, CaldaZaActivity.class);
					intent.putExtra(CaldaZaActivity.KEY_DATA, "[{'action':'" + url + "'}]");
					intent.putExtra(CaldaZaActivity.KEY_ENABLE_AUTOHIDE_HEADER_BAR, false);
					intent.putExtra(CaldaZaActivity.KEY_ENABLE_SIDE_MENU, false);
					intent.putExtra(CaldaZaActivity.KEY_IS_PAYMENT_FORM, true);
					activity.startActivity(intent);
					AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(), Constants.STR_EVENT_OPEN_PAYMENT,
							null);
					new Thread(new Runnable() {
						public void run() {
							EventClientManager.getInstance(activity).saveEventClient("normal", Constants.STR_EVENT_OPEN_PAYMENT,
									null);
						}
					}).start();

					if (offerWall.isShowing()) {
						offerWall.close();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return the user's Vip name and Vip image
	 */

	public String[] funShow() {
		// Returns [vip name, vip image]. When the image is null, both entries become "". When the
		// name is null but the image is set, index 0 stays null.
		UserInfo.User users = GameConfigManager.getInstance().getUserInfo().getUser();
		String[] vip = new String[2];
		if (users.getVip() != null) {
			vip[0] = users.getVip();
		}
		if (users.getVipImage() != null) {
			vip[1] = users.getVipImage();
		} else {
			vip[0] = "";
			vip[1] = "";
		}
		return vip;
	}

	/**
	 * Open top rank url
	 *
	 * @param url
	 */

	public void topRankUrl(String url) {
		// Same gates as customUrl, but the page opens in the fragment that has a back button.
		try {
			if (GameConfigManager.getInstance().getGameConfig() == null) {
				getGameInfoRemote();
			} else {
				if (!isLoggedIn()) {
					Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
				} else {
					showFragmentHaveBackButton(url, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open a custom url
	 *
	 * @param url
	 */
	public void customUrl(String url) {
		// Shows the URL in the social dialog fragment once a config is loaded and the user is
		// logged in.
		try {
			if (GameConfigManager.getInstance().getGameConfig() == null) {
				getGameInfoRemote();
			} else {
				if (!isLoggedIn()) {
					Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
				} else {
					showFragment(url, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the URL in a dialog fragment, or reuses the one already stored under
	 * Constants.TAG_FRAGMENT. A null or empty URL is only logged.
	 */
	private void showFragment(String url, boolean isEncrypted) {
		if (url != null && !url.equals("")) {

			FragmentManager fm = activity.getFragmentManager();
			// Both fragment helpers share this tag, so a second call loads its URL into the open
			// fragment instead of stacking another.
			CaldaZaSocialDialogFragment fr = (CaldaZaSocialDialogFragment) fm.findFragmentByTag(Constants.TAG_FRAGMENT);

			CaldaZaHelper.hideFloatButton();
			// Set before the fragment is added, so float_button broadcasts that arrive in the
			// meantime leave the button hidden.
			isShowSocialDialog = true;
			if (fr == null) {
				CaldaZaSocialDialogFragment newFragment = new CaldaZaSocialDialogFragment(new MUrl(url, isEncrypted));
				newFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowSocialDialog = false;
						// On dismiss, the button comes back only if the hide preference is true
						// (its default) and the dashboard is enabled.
						if (!isShowSocialDialog
								&& Preference.getBoolean(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON, true)
								&& Utils.isDashboardEnabled(activity)) {
							CaldaZaHelper.showFloatButton(isShowingHello, false);
						}
					}
				});
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.add(newFragment, Constants.TAG_FRAGMENT);
				// commitAllowingStateLoss lets the add go through even after the activity has
				// saved its state; the fragment is then not restored with that state.
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				try {
					fr.loadUrlWithMobHeaders(new MUrl(url, isEncrypted));
				} catch (InterruptedException | ExecutionException e) {
					e.printStackTrace();
				}

			}
		} else {
			Log.d(TAG, "url null");
		}

	}

	/**
	 * Same flow as showFragment, using the fragment with a back button and the same tag and
	 * dismiss handling.
	 */
	private void showFragmentHaveBackButton(String url, boolean isEncrypted) {
		if (url != null && !url.equals("")) {

			FragmentManager fm = activity.getFragmentManager();
			CaldaZaHaveBackButtonFragment fr = (CaldaZaHaveBackButtonFragment) fm.findFragmentByTag(Constants.TAG_FRAGMENT);

			CaldaZaHelper.hideFloatButton();
			isShowSocialDialog = true;
			if (fr == null) {
				CaldaZaHaveBackButtonFragment newFragment = new CaldaZaHaveBackButtonFragment(
						new MUrl(url, isEncrypted));
				newFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowSocialDialog = false;
						if (!isShowSocialDialog
								&& Preference.getBoolean(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON, true)
								&& Utils.isDashboardEnabled(activity)) {
							CaldaZaHelper.showFloatButton(isShowingHello, false);
						}
					}
				});
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.add(newFragment, Constants.TAG_FRAGMENT);
				fragmentTransaction.commitAllowingStateLoss();

			} else {
				try {
					fr.loadUrlWithMobHeaders(new MUrl(url, isEncrypted));
				} catch (InterruptedException | ExecutionException e) {
					e.printStackTrace();
				}

			}
		} else {
			Log.d(TAG, "url null");
		}

	}

	/**
	 * Closes the dashboard and then drains the popup queue, starting with the float-button key
	 * queued by close(boolean).
	 */
	public void close() {
		close(true);
	}

	/**
	 * Broadcasts dashboard_close and queues the float-button key. Callers that pass false, the
	 * login wrapper and the notifications popup, leave the queue for their own follow-up.
	 */
	private void close(boolean check) {
		Intent i = new Intent(Constants.INTENT_FILTER);
		i.putExtra("category", "dashboard_close");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
		queuePopups.add(POPUP_FLOAT_BUTTON);
		if (check) {
			showPopup();
		}

	}

	/**
	 * Set user config
	 *
	 * @param areaId
	 * @param areaName
	 * @param roleId
	 * @param roleName
	 */
	public void setUserConfig(String areaId, String areaName, String roleId, String roleName) {
		// Saves the character on the server asynchronously, and tags later event-client events
		// with role and area.
		Log.i(TAG, "setUserConfig: area_id=" + areaId + ";role_id=" + roleId + ";area_name=" + areaName + ";role_name="
				+ roleName);
		new SaveCharacterTask(areaId, areaName, roleId, roleName).execute();

		EventClientManager.getInstance(activity).setCaldazaRoleId(roleId);
		EventClientManager.getInstance(activity).setCaldazaRoleName(roleName);
		EventClientManager.getInstance(activity).setCaldazaAreaId(areaId);
		EventClientManager.getInstance(activity).setCaldazaAreaName(areaName);
	}

	/**
	 * Acts only in validation mode. Without overlay permission it shows the request dialog once.
	 * With permission it shows the notification float button and asks for the regular one.
	 */
	@SuppressLint("InlinedApi")
	private void requestOverlayPermission(final Activity activity) {

		try {
			if (activity != null && isShowNotiMode) {
				if (!isGrantedPermission(activity)) {

					if (!isDialogRequestShowing) {
						showDialogRequestOverlayPermission();
					}

				} else {
					showNotiFloatButton();
					Intent intent = new Intent(Constants.INTENT_FILTER);
					intent.putExtra("category", "float_button");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * request and open a dialog if don't have enough permission
	 */
	@SuppressLint("InlinedApi")
	private void showDialogRequestOverlayPermission() {

		// Shows a non-cancellable prompt whose button opens the overlay settings screen for this
		// package. The result returns under REQUEST_OVERLAY_PERMISSION, and onActivityResult then
		// checks the permission again.
		try {
			AlertDialog.Builder builder;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(activity);
			}
			builder.setTitle(activity.getString(R.string.attention))
					.setMessage(activity.getString(R.string.overlay_messeage))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = null;
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
								intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + activity.getPackageName()));
							}
							dialog.dismiss();
							isDialogRequestShowing = false;
							activity.startActivityForResult(intent, Constants.REQUEST_OVERLAY_PERMISSION);
						}
					})
					.setCancelable(false)
					.setIcon(activity.getApplicationInfo().icon)
					.show();
			// Set after show(). It is cleared only by the positive button, which is the dialog's
			// only way out.
			isDialogRequestShowing = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logged-in state depends only on a non-empty access token in the config manager; null and ""
	 * both count as logged out.
	 */
	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(GameConfigManager.getInstance().getAccessToken());
	}

	/**
	 * Offline, it only shows a network toast. Otherwise it creates the offer wall if needed and,
	 * once the config, dashboard and login gates pass, opens CaldaZaActivity with the literal
	 * "offerwall" as its data.
	 */
	private void showOfferWall() {

		if (!Utils.isOnline(activity)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.error_network), Toast.LENGTH_LONG)
					.show();
		} else {
			if (offerWall == null) {
				offerWall = new OfferWallFragment(activity);
			}
			if (GameConfigManager.getInstance().getGameConfig() == null) {
				getGameInfoRemote();
			} else {
				if (!Utils.isDashboardEnabled(activity)) {
					Log.i(TAG, "Dashboard is disabled");
				} else {
					if (!isLoggedIn()) {
						Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
					} else {
						CaldaZaHelper.hideFloatButton();
						Intent intent = new Intent(activity, CaldaZaActivity.class);
						intent.putExtra(CaldaZaActivity.KEY_DATA, "offerwall");
						activity.startActivity(intent);
						if (offerWall.isShowing()) {
							offerWall.close();

						}
					}
					// The listener is attached whenever the dashboard is enabled, even when the
					// login check fails. Opening the wall hides the float button, and closing it
					// asks for the button again.
					offerWall.setAdListener(new AdListener() {

						@Override
						public void onAdOpened() {
							CaldaZaHelper.hideFloatButton();
						}

						@Override
						public void onAdLoadedError(int errorCode, String message) {

						}

						@Override
						public void onAdLoaded() {

						}

						@Override
						public void onAdClosed() {
							Intent intent = new Intent(Constants.INTENT_FILTER);
							intent.putExtra("category", "float_button");
							LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						}
					});

				}
			}

		}

	}

	/**************************************
	 * Xử lý các sau khi đăng nhập thành công
	 **************************************/

	private void handleLogin() {
		// Fetches user info after authentication. Success stores it and tells mListener, and the
		// wrapper then builds the popup queue. Failure logs the user out and reports error 10000.
		new GetInfoAfterAuthenTask(new GetInfoAfterAuthenTask.Listener() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				// The result is stored even when null, which replaces earlier user info. Only a
				// non-null result notifies the listener.
				GameConfigManager.getInstance().setUserInfo(userInfo);
				if (userInfo != null) {
					try {
						String accountID = GameConfigManager.getInstance().getUserInfo().getUser().getAccountId();
						String accessToken = GameConfigManager.getInstance().getAccessToken();
						mListener.onLoginSuccessful(accountID, accessToken);

						// Timer
						if (userInfo.isEnableTimer()) {
							FloatButtonTimerHelper.enableFloatButtonTimer(activity, userInfo.isEnableTimer());
							FloatButtonTimerHelper.saveFloatButtonTimer(activity, new Gson().toJson(userInfo
									.getTimerData()));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// A failed user-info fetch logs the player out, then reports code 10000 to the
				// game's listener through the wrapper.
				CaldaZaSDK.this.logout(true);
				mListener.onError(10000, "Unable to login to CaldaZa server");
			}
		}).execute();
	}

	/**
	 * Public way to drain the next entry of the popup queue.
	 */
	public void callShowPopup() {

		showPopup();
	}

	/**
	 * Greeting counter. The login wrapper sets it to 1, so the first queued greeting passes the <
	 * 2 check. Showing the greeting raises it to 2 and hiding it raises it to 3.
	 */
	private int countShowHello = 0;

	/**
	 * Hien thi popup
	 */
	private void showPopup() {

		// Takes one entry from the head of queuePopups and handles it. The float-button and ads
		// entries call showPopup again right away. The greeting, the account dialog's cancel
		// button and ad loading continue the queue from their callbacks.
		if (queuePopups != null) {
			if (!queuePopups.isEmpty()) {
				// While a greeting is on screen nothing is taken; the greeting's completion
				// runnable calls showPopup again.
				if (!isShowingHello) {
					// A pending deep-link menu id is handled before the queue. The id is reset,
					// the item's command is broadcast, and the method returns without removing any
					// entry.
					if (menuId > 0) {
						MobMenuItem item = GameConfigManager.getInstance().getMobMenu().getMobMenuItemById(menuId);
						menuId = -1;
						if (item != null) {
							Intent intent = new Intent(Constants.INTENT_FILTER);
							intent.putExtra("category", item.getCommand());
							intent.putExtra("data", item.getParams());
							LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
							return;
						}
					}
					// The head is removed before it is handled, so an ads entry re-added later
					// goes to the back of the queue.
					final String popupMode = queuePopups.get(0);
					Log.d(TAG, "Show popup: " + popupMode);
					queuePopups.remove(0);
					if (POPUP_HELLO.equalsIgnoreCase(popupMode)) {
						// When the counter is already 2 or more, the greeting key is dropped and
						// this call ends without taking the next entry.
						if (countShowHello < 2) {
							// 4000 + 500 ms later the greeting hides. Its runnable then marks the
							// login flow done, which enables logout(), and moves on to the next
							// entry.
							showHello(activity, 4000, new Runnable() {
								@Override
								public void run() {
									loginProcessDone = true;
									showPopup();
									Log.d(TAG, "showHello 3:");

								}
							});
						}
					} else if (POPUP_ACCOUNT.equalsIgnoreCase(popupMode)) {
						// Runs on the foreground activity's UI thread and replaces any earlier
						// upgrade dialog. The queue continues only when its cancel button is
						// pressed, one second after the loading indicator is hidden.
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (dialog != null) {
										dialog.dismiss();
									}
								} catch (Exception e) {

								}
								dialog = new CaldaZaUpgradeDialog(activity);
								dialog.setCancelable(false);
								dialog.setOnCancelClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Utils.hideLoading();
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												showPopup();
											}
										}, 1000);

									}
								});
								dialog.show();
							}
						});
					} else if (POPUP_NTFS.equalsIgnoreCase(popupMode)) {
						// Picks the stored notification with the highest priority; on a tie the
						// earlier item is kept. For example, priorities [2, 5, 5] pick the item at
						// index 1.
						ArrayList<Integer> ids = NotificationUtils.getNtfs(getApplicationContext());
						ArrayList<MobMenuItem> items = GameConfigManager.getInstance().getMobMenu()
								.getMobMenuItemsByIds(ids);
						if (items.size() > 0 && !items.isEmpty()) {
							MobMenuItem menuItem = items.get(0);
							for (int i = 1; i < items.size(); i++) {
								if (items.get(i).getPriority() > menuItem.getPriority()) {
									menuItem = items.get(i);
									Log.e(TAG, "menuItem value:" + menuItem);
								}
							}
							// Closes the dashboard without draining the queue, then sends the
							// chosen item's command after 500 ms and returns.
							close(false);
							final MobMenuItem fMenuItem = menuItem;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(Constants.INTENT_FILTER);
									intent.putExtra("category", fMenuItem.getCommand());
									intent.putExtra("data", fMenuItem.getParams());
									LocalBroadcastManager.getInstance(activity.getApplicationContext())
											.sendBroadcast(intent);
								}
							}, 500);

							return;
						}
						// No stored notification matched a menu item, so the dashboard opens after
						// 500 ms instead.
						close(false);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dashboard();
							}
						}, 500);
						// chuyển đến màn hình dashboard
					} else if (POPUP_FLOAT_BUTTON.equalsIgnoreCase(popupMode)) {
						// Enables the float button, asks for it through the broadcast, and then
						// continues to the next entry at once.
						shouldShowFloatButton = true;
						// start float button
						Intent intent = new Intent(Constants.INTENT_FILTER);
						intent.putExtra("category", "float_button");
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						showPopup();
					} else if (POPUP_ADS.equalsIgnoreCase(popupMode)) {
						Log.d(TAG, "go inside POPUP_ADS");
						shouldShowFloatButton = true;
						// show ads
						if (popupAd == null) {
							popupAd = new PopupAd(activity);
							if (adStatus != StatusAd.AD_LOADING || adStatus != StatusAd.AD_OPENED) {
								popupAd.loadAd();
							}
						}
						// After one second, the ad shows only when overlays are allowed, the user
						// is logged in, the ad is LOADED, and no upgrade dialog, offer wall or URL
						// dialog is showing. If any window blocks it, the ads key is re-queued.
						// When the user is not logged in or the ad is not loaded, the key is
						// dropped.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "showPopup Ads");
								if (!Utils.canDrawOverApp(activity)) {
									// Re-queued keys wait until something else calls showPopup,
									// because this delayed runnable does not drain the queue
									// itself.
									queuePopups.add(POPUP_ADS);

								} else {
									if (isLoggedIn() && adStatus == StatusAd.AD_LOADED) {
										if (dialog != null) {
											if (!dialog.isShowing()) {
												if (!offerWall.isShowing()) {
													if (!isShowSocialDialog) {
														adStatus = StatusAd.AD_SHOWING;
														popupAd.show();
													} else {
														queuePopups.add(POPUP_ADS);
													}
												} else {
													queuePopups.add(POPUP_ADS);
												}
											} else {
												queuePopups.add(POPUP_ADS);
											}
										} else {
											if (!offerWall.isShowing()) {
												if (!isShowSocialDialog) {
													adStatus = StatusAd.AD_SHOWING;
													popupAd.show();
												} else {
													queuePopups.add(POPUP_ADS);
												}
											} else {
												queuePopups.add(POPUP_ADS);
											}
										}
									}
								}
							}
						}, 1000);
						// The queue continues at once rather than waiting for the delayed ad
						// check.
						showPopup();
					}
				}
			}
		}
	}

	/**************************************
	 * BroadcastReceiver for dashboard
	 **************************************/

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Registered only while the host activity is resumed. It handles dashboard, float-button,
		// push, offer-wall, social-link and upgrade-info categories, and ignores others and a
		// missing category.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "BroadcastReceiver::onReceive");
			try {
				String category = intent.getStringExtra("category");
				Log.e(TAG, "category:" + category);
				if (category != null) {
					if ("dashboard".equalsIgnoreCase(category)) {
						String data = intent.getStringExtra("data");
						// Non-empty data goes to dashboard(String) as JSON; null or empty data
						// opens the plain dashboard.
						if (!TextUtils.isEmpty(data)) {
							try {
								dashboard(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// open dashboard
							dashboard();
						}
					} else if ("float_button".equalsIgnoreCase(category)) {
						String msg = intent.getStringExtra("message");
						Log.d(TAG, "message:" + msg);
						// Any message other than "hide", including none, takes the show path.
						if ("hide".equalsIgnoreCase(msg)) {
							CaldaZaHelper.hideFloatButton();
						} else {
							// show float button
							Log.d(TAG, "alo alo : " + Utils.isDashboardEnabled(activity));
							// The button is shown only with a config, a login, no offer wall or
							// URL dialog, an enabled dashboard, shouldShowFloatButton set, and the
							// mini menu not opening.
							if (GameConfigManager.getInstance().getGameConfig() != null && isLoggedIn()
									&& !offerWall.isShowing() && Utils.isDashboardEnabled(activity)
									&& shouldShowFloatButton && !isShowSocialDialog
									&& !CaldaZaHelper.isStartShowMiniMenu()) {
								Log.d(TAG, "vao day");
								// A badge is added for unread notifications unless the hide
								// preference has been set to false.
								if (GameConfigManager.getInstance().isHasUnreadNotifications()
										&& Preference.getBoolean(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON,
												true)) {
									CaldaZaHelper.notifyFloatButton();
								}
								// check timeout hide between two sessions
								long currentTimeMilisecond = Calendar.getInstance().getTimeInMillis();
								long dismissTime = Preference.getLong(activity,
										Constants.SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME, -1);

								// -1 means the button was never dismissed, so it shows now.
								if (dismissTime < 0 && !isShowSocialDialog) {
									Log.d(TAG, "Xin chao ");
									CaldaZaHelper.showFloatButton(isShowingHello, true);
								} else {
									// Elapsed time since dismissal. For example, 30 h ≥ 24 h shows
									// the button and clears the stored time; 10 h keeps it hidden.
									// The log prints whole hours because of integer division.
									long duration = currentTimeMilisecond - dismissTime;
									LogUtils.log(activity, TAG, String.format(
											"total time float button dismissed: %s hours",
											duration / (60L * 60L * 1000L)));
									if (duration >= TIMEOUT_DISMISS_FLOAT_BUTTON && !isShowSocialDialog) {
										Log.d(TAG, "Xin chao 1 ");
										CaldaZaHelper.showFloatButton(isShowingHello, true);
										Preference.remove(activity, Constants.SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME);
									}
									Log.d(TAG, "vao day hooo");
								}

							}

						}
					} else if ("gcm".equalsIgnoreCase(category)) {
						// part 1 check show ntf float
						if (GameConfigManager.getInstance().getGameConfig() != null && isLoggedIn()
								&& !offerWall.isShowing() && Utils.isDashboardEnabled(activity) && !isShowSocialDialog
								&& !CaldaZaHelper.isStartShowMiniMenu()) {
							if (Preference.getBoolean(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON, true)) {
								CaldaZaHelper.notifyFloatButton();
							}
						}
						// part 2 validate show timer
						boolean isShowTimer = intent.getBooleanExtra("show-timer", false);
						if (isShowTimer) {
							CaldaZaHelper.showTimer();
						}
						// part 3 validate play gif
						boolean playGif = intent.getBooleanExtra("play_gif", false);
						if (playGif) {
							GifHelper.playGif(activity);
						}
					} else if ("mobOpenOfferWall".equalsIgnoreCase(category)) {
						showOfferWall();
					} else if ("mobOpenFanPage".equalsIgnoreCase(category)) {
						String data = intent.getStringExtra("data");
						CmdDashboard.getInstance().mobOpenFBFanpage(activity, data);
					} else if ("mobOpenGroup".equalsIgnoreCase(category)) {
						String data = intent.getStringExtra("data");
						CmdDashboard.getInstance().mobOpenFBGroup(activity, data);
					} else if ("mobOpenBrowser".equalsIgnoreCase(category)) {
						String data = intent.getStringExtra("data");
						CmdDashboard.getInstance().mobOpenBrowser(activity, data);
					} else if ("CaldaZaUpgradeDialog.btnUpgradeInfo".equalsIgnoreCase(category)) {
						// Defers the popup queue until the host activity resumes again.
						shouldShowPopup = true;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**************************************
	 * BroadcastReceiver for toàn app
	 **************************************/

	private BroadcastReceiver mGlobalMessageReceiver = new BroadcastReceiver() {

		// Stays registered from init until the host activity is destroyed, so login and payment
		// results from CaldaZaActivity reach the SDK while it is in front.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "GlobalMessageReceiver::onReceive");
			try {
				String category = intent.getStringExtra("category");
				Log.d(TAG, "GlobalMessageReceiver::onReceive " + category);
				if (category != null) {
					if ("login".equalsIgnoreCase(category)) {
						handleLogin();
					} else if ("payment".equalsIgnoreCase(category)) {
						// A missing "status" counts as failure, which reports error 10002 with the
						// intent's message.
						boolean status = intent.getBooleanExtra("status", false);
						if (status) {
							String user_id = intent.getStringExtra("user_id");
							String order_id = intent.getStringExtra("order_id");
							String order_product = intent.getStringExtra("order_product");
							String order_info = intent.getStringExtra("order_info");
							String order_time = intent.getStringExtra("order_time");
							String platform_price = intent.getStringExtra("platform_price");
							String game_price = intent.getStringExtra("game_price");
							String state = intent.getStringExtra("state");
							String game_role_id = intent.getStringExtra("game_role_id");
							String game_area_id = intent.getStringExtra("game_area_id");
							String is_sandbox = intent.getStringExtra("is_sandbox");
							Log.e("payment", "payment1");

							try {
								HashMap<String, Object> eventValue = new HashMap<String, Object>();
								// Revenue again uses hundredths of platform_price. A bad price
								// skips only the AppsFlyer event, and the listener below is still
								// called.
								eventValue.put("af_revenue", 0.01 * Double.parseDouble(platform_price));
								eventValue.put("af_content_type", "category_rev");
								eventValue.put("af_content_id", "123456");
								eventValue.put("af_currency", "USD");
								eventValue.put(Constants.STR_ATTRIBUTE_ORDERID, order_id);
								AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(),
										"af_purchase", eventValue);
							} catch (Exception e) {
							}

							// The wrapper forwards this to the game and then turns popup-ad
							// preloading off.
							mListener.onPaySuccessful(user_id, order_id, order_product, order_info, order_time,
									platform_price, game_price, state, game_role_id, game_area_id, is_sandbox);
						} else {
							String message = intent.getStringExtra("message");
							mListener.onError(10002, message);
						}
					} else if ("reload".equalsIgnoreCase(category)) {
						// Only a flag is set; CaldaZaActivity reads it.
						CaldaZaActivity.shouldReload = true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**************************************
	 * Lifecycle callback mác lô
	 **************************************/

	private ComponentCallbacks mComponentCallbacks = new ComponentCallbacks() {

		// Only orientation changes act, and they run the float_button broadcast so the button goes
		// through its show gates again.
		@Override
		public void onLowMemory() {

		}

		@Override
		public void onConfigurationChanged(final Configuration newConfig) {
			try {
				Log.d(TAG, "onConfigurationChanged");
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
						|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					int orientation = newConfig.orientation;
					Log.d(TAG, "onConfigurationChanged : " + orientation);

					Intent intent = new Intent(Constants.INTENT_FILTER);
					intent.putExtra("category", "float_button");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Registered on the Application, so it sees every activity. Main-activity work is limited to
	 * activity.equals(CaldaZaSDK.activity). currentActivity follows the most recent create, start,
	 * resume or pause.
	 */
	private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

		// Shadows the outer TAG, so lifecycle log lines are tagged with the interface name.
		private final String TAG = Application.ActivityLifecycleCallbacks.class.getSimpleName();

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			Log.i(TAG, "onActivityCreated:" + activity.getClass().getSimpleName());
			CaldaZaSDK.currentActivity = activity;
			if (activity.equals(CaldaZaSDK.activity)) {
				// implement your logic here

			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			Log.i(TAG, "onActivityStarted:" + activity.getClass().getSimpleName());
			CaldaZaSDK.currentActivity = activity;
			if (activity.equals(CaldaZaSDK.activity)) {
				// implement your logic here

			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onActivityResumed(Activity activity) {
			try {
				Log.i(TAG, "onActivityResumed:" + activity.getClass().getSimpleName());
				CaldaZaSDK.currentActivity = activity;

				if (activity.equals(CaldaZaSDK.activity)) {
					Log.d(TAG, "menu-id onActivityResumed:" + menuId);
					// In validation mode the overlay permission is checked again on every host
					// resume, for example after returning from settings.
					if (isShowNotiMode) {
						requestOverlayPermission(CaldaZaSDK.activity);
					}
					Game gameConfig = GameConfigManager.getInstance().getGameConfig();
					// Each host resume starts a config fetch while none has loaded yet.
					if (gameConfig == null) {
						getGameInfoRemote();
					}

					// Paired with the unregister in onActivityPaused, so dashboard-category
					// broadcasts are handled only while the host activity is in front.
					LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(
							mMessageReceiver, new IntentFilter(Constants.INTENT_FILTER));

					CookieSyncManager.getInstance().startSync();

					// Khi activity resume mới hiển thị float button
					Intent intent = new Intent(Constants.INTENT_FILTER);
					intent.putExtra("category", "float_button");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					Log.d(TAG, "shouldShowPopup:" + shouldShowPopup);
					// Drains the popup queue once when the upgrade dialog asked for it, then
					// clears the request.
					if (shouldShowPopup) {
						showPopup();
						shouldShowPopup = false;
					}
					Log.e(TAG, "isShowAds: " + isShowAds);
					// Preloads popup ads for a logged-in user who has not paid since the host was
					// last destroyed, unless the upgrade dialog is showing.
					if ((isLoggedIn() && isShowAds)) {
						if (isShowPopupUpgrade()) {
							Log.e(TAG, "Go inside :" + isShowAds + ", isShowPopupUpgrade():" + isShowPopupUpgrade());
							doLoadPopupAds();
						}
					}
					// The flip listener runs only while the host is resumed; the pause callback
					// removes it.
					if (accelerometerPresent) {
						sensorManager.registerListener(accelerometerListener, accelerometerSensor,
								SensorManager.SENSOR_DELAY_NORMAL);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Requests read-storage permission from the host activity when it is not already held.
		@SuppressLint("InlinedApi")
		private void requestReadExternalPermission() {
			boolean check = PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (!check) {
				PermissionUtils.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
			}
		}
		@Override
		public void onActivityPaused(Activity activity) {
			try {
				Log.i(TAG, "onActivityPaused:" + activity.getClass().getSimpleName());
				CaldaZaSDK.currentActivity = activity;
				// The notification float button is hidden when any activity pauses, not only the
				// host.
				hideNotiFloatButton();
				if (activity.equals(CaldaZaSDK.activity)) {
					if (accelerometerPresent) {
						sensorManager.unregisterListener(accelerometerListener);
					}
					// Khi hide float button... Tự động ẩn float button khi ta qua
					// activity khác
					CaldaZaHelper.hideFloatButton();
					CookieSyncManager.getInstance().stopSync();
					LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(
							mMessageReceiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			Log.i(TAG, "onActivityStopped:" + activity.getClass().getSimpleName());

			if (activity.equals(CaldaZaSDK.activity)) {
				CaldaZaHelper.hideFloatButton();

			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			if (activity.equals(CaldaZaSDK.activity)) {
				// implement your logic here

			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			try {
				// A session "end" event is saved for each destroyed activity while logged in,
				// including SDK screens.
				if (isLoggedIn()) {
					EventClientManager.getInstance(activity).saveEventClient("end", null, null);
				}
				Log.i(TAG, "onActivityDestroyed:" + activity.getClass().getSimpleName());
				if (activity.equals(CaldaZaSDK.activity)) {
					// Ads are turned back on only when the main activity is destroyed and is not
					// CaldaZaActivity or FacebookActivity.
					if (!activity.getClass().getSimpleName().equals("CaldaZaActivity")
							&& !activity.getClass().getSimpleName().equals("FacebookActivity")) {
						isShowAds = true;
					}
					Log.i(TAG, "removeAllCookie");

					// Push registration is undone with the host activity.
					CaldaZaGCMIntentService.destroy(activity);
					// The global receiver lives from init until the main activity is destroyed.
					// That lets login and payment results arrive while CaldaZaActivity is in
					// front.
					LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(
							mGlobalMessageReceiver);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public void setCaldaZaListener(final CaldaZaListener delegate) {

		// Wraps the game's delegate so the SDK builds the popup queue before the game hears of a
		// login. Errors sent to mListener are passed on to the delegate.
		mListener = new CaldaZaListener() {

			@Override
			public void onLoginSuccessful(String accountID, String accessToken) {

				try {
					// Resets the greeting counter so the greeting queued below passes its < 2
					// check.
					countShowHello = 1;
					Log.i(TAG, "OnLoginListener::onLoginSuccessful");
					Log.i(TAG, "accountID = " + accountID);
					String userId = GameConfigManager.getInstance().getUserInfo().getUser().getUserId();
					// The user id is passed to the ad layer and the event client.
					// EventClientManager.getInstance runs first so the client exists before the
					// static setUserId call.
					if (userId != null) {
						AdsManager.setUserId(userId);
						// Set A UserId for EventClient
						EventClientManager.getInstance(CaldaZaSDK.getApplicationContext());
						EventClientManager.setUserId(userId);
					}
					Log.i(TAG, "userIdabc" + userId);
					try {
						AppsFlyerLib.getInstance().setCustomerUserId(userId);
					} catch (Exception e) {
					}

					// close(false) broadcasts dashboard_close; the float-button key it queues is
					// removed by the clear() that follows.
					close(false);
					CaldaZaHelper.hideFloatButton();
					queuePopups.clear();
					// Queue order is greeting, account dialog when typeHello is 2 or more,
					// notifications when any are stored, then float button. For example, typeHello
					// 2 with no notifications gives [hello, account, float].
					queuePopups.add(POPUP_HELLO);
					UserInfo.UserDaily userDaily = GameConfigManager.getInstance().getUserInfo().getUserDaily();
					if (userDaily.getTypeHello() >= 2) {
						queuePopups.add(POPUP_ACCOUNT);
					}
					if (NotificationUtils.hasNtf(activity)) {
						queuePopups.add(POPUP_NTFS);
					}
					queuePopups.add(POPUP_FLOAT_BUTTON);

					// When ads are enabled, doLoadPopupAds either starts a load, whose callback
					// queues the ads key, or drains the queue itself; showPopup below then drains
					// again.
					doLoadPopupAds();
					showPopup();
					CaldaZaHelper.updateFloatButtonMenu();

					CaldaZaGCMIntentService.register(activity);

					try {
						AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(), "af_login", null);
						new Thread(new Runnable() {
							public void run() {
								EventClientManager.getInstance(getApplicationContext()).saveEventClient("start",
										"af_login", null);
							}
						}).start();

					} catch (Exception e) {

					}
					// The game's delegate is told last. Any exception earlier in this method
					// reports onError(-1, message) instead of success.
					delegate.onLoginSuccessful(accountID, accessToken);

				} catch (Exception e) {
					e.printStackTrace();
					delegate.onError(-1, e.getMessage());
				}
			}

			@Override
			public void onError(int code, String message) {
				delegate.onError(code, message);
			}

			@Override
			public void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo,
					String orderTime, String platformPrice, String gamePrice, String state, String game_role_id,
					String game_area_id, String is_sandbox) {

				delegate.onPaySuccessful(userId, orderId, orderProduct, orderInfo, orderTime, platformPrice, gamePrice,
						state, game_role_id, game_area_id, is_sandbox);

				// A successful payment stops popup-ad preloading on resumes until the host
				// activity is destroyed.
				isShowAds = false;
			}

		};
	}

	/**
	 * Acts only when the SHOW_ADS preference is true (default false) and popupAd exists. It starts
	 * a load from INIT, CLOSED or ERROR; in any other state it drains the queue instead.
	 */
	private void doLoadPopupAds() {
		boolean shouldLoadAds = Preference.getBoolean(activity, Constants.SHARED_PREF_SHOW_ADS, false);
		if (shouldLoadAds && popupAd != null) {

			if (adStatus != StatusAd.AD_LOADING && adStatus != StatusAd.AD_OPENED && adStatus != StatusAd.AD_SHOWING
					&& adStatus != StatusAd.AD_LOADED) {
				popupAd.loadAd();
				adStatus = StatusAd.AD_LOADING;
				Log.d(TAG, "Ads loading....");
				popupAd.setAdListener(new AdListener() {

					@Override
					public void onAdOpened() {
						Log.d(TAG, "onAdOpened ");
						adStatus = StatusAd.AD_OPENED;
					}

					@Override
					public void onAdLoadedError(int errorCode, String message) {
						Log.d(TAG, "Load ad error: " + message);
						adStatus = StatusAd.AD_ERROR;
					}

					// A loaded ad is queued as a popup and the queue is drained, so the ad waits
					// behind any earlier entries.
					@Override
					public void onAdLoaded() {
						Log.d(TAG, "Ads loaded!");
						adStatus = StatusAd.AD_LOADED;
						queuePopups.add(POPUP_ADS);

						showPopup();
					}

					@Override
					public void onAdClosed() {
						Log.d(TAG, "onAdClosed");
						adStatus = StatusAd.AD_CLOSED;
					}
				});
			} else {
				showPopup();
			}
		}
	}

	/**
	 * Returns false only while the upgrade dialog exists and is showing, which lets resumes skip
	 * loading ads over it.
	 */
	private boolean isShowPopupUpgrade() {
		if (dialog != null && dialog.isShowing()) {
			return false;
		} else {
			return true;
		}
	}

	/**************************************
	 * get game from server Response
	 **************************************/

	private void getGameInfoRemote() {

		// Cancels a fetch that is still pending, then starts a new one. Success stores the config
		// and creates new offer-wall and ad objects. A null config or a failure shows the retry
		// dialog.
		try {
			if (mGetInfoBeforeAuthenTask != null && (!mGetInfoBeforeAuthenTask.isCancelled())) {
				mGetInfoBeforeAuthenTask.cancel(true);
			}
			mGetInfoBeforeAuthenTask = new GetInfoBeforeAuthenTask(new GetInfoBeforeAuthenTask.Listener() {
				@Override
				public void onSuccess(Game res, boolean isValidationMode) {
					Log.e("THAM DINH CONFIG:", isValidationMode + "-----------");

					// Validation mode turns on notification mode and checks overlay permission
					// before the config result is handled.
					if (isValidationMode) {
						isShowNotiMode = true;
						requestOverlayPermission(CaldaZaSDK.activity);
					}
					if (res == null) {
						onGetGameInfoRemoteFailed();
					} else {
						GameConfigManager.getInstance().setGameConfig(res);
						// Each successful fetch replaces the offer wall and popup ad, and the
						// listener set on the earlier ad is lost with it.
						offerWall = new OfferWallFragment(activity);
						popupAd = new PopupAd(activity);
						// A token saved earlier means the user is still logged in, so user info is
						// fetched without opening the login form.
						if (isLoggedIn()) {
							handleLogin();
						}
					}
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					onGetGameInfoRemoteFailed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGetInfoBeforeAuthenTask.execute();
	}

	/**
	 * Non-cancellable dialog: Retry runs the config fetch again, and Exit sends the user to the
	 * home screen without finishing the activity.
	 */
	private void onGetGameInfoRemoteFailed() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getContextThemeWrapper(activity));
			builder.setCancelable(false);
			builder.setMessage(Res.string(activity, R.string.unable_to_connect));
			builder.setPositiveButton(Res.string(activity, R.string.retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getGameInfoRemote();
				}
			});
			builder.setNegativeButton(Res.string(activity, R.string.exit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			});
			builder.show();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**************************************
	 * view Xin chao
	 **************************************/

	public void showHello(final Activity activity) {

		// Default greeting of 3000 ms with nothing to run afterwards.
		showHello(activity, DEFAULT_HELLO_TIMEOUT, null);
	}

	/**
	 * Adds a greeting banner with the user's name and any daily coin reward. After timeout + 500
	 * ms it hides the banner and runs afterHideRunnable. The method returns at once, without
	 * scheduling a hide, when the activity is null or a greeting is already showing.
	 */
	public void showHello(final Activity activity, final long timeout, final Runnable afterHideRunnable) {
		try {
			if (activity == null || isShowingHello) {
				return;
			}
			// Read before the UI hop. If user info is missing this throws and no banner appears,
			// but the hide and afterHideRunnable below are still scheduled, so the popup chain
			// goes on.
			final String username = GameConfigManager.getInstance().getUserInfo().getUser().getUserName();
			Log.i(TAG, "showHello:" + username);
			activity.runOnUiThread(new Runnable() {
				@SuppressLint("InflateParams")
				@Override
				public void run() {
					try {

						Utils.hideLoading();

						ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
						LayoutInflater inflater = LayoutInflater.from(activity);
						helloView = inflater.inflate(R.layout.layout_processing, null);

						ImageView img = (ImageView) helloView.findViewById(R.id.imv_loading);
						Drawable imgDrawable = Res.drawable(activity, R.drawable.logo_sm);
						img.setImageDrawable(imgDrawable);

						TextView tv = (TextView) helloView.findViewById(R.id.txt_status);
						String fmt = Res.string(activity, R.string.hello);
						tv.setText(fmt + ", " + username);
						try {
							UserInfo.UserDaily userDaily = GameConfigManager.getInstance().getUserInfo().getUserDaily();
							String title = userDaily.getTitle();
							int coin = userDaily.getCoin();
							// The coin row shows only for a positive reward. For example, coin 20
							// displays "+20" with the daily title.
							if (coin>0) {
								helloView.findViewById(R.id.layout_mobcoin).setVisibility(View.VISIBLE);
								TextView tvMobCoinActivity = (TextView) helloView.findViewById(R.id.txt_mobcoin_activity);
								tvMobCoinActivity.setText(title);
								TextView tvMobCoin = (TextView) helloView.findViewById(R.id.txt_mobcoin_value);
								tvMobCoin.setText("+" + coin);
							}else {
								helloView.findViewById(R.id.layout_mobcoin).setVisibility(View.GONE);
							}
						}catch (Exception e) {
							
						}
						

						rootView.addView(helloView);
						helloView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.top_in));
						// Set only after the view is attached, so a failed inflate leaves
						// showPopup free to continue.
						isShowingHello = true;
						countShowHello += 1;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The Handler uses the calling thread's looper, so this method has to be called from a
			// thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideHello(activity, true);
					if (afterHideRunnable != null) {
						afterHideRunnable.run();
					}
				}
			}, 500 + timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the showing flag and bumps the counter at once. With animation, the view is removed
	 * when the fade-out ends; without it, the view is removed immediately.
	 */
	public void hideHello(final Activity activity, boolean isAnimation) {

		isShowingHello = false;
		countShowHello += 1;

		if (isAnimation) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_out);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
								rootView.removeView(helloView);
							}
						});
						helloView.startAnimation(animation);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
		else {
			try {
				ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
				rootView.removeView(helloView);
			} catch (Exception e) {

			}

		}
	}

	// endregion
	/***
	 * AppsFlyer region
	 */
	public String getAppsflyerDevKey() {
		return appsflyerDevKey;
	}

	/***
	 * Read the AppsFlyer dev key from resources and start AppsFlyer
	 */
	public void setAppsflyerDevKey(Activity mainActivity) {
		// Reads the key from string resources. An empty key skips AppsFlyer entirely; otherwise
		// the key is trimmed before it starts tracking.
		appsflyerDevKey = mainActivity.getString(R.string.appsflyer_dev_key);
		mContext = mainActivity.getApplicationContext();
		if (!appsflyerDevKey.isEmpty()) {
			initAppsflyer(mainActivity, appsflyerDevKey.trim());
		}
	}

	// endregion

	private void showNotiFloatButton() {

		// Shows the notification float button only if it is not already showing.
		if (!CaldaZaHelper.isShowingNotiFloatButton()) {
			CaldaZaHelper.showNotiFloatButton();
			Log.e("noti", "not excute--------------------------------");
		}
	}

	private void hideNotiFloatButton() {

		CaldaZaHelper.hideNotiFloatButton();
		Log.e("NotiButton", "Hiding");
	}

	/**
	 * Overlay permission is checked only on API 23 and later; earlier versions are treated as
	 * granted.
	 */
	@SuppressLint("NewApi")
	public boolean isGrantedPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		} else {
			return true;
		}
	}

	private int overlayPermissionRequestCode() {
		return OVERLAY_PERMISSION_REQ_CODE;
	}

	/**
	 * The context has to be an Activity, because both buttons cast it. SETTINGS opens the overlay
	 * screen with this class's request code, and I'M SURE finishes the activity.
	 */
	private void showPermissionDrawOverlay(final Context context) {
		new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("Permission denied")
				.setMessage(
						"Without this permission the app is unable to start. Are you sure you want to deny this permission?")
				.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
									Uri.parse("package:" + context.getPackageName()));
						}
						((Activity) context).startActivityForResult(intent, overlayPermissionRequestCode());
					}
				}).setNegativeButton("I'M SURE", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				}).setCancelable(false).create().show();
	}

	// endregion
}
