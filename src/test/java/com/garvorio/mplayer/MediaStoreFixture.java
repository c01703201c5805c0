package com.garvorio.mplayer;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

import org.farng.mp3.AbstractMP3Tag;
import org.farng.mp3.MP3File;
import org.farng.mp3.id3.ID3v1;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registers the media store stand-in, adds song rows and writes the MP3 files they name. */
final class MediaStoreFixture {

	static void register() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/**
	 * A bare MPEG stream of 300 silent frames, room enough for jid3lib to write a tag; a given
	 * tag gets the title, artist and album (none when null) and is saved into the file.
	 */
	static File writeMp3(File file, AbstractMP3Tag tag, String title, String artist, String album)
			throws Exception {
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		FileOutputStream out = new FileOutputStream(file);
		for (int i = 0; i < 300; i++) {
			out.write(frame);
		}
		out.close();
		if (tag != null) {
			tag.setSongTitle(title);
			tag.setLeadArtist(artist);
			if (album != null) {
				tag.setAlbumTitle(album);
			}
			MP3File mp3 = new MP3File(file);
			if (tag instanceof ID3v1) {
				mp3.setID3v1Tag(tag);
			} else {
				mp3.setID3v2Tag(tag);
			}
			mp3.save();
		}
		return file;
	}

	static int addSong(String path, String title, String artist, String album, int track, int isMusic) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		values.put("track", track);
		values.put("is_music", isMusic);
		Uri row = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		return Integer.parseInt(row.getLastPathSegment());
	}

	/** The row's title, artist and album, joined by "|". */
	static String row(int id) {
		Cursor c = MediaUtils.getMediaSong(id);
		c.moveToFirst();
		String row = c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4);
		c.close();
		return row;
	}
}
