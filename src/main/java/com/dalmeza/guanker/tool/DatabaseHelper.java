/*
 * Opens the alarm message database named by the caller and creates its single table of eight TEXT
 * columns on first use.
 */
package com.dalmeza.guanker.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The alarm message database: one table, named tableName, of TEXT columns. */
public class DatabaseHelper extends SQLiteOpenHelper {
	private String tableName;

	public DatabaseHelper(Context context, String dbName, int version, String tableName) {
		super(context, dbName, null, version);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table name is double-quoted so that a name which is not a plain SQL identifier can
		// still be used.
		db.execSQL("CREATE TABLE \"" + tableName + "\" (message_deviceid TEXT, message_vcuid TEXT,"
				+ " message_alarmtype TEXT, message_alarmtime TEXT, message_action TEXT,"
				+ " message_alarmid TEXT, message_addition TEXT, var_zt TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored message and rebuilds the table empty.
		db.execSQL("DROP TABLE IF EXISTS \"" + tableName + "\"");
		onCreate(db);
	}
}
