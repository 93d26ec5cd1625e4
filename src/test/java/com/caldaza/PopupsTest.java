/*
 * Checks the popups the SDK shows around login: the welcome banner with the daily reward, the
 * upgrade dialog, dashboard broadcasts, the floating button and the advertisement dialog. It also
 * covers the offer wall, the validation-mode overlay notice and how a payment turns ads off. Time
 * is moved by idling the main looper for set amounts, so each assertion pins when a popup appears
 * or leaves. Tests edit the server's config and accounts before the game starts, and resetConfig
 * restores the shared config after each one.
 */
package com.caldaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.caldaza.gui.CaldaZaActivity;
import com.caldaza.gui.CaldaZaUpgradeDialog;
import com.caldaza.utils.Constants;
import com.caldaza.utils.NotificationUtils;

import org.cocos2dx.lua.GameTestBase;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PopupsTest extends GameTestBase {

	@After
	public void resetConfig() throws Exception {
		// Tests change validation_mode and game.showAds on the shared server config. After each
		// test they are set back to false and true so the next test sees them that way.
		server.config.put("validation_mode", false).getJSONObject("game").put("showAds", true);
	}

	private static void idle(long ms) {
		// Runs the main-looper tasks due within ms, moving the looper's clock forward by that
		// much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Makes a guest token for the device and gives its account a userDaily greeting with the
	 * chosen typeHello and coin.
	 */
	private static String token(String device, int typeHello, int coin) throws Exception {
		String token = guestToken(device);
		server.accounts.get(token).put("userDaily",
				new JSONObject().put("typeHello", typeHello).put("title", "Daily").put("coin", coin));
		return token;
	}

	private static boolean adShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// An ad is recognised only by the word Advertisement in the latest dialog's view text.
		return d != null && d.isShowing() && ShadowView.innerText(d.getWindow().getDecorView()).contains("Advertisement");
	}

	private static boolean floatShown() {
		// Reads the static floatButton of CaldaZaHelper directly, which this package can reach.
		return CaldaZaHelper.floatButton != null && CaldaZaHelper.floatButton.isShowing();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loginQueue() throws Exception {
		// Overlays are allowed so the floating button can appear.
		ShadowSettings.setCanDrawOverlays(true);
		String token = token("pop-queue", 2, 5);
		startGame();
		NotificationUtils.addNtf(activity, 2);
		final List<String> sent = new ArrayList<String>();
		// Records the category of each local broadcast on the SDK's filter, to see the dashboard
		// events the queue sends.
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent.getStringExtra("category"));
			}
		}, new IntentFilter(Constants.INTENT_FILTER));
		login(token);
		// Login shows the banner, with the daily title and +5 read together from two views.
		assertEquals("Hello, Guest", text(R.id.txt_status));
		assertEquals("Daily+5", text(R.id.txt_mobcoin_activity) + text(R.id.txt_mobcoin_value));
		// The banner is still up after 4 seconds and gone after 5.
		idle(4000);
		assertNotNull(activity.findViewById(R.id.txt_status));
		idle(1000);
		assertNull(activity.findViewById(R.id.txt_status));
		// The upgrade dialog follows the banner, and a pause and resume keeps that same dialog
		// rather than opening another.
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertTrue(upgrade instanceof CaldaZaUpgradeDialog && upgrade.isShowing());
		controller.pause().resume();
		idle(1000);
		assertSame(upgrade, ShadowDialog.getLatestDialog());

		sent.clear();
		upgrade.findViewById(R.id.btn_cancel).performClick();
		assertFalse(upgrade.isShowing());
		// After cancel, dashboard_close is sent between 900 and 1050 ms, then dashboard about 500
		// ms later. That opens the gift page with GIFT as its data.
		idle(900);
		assertTrue(sent.isEmpty());
		idle(150);
		assertEquals("[dashboard_close]", sent.toString());
		idle(500);
		assertEquals("[dashboard_close, dashboard]", sent.toString());
		Intent gift = shadowOf(activity).getNextStartedActivity();
		assertEquals(GIFT, gift.getStringExtra(CaldaZaActivity.KEY_DATA));
		// The floating button waits for the next resume, and the ad follows a second after it.
		assertFalse(floatShown());
		controller.pause().resume();
		idle(0);
		assertTrue(floatShown() && !adShown());
		idle(1000);
		assertTrue(adShown());
	}

	@Test
	public void upgradeOpensAccountPage() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		// With ads off, only the floating button should come back after the account page.
		server.config.getJSONObject("game").put("showAds", false);
		String token = token("pop-upgrade", 2, 0);
		startGame();
		login(token);
		// At 4.9 seconds the banner is gone, so the latest dialog is the upgrade one.
		idle(4900);
		Dialog upgrade = ShadowDialog.getLatestDialog();
		upgrade.findViewById(R.id.btn_upgrade).performClick();
		idle(0);
		assertFalse(upgrade.isShowing());
		Intent page = shadowOf(activity).getNextStartedActivity();
		// The account page is opened with a one-item list whose action is Constants.URL_USER.
		assertEquals("[{'action':'" + Constants.URL_USER + "'}]", page.getStringExtra(CaldaZaActivity.KEY_DATA));
		controller.pause().resume();
		idle(0);
		assertTrue(floatShown());
	}

	@Test
	public void offerWall() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		startGame();
		login(guestToken("pop-wall"));
		// Without a userDaily set by this test, the coin row stays gone.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_mobcoin).getVisibility());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(cm);
		// Keeps the online network to restore later, then reports Wi-Fi as disconnected.
		NetworkInfo online = cm.getActiveNetworkInfo();
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		broadcast("mobOpenOfferWall", null);
		// Offline, the offer wall shows the network-error toast and opens no screen.
		assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		network.setActiveNetworkInfo(online);
		broadcast("mobOpenOfferWall", null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The started intent is built into a CaldaZaActivity to check that its page shows the
		// offer wall.
		ActivityController<CaldaZaActivity> wall = Robolectric.buildActivity(CaldaZaActivity.class, intent).setup();
		assertTrue(ShadowView.innerText(wall.get().findViewById(R.id.web_container)).contains("Offer wall"));
		// While the wall is open, neither the floating button nor the ad shows, even after six
		// seconds.
		idle(6000);
		assertFalse(floatShown() || adShown());
		wall.get().findViewById(R.id.btn_close).performClick();
		// Closing and destroying the wall brings the floating button back at once, without the ad.
		wall.pause().stop().destroy();
		idle(0);
		assertTrue(floatShown() && !adShown());
	}

	@Test
	public void validationModeNoticeButton() throws Exception {
		// With validation_mode on and overlays not yet allowed, the game opens with the attention
		// notice.
		server.config.put("validation_mode", true);
		startGame();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.attention), shadowOf(ask).getTitle().toString());
		assertEquals(activity.getString(R.string.overlay_messeage), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1668, settings.requestCode);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
		// The float button appears only after the settings screen returns with overlays now
		// allowed, and it hides again on pause.
		assertFalse(CaldaZaHelper.isShowingNotiFloatButton());
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertTrue(CaldaZaHelper.isShowingNotiFloatButton());
		controller.pause();
		assertFalse(CaldaZaHelper.isShowingNotiFloatButton());
	}

	@Test
	public void paymentTurnsAdsOff() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		startGame();
		login(guestToken("pop-pay"));
		// sdkCmd 31 opens a social dialog; while it is up, six seconds pass without an ad.
		request("{\"sdkCmd\":31,\"data\":{}}");
		Dialog social = ShadowDialog.getLatestDialog();
		idle(6000);
		assertTrue(social.isShowing() && !adShown());
		social.dismiss();
		// A payment broadcast with status true on the SDK's local filter.
		LocalBroadcastManager.getInstance(activity)
				.sendBroadcast(new Intent(Constants.INTENT_FILTER).putExtra("category", "payment").putExtra("status", true));
		idle(0);
		// After the payment, resuming brings no ad.
		controller.pause().resume();
		idle(1000);
		assertFalse(adShown());
		// The ad comes back once the game is destroyed and started again.
		controller.pause().stop().destroy();
		startGame();
		idle(1000);
		assertTrue(adShown());
	}
}
