/*
 * Lazily created single SQLiteOpenHelper for speelschema.db that leaves table creation and upgrade
 * to MainModel's static methods. onUpgrade runs when DATABASE_VERSION exceeds the stored version.
 */
package com.ai.speelschemaCore.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper for the whole app. The context is kept as given and used only when a database is
 * opened, since activities ask for it before they have a base context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "speelschema.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper helper = null;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Only the first caller's context is kept; later calls get the same helper whatever context
	 * they pass.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		if (helper == null)
			helper = new DatabaseHelper(context);
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MainModel.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MainModel.onUpgrade(db);
	}

}
