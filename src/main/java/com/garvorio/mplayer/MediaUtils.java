package com.garvorio.mplayer;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaUtils {

	/**
	 * Columns in this order: _id, path, title, artist, album. Returns null when the media store
	 * has no row with that id.
	 */
	public static Cursor getMediaSong(int id) {
		Cursor c = ContextApplication.getContext().getContentResolver().query(
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM },
				null, null, null);
		if (c != null && c.getCount() == 0) {
			c.close();
			return null;
		}
		return c;
	}
}
