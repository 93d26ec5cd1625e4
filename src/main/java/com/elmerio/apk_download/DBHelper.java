package com.elmerio.apk_download;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Keeps how far each file's download has come, so that a paused download goes on from there. */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context.getApplicationContext(), "apk_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE download (name TEXT PRIMARY KEY, finished INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The bytes of the named file already downloaded, 0 when none are kept. */
	public long getFinished(String name) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT finished FROM download WHERE name = ?", new String[] { name });
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** Whether the named file's download has begun and not finished. */
	public boolean isKept(String name) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "download", "name = ?", new String[] { name }) > 0;
	}

	public void saveFinished(String name, long finished) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO download (name, finished) VALUES (?, ?)", new Object[] { name, finished });
	}

	public void delete(String name) {
		getWritableDatabase().execSQL("DELETE FROM download WHERE name = ?", new Object[] { name });
	}

	/**
	 * The running game's package name. DownloadService.DOWNLOAD_PATH is built from it when that
	 * class loads, before any context reaches this package, so it is read from the process's
	 * application.
	 */
	public static String getPackageName() {
		return getApplication().getPackageName();
	}

	static Context getApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
