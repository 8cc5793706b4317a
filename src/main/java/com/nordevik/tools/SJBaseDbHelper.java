/*
 * Opens the SQLite file sjsdk.db in a caller-chosen directory and creates that directory first if
 * needed. It defines two tables, USER and Tourist, with identical columns: username, password,
 * login time and several text flags.
 */
package com.nordevik.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class SJBaseDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;

	private static final String CREATE_USER = "create table if not exists USER" +
			"(id integer primary key autoincrement, username text, password text," +
			"loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";

	private static final String CREATE_TOURIST = "create table if not exists Tourist" +
			"(id integer primary key autoincrement, username text, password text," +
			"loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";

	public SJBaseDbHelper(Context context, String dir) {
		// dbPath runs before the super constructor, so the directory exists before the database is
		// opened. The absolute path places the file there instead of in the app's default database
		// folder.
		super(context, dbPath(dir), null, DB_VERSION);
	}

	private static String dbPath(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String path = new File(file, "sjsdk.db").getAbsolutePath();
		Log.d("kxd", "sjsdk db path = " + path);
		return path;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER);
		db.execSQL(CREATE_TOURIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both statements use if not exists, so an upgrade keeps existing tables and rows and only
		// adds a table that is missing.
		db.execSQL(CREATE_USER);
		db.execSQL(CREATE_TOURIST);
	}
}
