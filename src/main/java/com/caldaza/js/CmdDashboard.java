/*
 * Runs the commands that dashboard pages send, one method per command, each taking the page's JSON
 * as a string. Most commands turn params into an Intent for another app, a Facebook call, or a
 * dialog. Image commands keep picked images in one shared instance until mobGetIssue uploads them.
 * Answers reach a page through tell, on the UI thread. mobSelectImage must come before
 * handleResult, which answers the page that asked.
 */
package com.caldaza.js;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.caldaza.CaldaZaSDK;
import com.caldaza.R;
import com.caldaza.api.RequestHelper;
import com.caldaza.component.FacebookManager;
import com.caldaza.gui.CaldaZaSocialDialogFragment;
import com.caldaza.gui.CaldaZaWebFragment;
import com.caldaza.model.MUrl;
import com.caldaza.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dashboard page's commands. Params are the page's JSON: "url" an address, "email",
 * "subject", "phone", "message" a text to send, "text" to copy, "title", "image" an image's
 * address, "id" a picked image. Answers go to the page as mobAppSDKcallback(command, data).
 */
public class CmdDashboard {
	private static final String TAG = CmdDashboard.class.getSimpleName();
	/**
	 * The single instance. The image map and the picking page live here, so they last across
	 * pages.
	 */
	private static CmdDashboard instance;

	/** The issue report's images, by id, in the order picked. */
	private final Map<Integer, Image> images = new LinkedHashMap<Integer, Image>();
	/**
	 * Ids start at 1 and are never reused, even after images are dropped.
	 */
	private int lastImageId;
	/** The page that asked for the image being picked. */
	private CaldaZaWebFragment pickingFragment;

	private static class Image {
		final byte[] data;
		final String type;

		Image(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	public static CmdDashboard getInstance() {
		if (instance == null) {
			instance = new CmdDashboard();
		}
		return instance;
	}

	private static JSONObject params(String data) {
		try {
			return new JSONObject(data);
		} catch (Exception e) {
			Log.e(TAG, "invalid params: " + data);
			// Bad JSON gives an empty object, so each opt call returns its default.
			return new JSONObject();
		}
	}

	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			// If no app handles the intent, the failure is logged rather than thrown.
			Log.e(TAG, "cannot start " + intent, e);
		}
	}

	/** Opens the params' "url" for viewing. */
	private static void view(Activity activity, String data) {
		// Four commands share this; each opens the address with whatever app handles ACTION_VIEW
		// for it.
		start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(params(data).optString("url"))));
	}

	/** Hands the page the answer to its command. */
	private static void tell(final CaldaZaWebFragment webFragment, String command, Object data) {
		final Activity activity = webFragment == null ? null : webFragment.getActivity();
		// The page is gone or was never given, so the answer is dropped.
		if (activity == null) {
			Log.w(TAG, "no page for " + command);
			return;
		}
		// The command is quoted as a JS string. data is inserted as is, so it must already be JSON
		// text, such as a JSONObject's toString.
		final String script = "javascript:mobAppSDKcallback(" + JSONObject.quote(command) + "," + data + ")";
		// Callers may be on a worker thread, as mobGetIssue is, and WebView calls must run on the
		// UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webFragment.getWebView().loadUrl(script);
			}
		});
	}

	public void mobOpenFBFanpage(Activity activity, String data) {
		view(activity, data);
	}

	public void mobOpenFBGroup(Activity activity, String data) {
		view(activity, data);
	}

	public void mobOpenContact(Activity activity, String data) {
		view(activity, data);
	}

	public void mobOpenBrowser(Activity activity, String data) {
		view(activity, data);
	}

	public void mobOpenModal(final Activity activity, String data) {
		final String url = params(data).optString("url");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This may be called off the UI thread, so the dialog is shown from a posted
				// runnable.
				new CaldaZaSocialDialogFragment(new MUrl(url, false)).show(activity.getFragmentManager(), "modal");
			}
		});
	}

	public void mobSendEmail(Activity activity, String data) {
		JSONObject params = params(data);
		String email = params.optString("email");
		// The address goes both in the mailto URI and in EXTRA_EMAIL, so mail apps that read
		// either one get it.
		start(activity, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
				.putExtra(Intent.EXTRA_EMAIL, new String[] { email })
				.putExtra(Intent.EXTRA_SUBJECT, params.optString("subject"))
				.putExtra(Intent.EXTRA_TEXT, params.optString("message")));
	}

	public void mobSendSMS(Activity activity, String data) {
		JSONObject params = params(data);
		start(activity, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", params.optString("phone"), null))
				.putExtra("sms_body", params.optString("message")));
	}

	public void mobMakePhoneCall(Activity activity, String data) {
		// ACTION_DIAL only fills in the dialer; the player still places the call.
		start(activity, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", params(data).optString("phone"), null)));
	}

	public void mobCopyToClipboard(final Activity activity, String data) {
		final String text = params(data).optString("text");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
				Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Closes the dashboard, then sends "mobOpenOfferWall" once the game's screen is back in front. */
	public void mobOpenOfferWall(final Activity activity, final String data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The 500 ms wait after close lets the game's screen come back before the
				// broadcast goes out.
				CaldaZaSDK.getInstance().close();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Constants.INTENT_FILTER);
						intent.putExtra("category", "mobOpenOfferWall");
						intent.putExtra("data", data);
						// A local broadcast stays inside this app. The receiver gets data
						// unchanged under "data".
						LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
					}
				}, 500);
			}
		});
	}

	/** Facebook's answers to the page's commands are logged; the page is not told. */
	private static class FacebookLog implements FacebookManager.ShareCallback, FacebookManager.InviteCallback {
		private final String command;

		FacebookLog(String command) {
			this.command = command;
		}

		@Override
		public void onSuccess(String postId) {
			Log.i(TAG, command + ": shared " + postId);
		}

		@Override
		public void onSuccess(Bundle values) {
			Log.i(TAG, command + ": sent " + values);
		}

		@Override
		public void onError(Throwable t) {
			Log.e(TAG, command + ": failed", t);
		}

		@Override
		public void onCancel() {
			Log.i(TAG, command + ": cancelled");
		}
	}

	public void mobAppShare(Activity activity, String data) {
		JSONObject params = params(data);
		FacebookManager.ShareContent content = new FacebookManager.ShareContent();
		content.setContentUrl(params.optString("url"));
		content.setContentTitle(params.optString("title"));
		content.setContentDescription(params.optString("message"));
		content.setImageUrl(params.optString("image"));
		FacebookManager.getInstance().shareLink(activity, content, new FacebookLog("mobActionShareFB"));
	}

	public void mobAppInvite(Activity activity, String data) {
		JSONObject params = params(data);
		FacebookManager.InviteContent content = new FacebookManager.InviteContent();
		content.setApplinkUrl(params.optString("url"));
		content.setPreviewImageUrl(params.optString("image"));
		FacebookManager.getInstance().invite(activity, content, new FacebookLog("mobAppInvite"));
	}

	public void mobChooseFriend(Activity activity, String data) {
		JSONObject params = params(data);
		FacebookManager.getInstance().sendGameRequest(activity, params.optString("title"), params.optString("message"),
				new FacebookLog("mobChooseFriend"));
	}

	/** Lets the player pick an image; handleResult keeps it and tells this page. */
	public void mobSelectImage(Activity activity, CaldaZaWebFragment webFragment, String params) {
		// Kept until the next pick, so the image's answer goes to whichever page asked last.
		pickingFragment = webFragment;
		try {
			activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
					Constants.REQUEST_CODE_PICKER);
		} catch (Exception e) {
			Log.e(TAG, "no image picker", e);
		}
	}

	/** Keeps the picked image and hands the page its id and the image as a data address. */
	public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != Constants.REQUEST_CODE_PICKER || resultCode != Activity.RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		try {
			// The whole image is read into memory, because it is kept, sent back as base64, and
			// uploaded later.
			byte[] bytes = RequestHelper.readAll(activity.getContentResolver().openInputStream(data.getData()));
			String type = activity.getContentResolver().getType(data.getData());
			// With no known type, the data address and the upload both say image/jpeg.
			Image image = new Image(bytes, type != null ? type : "image/jpeg");
			int id;
			// The id and the map change together under the instance lock, which the upload and
			// delete methods also take.
			synchronized (this) {
				id = ++lastImageId;
				images.put(id, image);
			}
			// The answer looks like {"id":3,"image":"data:image/png;base64,..."}, so the page can
			// show the picture and later delete it by id.
			tell(pickingFragment, "loadImageUpload", new JSONObject().put("id", id).put("image",
					"data:" + image.type + ";base64," + Base64.encodeToString(image.data, Base64.NO_WRAP)));
		} catch (Exception e) {
			Log.e(TAG, "cannot read the picked image", e);
		}
	}

	/**
	 * Uploads the kept images, one request each, and hands the page errno 0 and their addresses
	 * (then drops them), or errno -1.
	 */
	public void mobGetIssue(Activity activity, final CaldaZaWebFragment webFragment, String params) {
		// Snapshots the ids and images under the lock. Images picked during the upload are neither
		// sent nor dropped by it.
		final List<Integer> ids;
		final List<Image> upload;
		synchronized (this) {
			ids = new ArrayList<Integer>(images.keySet());
			upload = new ArrayList<Image>(images.values());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray urls = new JSONArray();
				int errno = 0;
				try {
					for (Image image : upload) {
						JSONObject answer = RequestHelper.post(Constants.URL_UPLOAD_ISSUE_IMAGE, image.data, image.type);
						// One failed image stops the loop and no image is dropped. The page gets
						// errno -1 with the addresses of the images sent so far.
						if (!answer.optBoolean("status")) {
							throw new IOException(answer.optString("message"));
						}
						urls.put(answer.getString("url"));
					}
					synchronized (CmdDashboard.this) {
						// Only the uploaded ids are dropped, and only after every upload
						// succeeded.
						images.keySet().removeAll(ids);
					}
				} catch (Exception e) {
					Log.e(TAG, "issue images not uploaded", e);
					errno = -1;
				}
				// With no kept images the loop does nothing, and the page gets
				// {"errno":0,"images":[]}.
				tell(webFragment, "mobGetIssue", "{\"errno\":" + errno + ",\"images\":" + urls + "}");
			}
		}).start();
	}

	/** Drops the image whose "id" the page gives. */
	public synchronized void deleteImageData(Activity activity, CaldaZaWebFragment webFragment, String params) {
		// A missing or bad id gives 0, which no image has, so nothing is dropped.
		images.remove(params(params).optInt("id"));
	}

	public synchronized void clearImageData(Activity activity) {
		// Discards the picked images without uploading them; lastImageId keeps counting.
		images.clear();
	}
}
