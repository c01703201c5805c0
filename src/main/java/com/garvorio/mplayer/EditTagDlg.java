/*
 * Offers the same title, artist and album edit as EditTag, but as an AlertDialog built for any
 * Context. getInstance reads the media store row and falls back to the file's tags for an empty or
 * unknown artist or album. It returns null when the row or file is missing. Save reads the three
 * fields at click time and calls saveTagInfo directly in the click callback. That method updates
 * whichever ID3v1, ID3v2 or Lyrics3 tags exist. The media store row is updated only when the file
 * was saved.
 */
package com.garvorio.mplayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.farng.mp3.MP3File;
import org.farng.mp3.id3.FrameBodyTALB;
import org.farng.mp3.id3.FrameBodyTIT2;
import org.farng.mp3.id3.FrameBodyTPE1;
import org.farng.mp3.id3.ID3v2_4;
import org.farng.mp3.id3.ID3v2_4Frame;

public class EditTagDlg{

	/**
	 * Callers must check for null before showing the result.
	 */
	public static AlertDialog getInstance(final Context context, final int nItemID){
			Cursor c = MediaUtils.getMediaSong(nItemID);
			Log.e("MusicPlayer :tag ","id " + nItemID);
			String filePath;
			String title;
			String artist;
			String album;
			try{
				if (c == null){
					Log.e("MusicPlayer :tag ", "get null");		
					return null;
				}
				// Only the first row is used, and its columns 1 to 4 are read as path, title,
				// artist and album, as in EditTag.
				c.moveToFirst();
				Log.i("MusicPlayer :tag ", "MediaStore: " + c.getString(1));		
				filePath = c.getString(1);
				title = c.getString(2);
				artist = c.getString(3);
				album = c.getString(4);
				Uri fileUri = ContentUris.withAppendedId(
	                     MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, nItemID);
				Log.i("MusicPlayer :tag ", "uri: " + fileUri + " path: " + fileUri.getPath());		
			}finally{
				if (c != null){
					c.close();
				}
			}
			// Final because the Save listener captures it; the file's existence is checked only
			// here, not again at click time.
			final File f = new File(filePath);
			if (f.exists() && f.isFile()){
				// Fall back to the file's own tags when the media store has no value
				if (artist == null || artist.equals("") || artist.equals("Unknown Artist")) {
			        String fileArtist = getArtist(f);
					if (fileArtist != null){
						artist = fileArtist;
					}
				}
				if (album == null || album.equals("") || album.equals("Unknown Album")) {
			        String fileAlbum = getAlbum(f);
					if (fileAlbum != null){
						album = fileAlbum;
					}
				}
				LayoutInflater factory = LayoutInflater.from(context);
				// Inflated without a parent because setView on the builder attaches it to the
				// dialog.
				final View entryView = factory.inflate(R.layout.edittag_dlg, null);
				final TextView titleText = (TextView)entryView.findViewById(R.id.Title);
				final TextView artistText = (TextView)entryView.findViewById(R.id.Artist);
				final TextView albumText = (TextView)entryView.findViewById(R.id.Album);
				titleText.setText(title);
				artistText.setText(artist);
				albumText.setText(album);
				return new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("Edit MP3 Tag")
						.setView(entryView)
						.setPositiveButton("Save", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Values are read when Save is pressed, so the dialog's current
								// text is what gets saved.
								String title = titleText.getText().toString();
								if (title == null){
									title = "";
								}
								String artist = artistText.getText().toString();
								if (artist == null){
									artist = "";
								}
								String album = albumText.getText().toString();
								if (album == null){
									album = "";
								}
								// The media store is changed only after the file was saved; on
								// failure only the toast appears.
								if (saveTagInfo(f, title, artist, album)){
									updateDBInfo(context, nItemID, title, artist, album);
								}else{
									Toast.makeText(context, "Tag not saved", Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							// Left empty because the dialog dismisses itself on either button.
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create();
			}else{
				Log.i("MusicPlayer :tag ", "no exisits ");		
				return null;
			}
	}
	
	
	/**
	 * Same order and null rule as EditTag.getArtist: ID3v2, then ID3v1, then Lyrics3, and null on
	 * no tag or any exception.
	 */
	private static String getArtist(File f){
		String retval = null;
		try{
			MP3File mp3file = new MP3File(f);
			if (mp3file.hasID3v2Tag()) {
				retval = mp3file.getID3v2Tag().getLeadArtist();
	        }
	        else if (mp3file.hasID3v1Tag()) {
	        	retval = mp3file.getID3v1Tag().getArtist();
	        }
	        else if (mp3file.hasLyrics3Tag()) {
	        	retval = mp3file.getLyrics3Tag().getLeadArtist();
	        }
		}catch(Exception ex){
			retval = null;
		}
		return retval;
	}
	
	/**
	 * Same as EditTag.getAlbum, including the ID3v1 fallback from getAlbumTitle to getAlbum.
	 */
	private static String getAlbum(File f){
		String retval = null;
		try{
			MP3File mp3file = new MP3File(f);
			if (mp3file.hasID3v2Tag()) {
				retval = mp3file.getID3v2Tag().getAlbumTitle();
	        }
	        else if (mp3file.hasID3v1Tag()) {
	        	retval = mp3file.getID3v1Tag().getAlbumTitle();
	        	if (retval == null || retval.equals("")){
	        		retval = mp3file.getID3v1Tag().getAlbum();
	        	}
	        }
	        else if (mp3file.hasLyrics3Tag()) {
	        	retval = mp3file.getLyrics3Tag().getAlbumTitle();
	        }
		}catch(Exception ex){
			retval = null;
		}
		return retval;
	}
	
	/**
	 * ID3v1 and ID3v2 tags are both updated, so getArtist and getAlbum, which prefer ID3v2, read
	 * the new values back; Lyrics3 only without ID3v1 or ID3v2, and a new tag only without any.
	 * Returns false when the file could not be saved.
	 */
	private static boolean saveTagInfo(File f, String title, String artist, String album){
		try{
			MP3File mp3file = new MP3File(f);
			// These ID3v1 fields are only set in memory here; the save in whichever branch below
			// runs writes them.
			if (mp3file.hasID3v1Tag()) {
				if (!title.equals("")){
					mp3file.getID3v1Tag().setTitle(title);
				}
				if (!artist.equals("")){
					mp3file.getID3v1Tag().setArtist(artist);
				}
				if (!album.equals("")){
					mp3file.getID3v1Tag().setAlbum(album);
				}
	        }
			if (mp3file.hasID3v2Tag()) {
				// A missing frame is added first in the tag's own version; the setters then fill it.
				// One save writes this tag and the ID3v1 tag set above.
				if (!title.equals("")){
					EditTag.frameOf(mp3file.getID3v2Tag(), new FrameBodyTIT2((byte) 0, title));
					mp3file.getID3v2Tag().setSongTitle(title);
				}
				if (!artist.equals("")){
					EditTag.frameOf(mp3file.getID3v2Tag(), new FrameBodyTPE1((byte) 0, artist));
					mp3file.getID3v2Tag().setLeadArtist(artist);
				}
				if (!album.equals("")){
					EditTag.frameOf(mp3file.getID3v2Tag(), new FrameBodyTALB((byte) 0, album));
					mp3file.getID3v2Tag().setAlbumTitle(album);
				}
				mp3file.save();
	        }else if (mp3file.hasID3v1Tag()) {
				mp3file.save();
	        }else if (mp3file.hasLyrics3Tag()) {
				if (!title.equals("")){
					mp3file.getLyrics3Tag().setSongTitle(title);
				}
				if (!artist.equals("")){
					mp3file.getLyrics3Tag().setLeadArtist(artist);
				}
				if (!album.equals("")){
					mp3file.getLyrics3Tag().setAlbumTitle(album);
				}
				mp3file.save();
	        }else{
				// A file with no tag gets a new ID3v2.4 tag holding only the non-empty fields. Its
				// frames are built as ID3v2.4 frames: the tag's own setters make ID3v2.3 ones,
				// which ID3v2_4 cannot write.
				ID3v2_4 tag = new ID3v2_4();
				if (!title.equals("")){
					tag.setFrame(new ID3v2_4Frame(new FrameBodyTIT2((byte) 0, title)));
				}
				if (!artist.equals("")){
					tag.setFrame(new ID3v2_4Frame(new FrameBodyTPE1((byte) 0, artist)));
				}
				if (!album.equals("")){
					tag.setFrame(new ID3v2_4Frame(new FrameBodyTALB((byte) 0, album)));
				}
				mp3file.setID3v2Tag(tag);				
				mp3file.save();
	        }
			// Reached after any of the four branches has saved.
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Writes all three columns, empty ones included, to the row for nItemID through the
	 * application's content resolver.
	 */
	private static void updateDBInfo(Context context, int nItemID, String title, String artist, String album){
		ContentValues values = new ContentValues();
	    values.put(MediaStore.Audio.AudioColumns.TITLE, title);
	    values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
	    values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
	    Uri uri = ContentUris.withAppendedId(
	    		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, nItemID);
	    ContentResolver resolver = ContextApplication.getContext().getContentResolver();
	    resolver.update(uri, values, null, null);
	}
}
