/*
 * Drives the game's push handling by broadcasting the push service's intents and running whatever
 * service the receiver starts: registration, incoming messages, notification taps and shutdown.
 * started() drains the queue of started services, push() runs the one matching its action until it
 * stops itself, and listen() records the game's local broadcasts for sent() to count. Messages can
 * carry a menu id, a timer flag and a GIF flag. Tests check what each changes: the notification,
 * stored menu ids, the float button, a GIF web view, and which screen a tap opens. GIFT and the
 * config values come from GameTestBase and the platform config.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caldaza.component.GameConfigManager;
import com.caldaza.utils.NotificationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

public class PushTest extends GameTestBase {

	/**
	 * Base64 text of a small GIF; it is written to a file, and later expected inside the web
	 * view's loaded data.
	 */
	static final String GIF = "R0lGODlhAgACAIEAAP8AAAAA/wD/AP///yH5BAAyAAAALAAAAAACAAIAAAIDBAAFACH5BAAyAAAALAAAAAACAAIAAAIDTBIFADs=";
	/**
	 * Prefix shared by every push action used here.
	 */
	static final String C2DM = "com.google.android.c2dm.intent.";
	/**
	 * Intents of the game's local broadcasts, filled once listen() is called.
	 */
	final List<Intent> sent = new ArrayList<Intent>();

	/** The next service started for the action, dropping others before it. */
	static Intent started(String action) {
		// Each call consumes started services up to and including the match; ones before it are
		// lost, and null means none matched.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** Sends an intent as the push service does, and runs the service the receiver starts. */
	@SuppressWarnings("unchecked")
	void push(String action, String... extras) throws Exception {
		// The package is set so the broadcast reaches the game's own receiver.
		Intent intent = new Intent(C2DM + action).setPackage(activity.getPackageName());
		// extras are key, value pairs in turn.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver only starts a service; the service has to be built and run by hand, then
		// the call waits until it stops itself.
		Intent start = started(C2DM + action);
		Service service = Robolectric.buildService((Class<Service>) Class.forName(start.getComponent().getClassName()),
				start).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	Notification notification() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification, so callers that post more than one must clear earlier
		// ones.
		return shadowOf(manager).getAllNotifications().get(0);
	}

	WebView gif() {
		// The GIF plays in a WebView added as a direct child of the content view.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof WebView) {
				return (WebView) content.getChildAt(i);
			}
		}
		return null;
	}

	void listen() {
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("com.caldaza.broadcast"));
	}

	int sent(String category, String data) {
		int n = 0;
		for (Intent i : sent) {
			// Objects.equals makes a null data match broadcasts that carry no data extra.
			n += category.equals(i.getStringExtra("category")) && Objects.equals(data, i.getStringExtra("data")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void registrationIdReachesTheServerForThePlayer() throws Exception {
		startGame();
		// Starting the game asks the push service to register, with the sender id as an extra.
		assertEquals("YOUR_GCM_SENDER_ID", started(C2DM + "REGISTER").getStringExtra("sender"));
		// The id arrives before any login; it reaches the server only once a player logs in.
		push("REGISTRATION", "registration_id", "reg-1");
		String token = guestToken("push-reg");
		login(token);
		waitFor(() -> "reg-1".equals(server.accounts.get(token).optString("registration_id")));
		// A new registration id replaces the stored one on the server.
		push("REGISTRATION", "registration_id", "reg-2");
		waitFor(() -> "reg-2".equals(server.accounts.get(token).optString("registration_id")));
	}

	@Test
	public void messageShowsNotificationKeepsMenuIdAndPlaysTheGifOnce() throws Exception {
		File file = File.createTempFile("push", ".gif");
		file.deleteOnExit();
		Files.write(file.toPath(), Base64.decode(GIF, 0));
		// The GIF's file URL is in the config only while the game fetches it, so the game must use
		// the fetched copy.
		server.config.getJSONObject("game").put("gif", file.toURI().toString());
		startGame();
		server.config.getJSONObject("game").remove("gif");
		listen();
		push("RECEIVE", "message", "Your gift is ready", "title", "Gift", "menu-id", "2", "show-timer", "true",
				"play_gif", "true");
		assertEquals("Your gift is ready", shadowOf(notification()).getContentText());
		// The message's menu-id is stored as a pending notification, 2.
		assertEquals(Arrays.asList(2), NotificationUtils.getNtfs(activity));
		assertTrue(GameConfigManager.getInstance().isHasUnreadNotifications());
		waitFor(() -> sent("gcm", null) == 1);
		// The gcm broadcast carries show-timer and play_gif as booleans, though they came in as
		// strings.
		assertTrue(sent.get(sent.size() - 1).getBooleanExtra("show-timer", false));
		assertTrue(sent.get(sent.size() - 1).getBooleanExtra("play_gif", false));
		waitFor(() -> gif() != null);
		assertTrue(shadowOf(gif()).getLastLoadDataWithBaseURL().data.contains(GIF));
		// The GIF stays for 999 ms and is gone at 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNotNull(gif());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertNull(gif());
	}

	@Test
	public void messageShakesTheFloatButtonAndStartsTheCountdown() throws Exception {
		startGame();
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		// Animations end at once so the looper clock is not pushed forward by them.
		android.animation.ValueAnimator.setDurationScale(0);
		login(guestToken("push-shake"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		long now = System.currentTimeMillis();
		// A timer entry that started a second ago and ends in ten minutes, saved before the
		// message arrives.
		com.caldaza.utils.FloatButtonTimerHelper.saveFloatButtonTimer(activity,
				"{\"listTimerObject\":[{\"id\":1,\"startTime\":" + (now - 1000) + ",\"endTime\":" + (now + 600000) + "}]}");
		push("RECEIVE", "message", "Timer", "menu-id", "2", "show-timer", "true");
		// The message with show-timer starts the countdown.
		waitFor(() -> com.caldaza.utils.FloatButtonTimerHelper.isRuningTimer());
		android.view.WindowManager wm = (android.view.WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		boolean shaken = false;
		for (android.view.View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			android.view.View button = window.findViewById(com.caldaza.R.id.img_float);
			// One window's float icon must have an animation on it, the shake.
			shaken |= button != null && !shadowOf(button).getAnimations().isEmpty();
		}
		assertTrue(shaken);
	}

	@Test
	public void tappingTheNotificationSendsTheMenuItemNowAndAtTheNextPopups() throws Exception {
		startGame();
		listen();
		push("RECEIVE", "message", "Gift", "menu-id", "2", "play_gif", "true");
		waitFor(() -> sent("gcm", null) == 1);
		// With no gif in this config, play_gif shows nothing.
		assertNull(gif());
		// Tapping the notification delivers its intent to the running game, which sends the Gift
		// command once.
		open(shadowOf(notification().contentIntent).getSavedIntent());
		waitFor(() -> sent("dashboard", GIFT) == 1);
		// The Gift command is sent a second time after login.
		login(guestToken("push-link"));
		waitFor(() -> sent("dashboard", GIFT) == 2);
		// Opening the game's gcm link afterwards sends nothing more, so the count stays at 2.
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getPackageName() + "://gcm")));
		assertEquals(2, sent("dashboard", GIFT));
	}

	/** Hands the running game an intent as Android does: pause, onNewIntent, resume. */
	void open(Intent intent) {
		// Same order as Android for an intent to a running activity.
		controller.pause().newIntent(intent).resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A message with the menu-id, its notification tapped while the game runs; gives what the tap opened. */
	Intent tap(String menuId) throws Exception {
		push("RECEIVE", "message", "Open", "menu-id", menuId);
		// Taken before cancelAll, so the next call's notification() again reads the new
		// notification at index 0.
		Notification tapped = notification();
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		while (shadowOf(activity).getNextStartedActivity() != null);
		// Earlier started activities are drained first, so what is returned is only what this tap
		// opened.
		open(shadowOf(tapped.contentIntent).getSavedIntent());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tapWhileTheGameRunsOpensTheMenuItemWithAdsOff() throws Exception {
		// showAds is false while the game fetches its config, then set back true on the server;
		// the game keeps the false it fetched.
		server.config.getJSONObject("game").put("showAds", false);
		startGame();
		server.config.getJSONObject("game").put("showAds", true);
		login(guestToken("push-running"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Menu id 3 opens the fan page URL as a VIEW intent.
		Intent fanPage = tap("3");
		assertEquals(Intent.ACTION_VIEW, fanPage.getAction());
		assertEquals("https://fanpage.example/game", fanPage.getDataString());
		assertEquals(GIFT, tap("2").getStringExtra(com.caldaza.gui.CaldaZaActivity.KEY_DATA));
		// An unknown menu id opens nothing.
		assertNull(tap("x"));
	}

	@Test
	public void destroyStopsPushAndTheGlobalReceiver() throws Exception {
		startGame();
		assertNotNull(started(C2DM + "REGISTER"));
		// A SERVICE_NOT_AVAILABLE error makes the game register again about 3 s later.
		push("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(started(C2DM + "REGISTER"));
		push("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// After destroy, the same error brings no new REGISTER in 3 s.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(started(C2DM + "REGISTER"));
		// sendBroadcast gives false when no receiver matched, so the game has removed its receiver
		// for this action.
		assertFalse(LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.caldaza.broadcast")));
	}
}
