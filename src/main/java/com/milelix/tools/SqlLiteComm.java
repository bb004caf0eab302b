/*
 * Keeps API calls in a SQLite table until they are sent. Rows are added as the game reports them,
 * read back in id order as string maps, and deleted one at a time once the server accepts them.
 * All access goes through one helper made on first use, so Funmilyframework._context must be set
 * before the first call.
 */
package com.milelix.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milelix.main.Funmilyframework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local queue of API calls waiting to be sent to the Milelix server (MilelixService).
 */
public class SqlLiteComm extends SQLiteOpenHelper {
	/**
	 * The order matters: apiselectdata stores cursor column i under COLUMNS[i], and the query
	 * selects exactly these names.
	 */
	private static final String[] COLUMNS = { "id", "sid", "uid", "value", "type", "time" };
	private static SqlLiteComm instance;

	private SqlLiteComm(Context context) {
		// Version 1, and onUpgrade does nothing, so raising the version would leave the existing
		// table unchanged.
		super(context, "milelix_api.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses a deleted id, so sorting by id gives insertion order.
		db.execSQL("CREATE TABLE api (id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, uid TEXT, value TEXT, type TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Synchronized so that the sender thread and other callers cannot create two helpers. The
	 * application context ties no activity to the helper.
	 */
	private static synchronized SQLiteDatabase db() {
		if (instance == null) {
			instance = new SqlLiteComm(Funmilyframework._context.getApplicationContext());
		}
		return instance.getWritableDatabase();
	}

	public static void apiinsertdata(String sid, String uid, String value, String type, String time) {
		ContentValues row = new ContentValues();
		row.put("sid", sid);
		row.put("uid", uid);
		row.put("value", value);
		row.put("type", type);
		row.put("time", time);
		db().insert("api", null, row);
	}

	/**
	 * The queued rows, oldest first, each with its column names as keys.
	 */
	public static List<Map<String, String>> apiselectdata() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor cursor = db().query("api", COLUMNS, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < COLUMNS.length; i++) {
				row.put(COLUMNS[i], cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	public static void apideletedata(String id) {
		// The id is the row map's "id" text. Passing it as a bound argument keeps it out of the
		// SQL string.
		db().delete("api", "id = ?", new String[] { id });
	}
}
