package com.caldaza.gui;

import android.app.Activity;

public class CaldaZaActivity extends Activity {
	public static final String KEY_DATA = "key_data";
	public static final String KEY_ENABLE_AUTOHIDE_HEADER_BAR = "key_enable_autohide_header_bar";
	public static final String KEY_ENABLE_SIDE_MENU = "key_enable_side_menu";
	public static final String KEY_IS_LOGIN_FORM = "key_is_login_form";
	public static final String KEY_IS_DASHBOARD_FORM = "key_is_dashboard_form";
	public static final String KEY_IS_PAYMENT_FORM = "key_is_payment_form";
	public static boolean shouldReload;
}
