/*
 * A single SQLite helper per process, built on the application context, stores each event as one
 * row of the events table. The role and area setters change both what later rows record and what
 * RequestHelper sends as headers, while the player id is static and shared.
 */
package com.caldaza.component;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps every tracked event, with the app key, player, role and area it happened under, in the
 * app's own database.
 */
public class EventClientManager extends SQLiteOpenHelper {

	public static final String TABLE = "events";
	private static EventClientManager instance;
	/**
	 * This is static, so it applies to every row saved after it is set.
	 */
	private static String userId;

	private String caldazaAppkey;
	private String caldazaRoleId;
	private String caldazaRoleName;
	private String caldazaAreaId;
	private String caldazaAreaName;

	private EventClientManager(Context context) {
		// This is version 1 of caldaza_events.db. The file is opened, and onCreate runs, only on
		// the first getWritableDatabase call.
		super(context.getApplicationContext(), "caldaza_events.db", null, 1);
	}

	public static synchronized EventClientManager getInstance(Context context) {
		if (instance == null) {
			instance = new EventClientManager(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT gives each row a rising id, and time holds milliseconds since the epoch.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, name TEXT,"
				+ " event_values TEXT, appkey TEXT, user_id TEXT, role_id TEXT, role_name TEXT, area_id TEXT,"
				+ " area_name TEXT, time INTEGER)");
	}

	/**
	 * This is empty, so raising the version number would keep the old table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public void setCaldazaAppkey(String appkey) {
		caldazaAppkey = appkey;
	}

	public String getCaldazaRoleId() {
		return caldazaRoleId;
	}

	public void setCaldazaRoleId(String roleId) {
		caldazaRoleId = roleId;
	}

	public String getCaldazaRoleName() {
		return caldazaRoleName;
	}

	public void setCaldazaRoleName(String roleName) {
		caldazaRoleName = roleName;
	}

	public String getCaldazaAreaId() {
		return caldazaAreaId;
	}

	public void setCaldazaAreaId(String areaId) {
		caldazaAreaId = areaId;
	}

	public String getCaldazaAreaName() {
		return caldazaAreaName;
	}

	public void setCaldazaAreaName(String areaName) {
		caldazaAreaName = areaName;
	}

	/**
	 * Each row copies the current app key, player, role and area, so values set later do not
	 * change rows already saved.
	 */
	public synchronized void saveEventClient(String type, String name, HashMap<String, Object> values) {
		ContentValues row = new ContentValues();
		row.put("type", type);
		row.put("name", name);
		// The map is stored as a JSON object string; for example, {"level": 3} is stored as
		// {"level":3}. A null map leaves the column null.
		row.put("event_values", values == null ? null : new JSONObject(values).toString());
		row.put("appkey", caldazaAppkey);
		row.put("user_id", userId);
		row.put("role_id", caldazaRoleId);
		row.put("role_name", caldazaRoleName);
		row.put("area_id", caldazaAreaId);
		row.put("area_name", caldazaAreaName);
		row.put("time", System.currentTimeMillis());
		getWritableDatabase().insert(TABLE, null, row);
	}
}
