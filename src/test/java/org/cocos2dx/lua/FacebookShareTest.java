/*
 * Drives the game's Facebook link share, screenshot share and invite through the scripts' request
 * entry, then checks the intent handed to Facebook's screen and the errno that comes back to the
 * scripts. Each test starts the game and sends a request with request(). facebookScreen() then
 * takes the started screen and checks its request code and target. answer() replies to that screen
 * and runs the main looper so the result reaches the scripts before it is read.
 */
package org.cocos2dx.lua;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class FacebookShareTest extends GameTestBase {

	/** Facebook's screen as the game's screen started it, under the request code. */
	private Intent facebookScreen(int requestCode) {
		// Takes the next screen started for a result off the activity's queue, so each call
		// consumes one started screen.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// The share must target Facebook's own activity, not just any screen started under the
		// expected code.
		assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	/** Facebook's screen answers; the scripts' errno under the code. */
	private int answer(Intent screen, int resultCode, Intent data, int sdkCmd) throws Exception {
		// The result is delivered as Android would, then the main looper is drained so the posted
		// callback has written the scripts' result before resultFor() reads it.
		shadowOf(activity).receiveResult(screen, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
		// Results are nested twice under "data"; errno sits in the inner object.
		return resultFor(sdkCmd).getJSONObject("data").getJSONObject("data").getInt("errno");
	}

	@Test
	public void linkShareReachesFacebookAndItsAnswerTheScripts() throws Exception {
		startGame();
		// One link share reused three times; its fields must reappear on the screen under
		// Facebook's own extra names (contentUrl as link, content as description, imageUrl as
		// picture).
		String link = "{\"contentUrl\":\"https://game.example/s\",\"title\":\"Join\",\"content\":\"Come\",\"imageUrl\":\"https://img.example/s.png\"}";
		Intent[] answers = { new Intent().putExtra(FacebookActivity.EXTRA_POST_ID, "p1"),
				new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "offline"), null };
		// Paired with answers by index: i 0 posts (post id, OK), i 1 fails (error extra, OK), i 2
		// is cancelled with no data.
		int[] codes = { RESULT_OK, RESULT_OK, RESULT_CANCELED };
		for (int i = 0; i < 3; i++) {
			request("{\"sdkCmd\":7,\"data\":{\"shareType\":1,\"data\":" + link + "}}");
			Intent screen = facebookScreen(64207);
			assertEquals("https://game.example/s", screen.getStringExtra("link"));
			assertEquals("Join", screen.getStringExtra("title"));
			assertEquals("Come", screen.getStringExtra("description"));
			assertEquals("https://img.example/s.png", screen.getStringExtra("picture"));
			// The errno expected is -i: 0 for the post id, -1 for the error, -2 for the cancel.
			assertEquals(-i, answer(screen, codes[i], answers[i], 7));
		}
		// A share with no data object is refused at once with errno -1.
		request("{\"sdkCmd\":7,\"data\":{\"shareType\":1}}");
		assertEquals(-1, resultFor(7).getJSONObject("data").getJSONObject("data").getInt("errno"));
		// The refused share starts no Facebook screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void screenshotIsSharedAsAPhoto() throws Exception {
		// External storage is reported as mounted before the game starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startGame();
		String share = "{\"sdkCmd\":7,\"data\":{\"shareType\":2,\"data\":{}}}";
		request(share);
		// With no screenshot file yet, the photo share fails with errno -1.
		assertEquals(-1, resultFor(7).getJSONObject("data").getJSONObject("data").getInt("errno"));
		// A 40 by 30 PNG written under the files directory as screenshot.png becomes the
		// screenshot the next share sends.
		try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "screenshot.png"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		request(share);
		Intent screen = facebookScreen(64207);
		// The screenshot travels decoded as a Bitmap in the "photos" list; its 40 by 30 size shows
		// it is the file just written.
		Bitmap photo = (Bitmap) screen.getParcelableArrayListExtra("photos").get(0);
		assertEquals(40, photo.getWidth());
		assertEquals(30, photo.getHeight());
		assertEquals(0, answer(screen, RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_POST_ID, "p2"), 7));
	}

	@Test
	public void inviteReachesFacebookAndItsAnswerTheScriptsUnderCode11() throws Exception {
		startGame();
		// The invite uses sdkCmd 13, but its answer is looked up under code 11 below, and it opens
		// the screen under a different request code from sharing.
		request("{\"sdkCmd\":13,\"data\":{\"linkUrl\":\"https://app.example/l\",\"imageUrl\":\"https://img.example/p.png\"}}");
		Intent screen = facebookScreen(64213);
		assertEquals("https://app.example/l", screen.getStringExtra("app_link_url"));
		assertEquals("https://img.example/p.png", screen.getStringExtra("preview_image_url"));
		// didComplete true with RESULT_OK reads back as errno 0.
		assertEquals(0, answer(screen, RESULT_OK, new Intent().putExtra("didComplete", true), 11));
	}
}
