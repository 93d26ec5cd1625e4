/*
 * Exercises the floating button that appears in its own window after login: placement, the warning
 * shown without overlay permission, the tap menu, dragging, dismissal, push-driven showing and the
 * timer countdown. Helpers find the button's windows among the views added to the window manager:
 * the plain View window takes the touches and holds the position, while other windows hold the
 * overlay and the menu. Every touch and wait drains or advances the main looper, so animations and
 * posted tasks run in test time. loginToButton() grants overlay permission before logging in, and
 * waits five seconds so the button is up.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.*;
import android.content.res.Configuration;
import android.hardware.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.TextView;

import com.caldaza.R;
import com.caldaza.gui.CaldaZaActivity;
import com.caldaza.gui.CountdownChronometer;
import com.caldaza.model.TimerObject;
import com.caldaza.utils.*;
import com.google.android.gms.analytics.*;

import org.json.*;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

public class FloatButtonTest extends GameTestBase {

	/**
	 * Runs what is already due, then advances the looper clock by ms so delayed tasks and
	 * animations up to that time run too.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * id 0 selects the window whose view is exactly a plain View, the gesture window; any other id
	 * selects the first window containing a view with that id. Gives null when none matches.
	 */
	private View window(int id) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (id == 0 ? v.getClass() == View.class : v.findViewById(id) != null) {
				return v;
			}
		}
		return null;
	}

	private View gesture() {
		return window(0);
	}

	/**
	 * The gesture window's layout params carry the button's screen position in x and y.
	 */
	private WindowManager.LayoutParams place() {
		return (WindowManager.LayoutParams) gesture().getLayoutParams();
	}

	private ViewGroup menu() {
		View w = window(R.id.menu_items);
		// Null when the menu window is absent, which is how a closed menu is detected.
		return w == null ? null : (ViewGroup) w.findViewById(R.id.menu_items);
	}

	private View overlay(int id) {
		return window(R.id.layout_float).findViewById(id);
	}

	private void touch(int action, float x, float y) {
		// The event goes to the gesture window directly, with both timestamps 0 and coordinates in
		// screen terms.
		gesture().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle(0);
	}

	private void tap() {
		// The button's centre, 24 from its top-left corner: at the start position (0, 191) this
		// touches (24, 215).
		int x = place().x + 24, y = place().y + 24;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The second of waiting lets the menu open or close before the next step.
		idle(1000);
	}

	private void drag(float x, float y) {
		// Starts from the button's centre at its start position, (0 + 24, 191 + 24).
		touch(MotionEvent.ACTION_DOWN, 24, 215);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(500);
	}

	private void loginToButton(String token) throws Exception {
		startGame();
		// Permission must be granted before login, or the warning path of the next test runs
		// instead.
		ShadowSettings.setCanDrawOverlays(true);
		login(token);
		idle(5000);
	}

	private void orientation(int orientation) {
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = orientation;
		// The change goes to the application, not the activity.
		activity.getApplication().onConfigurationChanged(config);
		idle(0);
	}

	@Test
	public void showsAtTheLeftEdgeNearTheMiddle() throws Exception {
		loginToButton(guestToken("show"));
		// The button starts at x 0, y 470 / 2 - 44 = 191.
		assertEquals(Arrays.asList(0, 470 / 2 - 44), Arrays.asList(place().x, place().y));
		assertEquals(View.VISIBLE, overlay(R.id.layout_float).getVisibility());
		// The overlay sits at the same y, 191, as the gesture window.
		assertEquals(191f, overlay(R.id.layout_float).getY(), 0);
	}

	@Test
	public void withoutPermissionWarnsOnceAndOrientationAsksAgain() throws Exception {
		startGame();
		login(guestToken("noperm"));
		idle(5000);
		orientation(Configuration.ORIENTATION_LANDSCAPE);
		int warnings = 0;
		// Counts only alert dialogs titled "Warning", so other dialogs shown do not change the
		// count of 1.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			warnings += d instanceof AlertDialog && "Warning".equals(shadowOf((AlertDialog) d).getTitle().toString()) ? 1 : 0;
		}
		assertEquals(1, warnings);
		// Without permission there is no gesture window at all.
		assertNull(gesture());

		ShadowSettings.setCanDrawOverlays(true);
		// After permission is granted, the next orientation change is what makes the window
		// appear.
		orientation(Configuration.ORIENTATION_PORTRAIT);
		assertNotNull(gesture());
	}

	@Test
	public void tapOpensTheMenuAndAnItemSendsItsCommand() throws Exception {
		loginToButton(guestToken("menu"));
		List<String> sent = new ArrayList<String>();
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records each local broadcast as "category data" so the menu's command can be
				// matched as one string.
				sent.add(intent.getStringExtra("category") + " " + intent.getStringExtra("data"));
			}
		}, new IntentFilter("com.caldaza.broadcast"));
		tap();
		// The menu has three items; the third is labelled Fan page.
		assertEquals(3, menu().getChildCount());
		assertEquals("Fan page", ((TextView) menu().getChildAt(2).findViewById(R.id.txt_menu_label)).getText().toString());
		tap();
		assertNull(menu());
		tap();
		// A touch outside the menu window closes the menu, as a second tap does.
		window(R.id.menu_items).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 300, 10, 0));
		assertNull(menu());

		tap();
		// The second item is the Gift item; clicking it closes the menu and acts three ways: it
		// broadcasts "dashboard" with GIFT, opens CaldaZaActivity with GIFT as KEY_DATA, and sends
		// an analytics hit.
		menu().getChildAt(1).performClick();
		idle(0);
		assertNull(menu());
		assertTrue(sent.contains("dashboard " + GIFT));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaldaZaActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(GIFT, started.getStringExtra(CaldaZaActivity.KEY_DATA));
		// The hit checked is the last one of the last tracker created.
		List<Tracker> trackers = GoogleAnalytics.getInstance(null).trackers;
		List<Map<String, String>> hits = trackers.get(trackers.size() - 1).sent;
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals(Arrays.asList("Float icon", "button_press", "Gift"), Arrays.asList(hit.get("&ec"), hit.get("&ea"), hit.get("&el")));
	}

	@Test
	public void dragFollowsTheFingerGoesToTheEdgeAndSlidesHalfOut() throws Exception {
		loginToButton(guestToken("drag"));
		// Moving to (1000, 1000) pins the button at x 320 - 48 = 272, y 470 - 48 = 422.
		touch(MotionEvent.ACTION_DOWN, 24, 215);
		touch(MotionEvent.ACTION_MOVE, 1000, 1000);
		assertEquals(Arrays.asList(320 - 48, 470 - 48), Arrays.asList(place().x, place().y));
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		// The overlay follows the finger offset by the button's half size: (200 - 24, 300 - 24) =
		// (176, 276).
		assertEquals(Arrays.asList(176f, 276f), Arrays.asList(overlay(R.id.layout_float).getX(), overlay(R.id.layout_float).getY()));
		touch(MotionEvent.ACTION_UP, 200, 300);
		idle(500);
		// On release at x 200, half a second later the button has moved to x 272, the largest x
		// the first move allowed.
		assertEquals(272, place().x);
		assertEquals(272f, overlay(R.id.layout_float).getX(), 0);
		assertEquals(0f, overlay(R.id.animation_layout).getX(), 0);
		idle(6500);
		// After 6.5 s more the inner animation layout is at 24, half the button's 48, so half of
		// it is past the edge.
		assertEquals(24f, overlay(R.id.animation_layout).getX(), 0);
	}

	@Test
	public void dismissAsksThenStaysHiddenUntilADayOrAFlip() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is registered before the game starts; the flip below is sent through
		// it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		loginToButton(guestToken("dismiss"));
		// Dragging to (160, 370) dismisses the button and opens the confirmation fragment tagged
		// tag_fragment_confirm.
		drag(160, 370);
		assertNull(gesture());
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("tag_fragment_confirm");
		// Ticking "don't ask" before confirming makes the next dismiss skip the dialog.
		dialog.getView().findViewById(R.id.chk_dont_ask).performClick();
		dialog.getView().findViewById(R.id.btn_confirm).performClick();
		idle(0);
		assertFalse(dialog.isAdded());

		controller.pause().resume();
		idle(0);
		// A pause and resume within the day keeps the button hidden.
		assertNull(gesture());
		// Moving the saved dismiss time 25 hours back makes the next resume show the button again.
		Preference.save(activity, Constants.SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME, System.currentTimeMillis() - 25 * 3600000L);
		controller.pause().resume();
		idle(0);
		assertNotNull(gesture());

		drag(160, 370);
		assertNull(gesture());
		// The second dismiss is silent: no confirmation fragment is added.
		assertNull(activity.getFragmentManager().findFragmentByTag("tag_fragment_confirm"));
		// z at 9.8 then -9.8, face up then face down, counts as the flip that brings the button
		// back.
		for (float z : new float[] { 9.8f, -9.8f }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, z }).build());
		}
		idle(0);
		assertNotNull(gesture());
	}

	@Test
	public void gcmShakesAndShowsTheButtonWithItsBadge() throws Exception {
		loginToButton(guestToken("gcm"));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(
				new Intent("com.caldaza.broadcast").putExtra("category", "float_button").putExtra("message", "hide"));
		idle(0);
		assertNull(gesture());
		// A stored notification for menu item 2 gives the badge to show.
		NotificationUtils.addNtf(activity, 2);
		// The "gcm" broadcast shows the button again, with its badge visible and a shake animation
		// on the icon.
		broadcast("gcm", null);
		assertNotNull(gesture());
		assertEquals(View.VISIBLE, overlay(R.id.img_float_ntf).getVisibility());
		assertFalse(shadowOf(overlay(R.id.img_float)).getAnimations().isEmpty());

		tap();
		// Only the second menu item, the one for notification 2, carries a badge.
		assertEquals(View.GONE, menu().getChildAt(0).findViewById(R.id.img_menu_ntf).getVisibility());
		assertEquals(View.VISIBLE, menu().getChildAt(1).findViewById(R.id.img_menu_ntf).getVisibility());
		menu().getChildAt(1).performClick();
		// Clicking the badged item clears all stored notifications.
		assertFalse(NotificationUtils.hasNtf(activity));
	}

	@Test
	public void countdownRunsToTheEntryEndThenTakesTheNext() throws Exception {
		String token = guestToken("timer");
		long now = System.currentTimeMillis();
		JSONArray list = new JSONArray();
		// Each row is id, start, end: entry 1 ended a second ago, entry 2 ends in 60 s, entry 3 in
		// 600 s.
		for (long[] t : new long[][] { { 1, now - 5000, now - 1000 }, { 2, now - 1000, now + 60000 }, { 3, now - 1000, now + 600000 } }) {
			list.put(new JSONObject().put("id", t[0]).put("startTime", t[1]).put("endTime", t[2]));
		}
		server.accounts.get(token).put("enableTimer", true).put("timerData", new JSONObject().put("listTimerObject", list));
		// Animations end at once, so the countdown's minute-long colour pulse does not carry the
		// looper's clock past the countdown's end.
		ValueAnimator.setDurationScale(0);
		loginToButton(token);
		CountdownChronometer countdown = (CountdownChronometer) overlay(R.id.countdown_timer);
		// Entry 1, already over, is dropped at login; entries 2 and 3 remain in order.
		assertEquals(Arrays.asList(2, 3), timerIds());
		assertTrue(countdown.isRunning() && countdown.getVisibility() == View.VISIBLE);
		// The countdown runs toward entry 2's end, so at most 60000 ms remain.
		assertTrue(countdown.getRunningTime() <= 60000 && countdown.getRunningTime() > 0);
		tap();
		TextView menuTimer = (TextView) window(R.id.menu_items).findViewById(R.id.menu_timer);
		assertEquals(View.VISIBLE, menuTimer.getVisibility());
		// The menu shows the same countdown as minutes and seconds, under a minute: 00:ss.
		assertTrue(menuTimer.getText().toString().matches("00:\\d\\d"));
		tap();

		// After 62 s entry 2 has ended and is dropped; the countdown restarts toward entry 3's
		// end, about 600000 - 62000 ms away, so above 500000.
		idle(62000);
		assertEquals(Arrays.asList(3), timerIds());
		assertTrue(countdown.isRunning() && countdown.getRunningTime() > 500000);
	}

	private List<Integer> timerIds() {
		List<Integer> ids = new ArrayList<Integer>();
		// Ids as stored by the timer helper, in list order.
		for (TimerObject t : FloatButtonTimerHelper.getFloatButtonTimerData(activity).getListTimerObject()) {
			ids.add(t.getId());
		}
		return ids;
	}
}
