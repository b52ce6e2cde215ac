/*
 * Exposes one SQLite table of accounts (user, password, last login time) through Android's
 * content-provider interface. A static UriMatcher sorts each incoming URI into either the whole
 * collection or one row addressed by numeric id. query, getType, delete and update branch on that
 * result, and insert accepts only the collection; an unmatched URI ends in
 * IllegalArgumentException. The private helper creates the table on first use and rebuilds it when
 * the version rises. Writes notify observers of the given URI so they can requery.
 */
package com.dalmeza.guanker.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

public class AccountProvider extends ContentProvider {
	public static final String TAG = "AccountProvider";

	private static final int OP_COLLECTION = 1;
	private static final int OP_SINGLE = 2;

	// metadata
	public static final String AUTHORITY = "com.vicmiro.vcam.providers.AccountProvider";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vcam.account";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vcam.account";

	// path
	public static final String SCHEME = "content://";
	public static final String PATH_ACCOUNTS = "accounts";
	public static final String PATH_ACCOUNTS_ID = "accounts/#";

	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH_ACCOUNTS);
	public static final Uri CONTENT_ITEM_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH_ACCOUNTS_ID);

	// columns metadata
	public static class AccountColumn implements BaseColumns {
		public static final String COLUMN_NAME_USER = "user";
		public static final String COLUMN_NAME_PASSWORD = "paw";
		public static final String COLUMN_NAME_LAST_LOGIN_TIME = "last_login";
	}

	// default project
	public static final String[] DEFAULT_PROJECT = new String[] { AccountColumn._ID, AccountColumn.COLUMN_NAME_USER,
			AccountColumn.COLUMN_NAME_PASSWORD, AccountColumn.COLUMN_NAME_LAST_LOGIN_TIME };

	/**
	 * Used only when the caller passes a null sortOrder, so the most recent logins come first.
	 */
	public static final String DEFAULT_SORT_ORDER = AccountColumn.COLUMN_NAME_LAST_LOGIN_TIME + " DESC";

	// database & table
	public static final String DATABASE_NAME = "account.db";
	public static final String TABLE_ACCOUNT = PATH_ACCOUNTS;
	public static final int DATABASE_VERSION = 1;

	/**
	 * Built once in the static block: the "#" wildcard matches one numeric segment, so
	 * "accounts/12" maps to OP_SINGLE while "accounts/abc" gets NO_MATCH.
	 */
	private static UriMatcher mUriMatcher = null;
	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, PATH_ACCOUNTS, OP_COLLECTION);
		mUriMatcher.addURI(AUTHORITY, PATH_ACCOUNTS_ID, OP_SINGLE);
	}

	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; the database is created or opened on the
		// first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_ACCOUNT);
		String orderBy;

		switch (mUriMatcher.match(uri)) {
		// No break: a single-row URI adds an id restriction and then falls through to share the
		// ordering and query steps. For "accounts/7", getPathSegments() is ["accounts", "7"], so
		// get(1) gives "7" and "_id=7" is combined with the caller's selection.
		case OP_SINGLE:
			qb.appendWhere(AccountColumn._ID + "=" + uri.getPathSegments().get(1));
		case OP_COLLECTION:
			if (sortOrder == null) {
				orderBy = DEFAULT_SORT_ORDER;
			} else {
				orderBy = sortOrder;
			}

			SQLiteDatabase readableDB = dbHelper.getReadableDatabase();

			// groupBy and having are null, so rows come back ungrouped.
			return qb.query(readableDB, projection, selection, selectionArgs, null, null, orderBy);
		case UriMatcher.NO_MATCH:
		default:
			break;
		}

		throw new IllegalArgumentException("Unknow uri:" + uri);
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case OP_COLLECTION:
			return CONTENT_TYPE;
		case OP_SINGLE:
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknow uri:" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Row ids come from the database, so inserting onto a single-row URI is refused.
		if (mUriMatcher.match(uri) != OP_COLLECTION) {
			throw new IllegalArgumentException("Unknow uri : " + uri);
		}
		Uri rowUri = null;
		SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
		long rowId;
		// SQLiteDatabase.insert returns -1 on failure, leaving rowUri null with no notification; a
		// new rowId of 5 yields CONTENT_URI with "/5" appended.
		if ((rowId = writableDB.insert(TABLE_ACCOUNT, null, values)) > 0) {
			rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase writableDB = dbHelper.getWritableDatabase();

		switch (mUriMatcher.match(uri)) {
		case OP_SINGLE:
			// For a single row the caller's selection and arguments are ignored and only the id in
			// the path restricts the delete; observers are notified even when nothing was deleted.
			int deleted = writableDB.delete(TABLE_ACCOUNT, AccountColumn._ID + "=" + uri.getPathSegments().get(1), null);
			getContext().getContentResolver().notifyChange(uri, null);
			return deleted;
		case OP_COLLECTION:
			// A null selection deletes every row in the table.
			int count = writableDB.delete(TABLE_ACCOUNT, selection, selectionArgs);
			// notify change
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		case UriMatcher.NO_MATCH:
		default:
			break;
		}

		throw new IllegalArgumentException("Unknow uri:" + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase writableDB = dbHelper.getWritableDatabase();

		switch (mUriMatcher.match(uri)) {
		case OP_SINGLE:
			// As with delete, only the path id restricts a single-row update, and notification
			// happens whatever the count.
			int updated = writableDB.update(TABLE_ACCOUNT, values, AccountColumn._ID + "=" + uri.getPathSegments().get(1), null);
			getContext().getContentResolver().notifyChange(uri, null);
			return updated;
		case OP_COLLECTION:
			int count = writableDB.update(TABLE_ACCOUNT, values, selection, selectionArgs);
			// notify change
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		case UriMatcher.NO_MATCH:
		default:
			break;
		}

		throw new IllegalArgumentException("Unknow uri:" + uri);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Declaring _ID as INTEGER PRIMARY KEY makes it the rowid, so the id returned by
			// insert is the row's _ID.
			db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " (" + AccountColumn._ID + " INTEGER PRIMARY KEY,"
					+ AccountColumn.COLUMN_NAME_USER + " TEXT," + AccountColumn.COLUMN_NAME_PASSWORD + " TEXT,"
					+ AccountColumn.COLUMN_NAME_LAST_LOGIN_TIME + " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// DROP TABLE
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
			// CREATE
			onCreate(db);
		}
	}
}
