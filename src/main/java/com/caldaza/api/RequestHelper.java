/*
 * Builds every platform request. getHeaders gathers device, app, locale and session values,
 * formBody encodes the parameters, and post sends both over HttpURLConnection and parses the reply
 * as JSON. Header values are read again for each request from GameConfigManager and
 * EventClientManager, so a new token, role or area set there appears on the next call. checked
 * turns any reply whose status is not true into an IOException, and the task classes rely on that
 * for their failure path.
 */
package com.caldaza.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.caldaza.CaldaZaSDK;
import com.caldaza.component.EventClientManager;
import com.caldaza.component.GameConfigManager;
import com.caldaza.utils.Constants;
import com.caldaza.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The platform's headers, and the requests that carry them. */
public class RequestHelper {

	public static Map<String, String> getHeaders(Context context) {
		// A linked map keeps the headers in the order they are put.
		Map<String, String> headers = new LinkedHashMap<String, String>();
		GameConfigManager config = GameConfigManager.getInstance();
		EventClientManager events = EventClientManager.getInstance(context);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			headers.put(Constants.CALDAZA_APP_VERSION, String.valueOf(info.versionName));
			headers.put(Constants.CALDAZA_APP_VERSION_CODE, String.valueOf(info.versionCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int orientation = context.getResources().getConfiguration().orientation;
		headers.put(Constants.CALDAZA_OS, "android " + Build.VERSION.RELEASE);
		headers.put(Constants.CALDAZA_DEVICE, Build.MANUFACTURER + " " + Build.MODEL);
		headers.put(Constants.CALDAZA_RESOLUTION, metrics.widthPixels + "x" + metrics.heightPixels);
		headers.put(Constants.CALDAZA_ORIENTATION,
				orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
		headers.put(Constants.CALDAZA_NETWORK, Utils.isOnline(context) ? "online" : "offline");
		headers.put(Constants.CALDAZA_LANGUAGE, Locale.getDefault().toString());
		headers.put(Constants.CALDAZA_SDK_VERSION, Constants.SDK_VERSION);
		// Session values are added only when they are not null, so there is no token header before
		// login. An empty string is still sent.
		putIfSet(headers, Constants.CALDAZA_APPKEY, config.getAppKey());
		putIfSet(headers, Constants.CALDAZA_TOKEN, config.getAccessToken());
		putIfSet(headers, Constants.CALDAZA_REFERRER, Utils.getReferrer(context));
		putIfSet(headers, Constants.CALDAZA_AREAID, events.getCaldazaAreaId());
		putIfSet(headers, Constants.CALDAZA_AREANAME, events.getCaldazaAreaName());
		putIfSet(headers, Constants.CALDAZA_ROLEID, events.getCaldazaRoleId());
		putIfSet(headers, Constants.CALDAZA_ROLENAME, events.getCaldazaRoleName());
		return headers;
	}

	private static void putIfSet(Map<String, String> headers, String name, String value) {
		if (value != null) {
			headers.put(name, value);
		}
	}

	/** The params as a form body: name=value pairs, URL-encoded, joined by '&'. */
	public static String formBody(Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Example: {"a b": "x&y", "c": null} gives "a+b=x%26y&c=". URLEncoder writes a
				// space as '+', and a null value becomes empty. An empty map gives "".
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}

	/** Posts the form to the address with the platform's headers and reads the JSON answer. */
	public static JSONObject post(String url, Map<String, String> params) throws IOException, JSONException {
		return post(url, formBody(params).getBytes("UTF-8"), "application/x-www-form-urlencoded");
	}

	public static JSONObject post(String url, byte[] body, String contentType) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting and reading each give up after 10 seconds with an IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Headers are read from the SDK's application context at send time, so CaldaZaSDK must
			// already hold that context.
			for (Map.Entry<String, String> header : getHeaders(CaldaZaSDK.getApplicationContext()).entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// For codes 400 and above the error body is read instead, so the platform's JSON
			// message still reaches checked. An error with no body parses an empty string, which
			// throws a JSONException.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new JSONObject(new String(readAll(in), "UTF-8"));
		} finally {
			// disconnect runs after success and after any exception.
			conn.disconnect();
		}
	}

	/** All the bytes the stream holds (none for a null stream); the stream is closed. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				all.write(buffer, 0, n);
			}
			in.close();
		}
		return all.toByteArray();
	}

	/** The answer itself when its status is true; otherwise an IOException with its message. */
	static JSONObject checked(JSONObject answer) throws IOException {
		// A missing status counts as false, and a missing message gives "request failed".
		if (!answer.optBoolean("status")) {
			throw new IOException(answer.optString("message", "request failed"));
		}
		return answer;
	}
}
