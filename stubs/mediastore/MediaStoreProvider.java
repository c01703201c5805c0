// Stand-in for the Android media store (authority "media"), which Robolectric does not provide:
// the audio rows that the app reads and writes, in an in-memory SQLite table. Runs and tests
// register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " artist TEXT, album TEXT, track INTEGER, is_music INTEGER NOT NULL DEFAULT 1)");
		return true;
	}

	/** content://media/external/audio/media/ID names one row: its id joins the selection. */
	private static String rowSelection(Uri uri, String selection) {
		return uri.getPathSegments().size() > 3 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	private static String[] rowArgs(Uri uri, String[] args) {
		return uri.getPathSegments().size() > 3
				? DatabaseUtils.appendSelectionArgs(args, new String[] { uri.getLastPathSegment() }) : args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return mDb.query("audio", projection, rowSelection(uri, selection), rowArgs(uri, args), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert("audio", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return mDb.update("audio", values, rowSelection(uri, selection), rowArgs(uri, args));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException("delete");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
