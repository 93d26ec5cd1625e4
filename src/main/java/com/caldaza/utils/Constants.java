package com.caldaza.utils;

public class Constants {

	public static final String SDK_VERSION = "2.4.9.2.EC";
	/**
	 * Values do not always echo the names: CALDAZA_LANGUAGE holds "caldaza-locale" and
	 * CALDAZA_REFERRER holds "caldaza-distributor", so search by value when tracing where a key is
	 * read.
	 */
	public static final String CALDAZA_APP_VERSION = "caldaza-app-version";
	public static final String CALDAZA_APP_VERSION_CODE = "caldaza-app-version-code";
	public static final String CALDAZA_OS = "caldaza-os";
	public static final String CALDAZA_DEVICE = "caldaza-device";
	public static final String CALDAZA_RESOLUTION = "caldaza-resolution";
	public static final String CALDAZA_ORIENTATION = "caldaza-orientation";
	public static final String CALDAZA_NETWORK = "caldaza-network";
	public static final String CALDAZA_LANGUAGE = "caldaza-locale";
	public static final String CALDAZA_SDK_VERSION = "caldaza-sdk-version";
	public static final String CALDAZA_TOKEN = "caldaza-token";
	public static final String CALDAZA_REFERRER = "caldaza-distributor";
	public static final String CALDAZA_ADVERTISING_ID = "caldaza-advertising-id";
	public static final String CALDAZA_AREAID = "caldaza-area-id";
	public static final String CALDAZA_AREANAME = "caldaza-area-name";
	public static final String CALDAZA_ROLEID = "caldaza-role-id";
	public static final String CALDAZA_ROLENAME = "caldaza-role-name";
	public static final String CALDAZA_APPKEY = "caldaza-appkey";
	public static final String CALDAZA_APPSFLYER_ID = "caldaza-appsflyer-id";

	public static final String STR_RELOAD = "str_reload";

	// Internet access
	public static String DOMAIN_NAME = "api.gameplatform.example";
	// A system property may point the game at another platform server, e.g. a stand-in on 127.0.0.1.
	public static String BASE_URL_DOMAIN = System.getProperty("caldaza.base.url", "https://" + DOMAIN_NAME + "/plf");

	// All links access

	// link login
	public static final String URL_USER = BASE_URL_DOMAIN + "/users";
	/**
	 * Every URL constant is fixed when the class initializes, in declaration order after
	 * BASE_URL_DOMAIN. With the property unset, URL_LOGIN_GOOGLE_PLAY is the base ending in /plf
	 * followed by /users/login_googlePlay. Reassigning the non-final DOMAIN_NAME or
	 * BASE_URL_DOMAIN later rebuilds none of them.
	 */
	public static final String URL_LOGIN_GOOGLE_PLAY = BASE_URL_DOMAIN + "/users/login_googlePlay";
	public static final String URL_LOGIN_GOOGLE_ACCOUNT = BASE_URL_DOMAIN + "/users/login_google";
	public static final String URL_RECEIVE_MAC_ADDRESS = BASE_URL_DOMAIN + "/users/reveiceMacAddress";
	public static final String URL_RECEIVE_ACCESS_TOKEN = BASE_URL_DOMAIN + "/users/reveiceAccessTokenV2";
	public static final String URL_UPDATE_FROM_FACEBOOK = BASE_URL_DOMAIN + "/users/updateFromFacebookV2";
	// link payment
	public static final String URL_PAYMENT = BASE_URL_DOMAIN + "/payments/pay";
	// link facebook gift
	public static final String URL_SOCIAL = BASE_URL_DOMAIN + "/users/gift_facebook";
	// link save character
	public static final String URL_SAVE_CHARACTER = BASE_URL_DOMAIN + "/Oauthv2/saveCharacter.json";
	// link save GCM
	public static final String URL_SAVE_GCM = BASE_URL_DOMAIN+ "/Oauthv2/saveGCM.json";
	// link receive IAB receipt
	public static final String URL_RECEIVE_IAB_RECEIPT = BASE_URL_DOMAIN+ "/payments/googleRetrieveReceipt.json";
	// link receive PAYPAL receipt
	public static final String URL_RECEIVE_PAYPAL_RECEIPT = BASE_URL_DOMAIN+ "/payments/paypalRetrieveReceipt.json";
	// link info before authentication
	public static final String URL_GET_GAME_V2 = BASE_URL_DOMAIN + "/Oauthv2/getInfoBeforeAuthenv3.json";
	// link info after authentication
	public static final String URL_INFO_AFTER_V2 = BASE_URL_DOMAIN + "/Oauthv2/getInfoAfterAuthenv3.json";
	//Link upload image issue
	public static final String URL_UPLOAD_ISSUE_IMAGE = BASE_URL_DOMAIN +"/problems/uploadImageIssue.json";

	// Request code
	public static final int REQUEST_CODE_FACEBOOK_LOGIN = 64206;
	/**
	 * All eight request codes are distinct and non-negative, so a result handler can branch on the
	 * code alone; a new code must not repeat any of them.
	 */
	public static final int REQUEST_CODE_FACEBOOK_SHARE = 64207;
	public static final int REQUEST_CODE_FACEBOOK_INVITE_GAME = 64210;
	public static final int REQUEST_CODE_FACEBOOK_INVITE = 64213;
	public static final int REQUEST_CODE_GOOGLE_IN_APP_BILLING = 10001;
	public static final int REQUEST_CODE_LOGIN_PLAY_SERVICES = 0;
	public static final int REQUEST_CODE_PICKER = 20002;
	public static final int REQUEST_OVERLAY_PERMISSION = 1668;

	public static final String DEEPLINK = "deeplink";

	// Language
	public final static String LANG_EN = "eng";
	/**
	 * Language codes mix three-letter forms such as "tha" with locale-style forms such as "zh_cn",
	 * so anything compared with them must use these exact strings.
	 */
	public final static String LANG_CN = "zh_cn";
	public final static String LANG_TH = "tha";
	public final static String LANG_VI = "vie";
	public final static String LANG_ID = "ind";
	public final static String LANG_ES = "es_es";

	// Shared Preference
	public static final String SHARED_PREF_MAIN_ACTIVITY = "shared_pref_main_activity";
	/**
	 * Values already saved on a device are found only under these exact key strings, so renaming a
	 * key orphans what was stored under it.
	 */
	public static final String SHARED_PREF_GIF = "shared_pref_gif";
	public static final String SHARED_PREF_DB_ENABLED = "shared_pref_db_enabled";
	public static final String SHARED_PREF_REFERRER = "shared_pref_referrer";
	public static final String SHARED_PREF_NOTIFICATONS = "shared_pref_notificatons";
	public static final String SHARED_PREF_FLOATBUTTON_ENABLED = "shared_pref_float_button_enabled";
	public static final String SHARED_PREF_COOKIES = "shared_pref_cookies";
	/**
	 * Unlike the keys around them, these two lack the shared_pref_ prefix; keep them as written so
	 * saved values stay reachable.
	 */
	public static final String SHARED_PREF_ENABLE_TIMER = "enable_timer";
	public static final String SHARED_PREF_TIMER = "timer";
	public static final String SHARED_PREF_SHOW_ADS = "shared_pref_show_ads";
	public static final String SHARED_PREF_FLOAT_BUTTON_SHOW_DIALOG = "shared_pref_float_button_show_dialog";
	public static final String SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME = "shared_pref_float_button_dismiss_time";
	public static final String SHARED_PREF_HIDE_FLOAT_BUTTON = "shared_pref_hide_float_button";

	public final static String STR_CONNECTION_LOST = "str_connection_lost";

	// Dynamic Load Fragment

	public static final String TAG_FRAGMENT = "tag_fragment";
	/**
	 * Holds the same string as TAG_FRAGMENT, so a lookup by either tag finds the same fragment.
	 */
	public static final String TAG_FRAGMENT2 = "tag_fragment";
	public static final String INTENT_FILTER = "com.caldaza.broadcast";

	// Action for Broadcast
	public static final String STR_EVENT_OPEN_LOGIN = "open_login";
	/**
	 * Event names are compared as plain strings, and all eight values differ, so each maps to one
	 * event.
	 */
	public static final String STR_EVENT_CLOSE_LOGIN = "close_login";
	public static final String STR_EVENT_OPEN_DASHBOARD = "open_dashboard";
	public static final String STR_EVENT_CLOSE_DASHBOARD = "close_dashboard";
	public static final String STR_EVENT_LOGOUT = "event_logout";
	public static final String STR_EVENT_LAUNCHER = "app_launcher";
	public static final String STR_EVENT_OPEN_PAYMENT = "open_form_payment";
	public static final String STR_EVENT_CLOSE_PAYMENT= "close_form_payment";

	// Tracking events
	public final static String AF_FIRST_LAUNCH = "ft_first_launch";
	/**
	 * Like AF_FIRST_LAUNCH, a compile-time constant, so callers see a changed value only after
	 * they are recompiled.
	 */
	public final static String STR_ATTRIBUTE_ORDERID = "af_order_id";
}
