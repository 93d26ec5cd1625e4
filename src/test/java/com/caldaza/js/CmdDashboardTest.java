/*
 * Drives the dashboard web page's JavaScript bridge under Robolectric and checks what each page
 * command does on the device side: starting an intent, filling the clipboard, showing a modal,
 * opening the offer wall, or uploading picked images. Each test must call openDashboard first,
 * because every helper uses the dashboard and page fields it sets. openDashboard starts the game,
 * logs a guest in, broadcasts the dashboard command and builds the activity that command started.
 * pick feeds an image in through the picker result, and answerTo reads back the callback script
 * that the handler loads into the web view.
 */
package com.caldaza.js;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.caldaza.R;
import com.caldaza.component.GameConfigManager;
import com.caldaza.gui.CaldaZaActivity;
import com.caldaza.gui.CaldaZaSocialDialogFragment;
import com.caldaza.utils.Constants;

import org.cocos2dx.lua.GameTestBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Base64;

public class CmdDashboardTest extends GameTestBase {

	/**
	 * Guest token logged in by openDashboard; it is also the key under which the server keeps the
	 * account record that the issue-report test reads.
	 */
	private String token;
	private CaldaZaActivity dashboard;
	/**
	 * The object the web view exposes to scripts as MobAppSDK; tests call it directly, the way the
	 * page's JavaScript would.
	 */
	private JsHandler page;
	private int picks;

	/** The game with a guest logged in and the dashboard opened by the "dashboard" command. */
	private void openDashboard() throws Exception {
		startGame();
		token = guestToken("dashboard");
		login(token);
		broadcast("dashboard", null);
		Intent opened;
		// The game activity may start other activities before the dashboard, so started intents
		// are drained until one targets CaldaZaActivity; if none does, the queue runs out, a null
		// intent comes back and the test fails with an exception.
		do {
			opened = shadowOf(activity).getNextStartedActivity();
		} while (!opened.getComponent().getClassName().equals(CaldaZaActivity.class.getName()));
		// setup() runs create, start and resume with the started intent, so the activity reads
		// that intent's extras as it would on a device.
		dashboard = Robolectric.buildActivity(CaldaZaActivity.class, opened).setup().get();
		page = (JsHandler) shadowOf(dashboard.getWebFragment().getWebView()).getJavascriptInterface("MobAppSDK");
	}

	private static void idle() {
		// Runs the tasks queued on the main looper; posted work such as clipboard writes, toasts
		// and fragment commits is checked only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertStarted(String action, String uri, Intent started) {
		assertEquals(action, started.getAction());
		assertEquals(uri, started.getData().getScheme() + ":" + started.getData().getSchemeSpecificPart());
	}

	/** Sends the page's command and gives what the page is handed back. */
	private JSONObject answerTo(String command, String params) throws Exception {
		WebView web = dashboard.getWebFragment().getWebView();
		// Resetting the last loaded URL first means the wait below can't be met by a callback left
		// over from an earlier command.
		web.loadUrl("about:blank");
		page.mobAppSDKexecute(command, params);
		String prefix = "javascript:mobAppSDKcallback(\"" + command + "\",";
		// The reply is a URL such as javascript:mobAppSDKcallback("mobGetIssue",{...}); waitFor
		// polls because the answer can arrive after the call returns.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith(prefix));
		String script = shadowOf(web).getLastLoadedUrl();
		// Drops the prefix and the closing parenthesis, leaving only the JSON argument:
		// javascript:mobAppSDKcallback("mobGetIssue",{"errno":0}) becomes {"errno":0}.
		return new JSONObject(script.substring(prefix.length(), script.length() - 1));
	}

	/** The page asks for an image and the picker answers with these bytes. */
	private void pick(int resultCode, byte[] image) {
		page.mobAppSDKexecute("loadImageUpload", "{}");
		ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(Constants.REQUEST_CODE_PICKER, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		Uri uri = Uri.parse("content://gallery.example/" + ++picks);
		// The activity reads the picked image from this URI, so the bytes must be registered
		// before the result is delivered.
		shadowOf(dashboard.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
		// The result goes back with the picker's own intent and request code; the data URI is
		// attached even for RESULT_CANCELED, so only the result code decides whether the image is
		// kept.
		shadowOf(dashboard).receiveResult(picker.intent, resultCode, new Intent().setData(uri));
		idle();
	}

	@Test
	public void pageCommandsDoWhatTheySay() throws Exception {
		openDashboard();
		// Each command here must start exactly one activity; started intents are popped in order,
		// so a command that started none would make the next check read the wrong intent or null.
		page.mobAppSDKexecute("mobOpenBrowser", "{\"url\":\"https://news.example/\"}");
		assertStarted(Intent.ACTION_VIEW, "https://news.example/", shadowOf(dashboard).getNextStartedActivity());
		page.mobAppSDKexecute("mobOpenContact", "{\"url\":\"https://m.example/help\"}");
		assertStarted(Intent.ACTION_VIEW, "https://m.example/help", shadowOf(dashboard).getNextStartedActivity());
		page.mobAppSDKexecute("mobSendEmail", "{\"email\":\"help@game.example\",\"subject\":\"Bug\",\"message\":\"It broke\"}");
		Intent mail = shadowOf(dashboard).getNextStartedActivity();
		assertStarted(Intent.ACTION_SENDTO, "mailto:help@game.example", mail);
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
		page.mobAppSDKexecute("mobSendSMS", "{\"phone\":\"+15550100\",\"message\":\"Hi\"}");
		Intent sms = shadowOf(dashboard).getNextStartedActivity();
		assertStarted(Intent.ACTION_SENDTO, "smsto:+15550100", sms);
		// sms_body is the extra that SMS apps read for the message text; Intent has no constant
		// for it.
		assertEquals("Hi", sms.getStringExtra("sms_body"));
		page.mobAppSDKexecute("mobMakePhoneCall", "{\"phone\":\"+15550100\"}");
		assertStarted(Intent.ACTION_DIAL, "tel:+15550100", shadowOf(dashboard).getNextStartedActivity());

		page.mobAppSDKexecute("mobCopyToClipboard", "{\"text\":\"GIFT-42\"}");
		idle();
		ClipboardManager clipboard = dashboard.getSystemService(ClipboardManager.class);
		assertEquals("GIFT-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(dashboard.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

		page.mobAppSDKexecute("mobOpenModal", "{\"url\":\"https://game.example/event\"}");
		idle();
		// The modal is looked up in the framework fragment manager by the tag modal, and its web
		// view must have loaded the given URL.
		CaldaZaSocialDialogFragment modal = (CaldaZaSocialDialogFragment) dashboard.getFragmentManager()
				.findFragmentByTag("modal");
		assertEquals("https://game.example/event", shadowOf(modal.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void facebookCommandsFromThePageAndTheFloatMenu() throws Exception {
		openDashboard();
		// Page commands start the browser from the dashboard activity.
		for (String command : new String[] { "mobOpenFanPage", "mobOpenGroup" }) {
			page.mobAppSDKexecute(command, "{\"url\":\"https://fb.example/" + command + "\"}");
			assertStarted(Intent.ACTION_VIEW, "https://fb.example/" + command, shadowOf(dashboard).getNextStartedActivity());
		}
		// The same commands broadcast from the float menu, mobOpenBrowser included, start from the
		// game activity instead.
		for (String command : new String[] { "mobOpenFanPage", "mobOpenGroup", "mobOpenBrowser" }) {
			broadcast(command, "{\"url\":\"https://menu.example/" + command + "\"}");
			assertStarted(Intent.ACTION_VIEW, "https://menu.example/" + command, shadowOf(activity).getNextStartedActivity());
		}

		// Share, invite and friend choice each start a screen for result under its own request
		// code, so each answer can be routed back; one extra per screen is checked.
		page.mobAppSDKexecute("mobActionShareFB",
				"{\"url\":\"https://game.example/s\",\"title\":\"Join\",\"message\":\"Come\",\"image\":\"https://img.example/s.png\"}");
		ShadowActivity.IntentForResult share = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(Constants.REQUEST_CODE_FACEBOOK_SHARE, share.requestCode);
		assertEquals("https://game.example/s", share.intent.getStringExtra("link"));
		assertEquals("Come", share.intent.getStringExtra("description"));
		page.mobAppSDKexecute("mobAppInvite", "{\"url\":\"https://app.example/l\",\"image\":\"https://img.example/p.png\"}");
		ShadowActivity.IntentForResult invite = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(Constants.REQUEST_CODE_FACEBOOK_INVITE, invite.requestCode);
		assertEquals("https://app.example/l", invite.intent.getStringExtra("app_link_url"));
		page.mobAppSDKexecute("mobChooseFriend", "{\"title\":\"Help\",\"message\":\"Send troops\"}");
		ShadowActivity.IntentForResult request = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(Constants.REQUEST_CODE_FACEBOOK_INVITE_GAME, request.requestCode);
		assertEquals("Send troops", request.intent.getStringExtra("message"));
	}

	@Test
	public void offerWallOpensOnceTheGameIsInFrontAndOfflineOnlyWarns() throws Exception {
		openDashboard();
		// With the game paused, the offer-wall command finishes the dashboard at once, but the
		// offer wall itself starts only after the game resumes and 500 ms of posted work have run.
		controller.pause();
		page.mobAppSDKexecute("mobOpenOfferWall", "{}");
		idle();
		assertTrue(dashboard.isFinishing());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("offerwall", shadowOf(activity).getNextStartedActivity().getStringExtra(CaldaZaActivity.KEY_DATA));

		// A null active network makes the device look offline; the same command then shows only
		// the network error toast and starts nothing.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		page.mobAppSDKexecute("mobOpenOfferWall", "{}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void issueReportUploadsOnlyTheKeptImages() throws Exception {
		openDashboard();
		byte[] first = { 1, 2, 3 };
		byte[] second = { 4, 5, 6, 7 };
		// Two images are kept and one pick is cancelled; deleting id 1 must remove the first
		// image, so the only upload is the second image's bytes.
		pick(RESULT_OK, first);
		pick(RESULT_OK, second);
		pick(RESULT_CANCELED, first);
		page.mobAppSDKexecute("deleteImageData", "{\"id\":1}");
		// mobGetIssue uploads the kept images to the server and answers the page with errno 0 and
		// one URL per image, matching the URL the server stored.
		JSONObject sent = answerTo("mobGetIssue", "{}");
		JSONArray kept = server.accounts.get(token).getJSONArray("issue_images");
		assertEquals(1, kept.length());
		assertArrayEquals(second, Base64.getDecoder().decode(kept.getJSONObject(0).getString("data")));
		assertEquals(0, sent.getInt("errno"));
		assertEquals(kept.getJSONObject(0).getString("url"), sent.getJSONArray("images").getString(0));
		assertEquals(1, sent.getJSONArray("images").length());

		// After mobGetError, a newly picked image is no longer sent: the next report carries zero
		// images.
		pick(RESULT_OK, first);
		page.mobAppSDKexecute("mobGetError", "{}");
		assertEquals(0, answerTo("mobGetIssue", "{}").getJSONArray("images").length());
		pick(RESULT_OK, first);
		// With an access token the server does not know, the report answers errno -1 and the
		// account still holds only the image from the first report.
		GameConfigManager.getInstance().setAccessToken("unknown");
		assertEquals(-1, answerTo("mobGetIssue", "{}").getInt("errno"));
		assertEquals(1, server.accounts.get(token).getJSONArray("issue_images").length());
	}
}
