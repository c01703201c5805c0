package com.garvorio.mplayer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Lists rows of the media store's audio table, one title a row. Type 3 is songs, the only type
 * asked for; expandable lists are not built here.
 */
public class MediaAdapter extends CursorAdapter {

	private String[] mLimiter;

	public MediaAdapter(Context context, int type, boolean expandable, boolean requery) {
		super(context, null, requery);
		changeCursor(query());
	}

	protected String getDefaultSelection() {
		return null;
	}

	protected String getSortOrder() {
		return MediaStore.Audio.Media.TITLE;
	}

	protected String[] getLimiter() {
		return mLimiter;
	}

	/**
	 * One value limits the rows to that artist, two to that artist's album. The query runs again.
	 */
	public void setLimiter(String[] limiter) {
		mLimiter = limiter;
		changeCursor(query());
	}

	private Cursor query() {
		String selection = getDefaultSelection();
		String[] args = null;
		if (mLimiter != null && (mLimiter.length == 1 || mLimiter.length == 2)) {
			args = mLimiter;
			String where = mLimiter.length == 1 ? "artist = ?" : "artist = ? AND album = ?";
			selection = selection == null ? where : selection + " AND " + where;
		}
		return mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE },
				selection, args, getSortOrder());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
	}
}
