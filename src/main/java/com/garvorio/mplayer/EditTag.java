/*
 * Lets the user edit the title, artist and album of the song whose media store id arrives as the
 * "id" extra, and writes the result to both the MP3 file and the media store. onCreate reads the
 * media store row, fills an empty or unknown artist or album from the file's own tags, and wires
 * the buttons. OK copies the three fields into newTitle, newArtist and newAlbum and posts
 * MSG_EDIT_TAG to a handler on a private HandlerThread. handleMessage then rewrites the ID3v2 tag
 * and, only if that succeeds, the media store row. frameOf is also used by EditTagDlg.
 */
package com.garvorio.mplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import org.farng.mp3.MP3File;
import org.farng.mp3.id3.AbstractID3v2;
import org.farng.mp3.id3.AbstractID3v2Frame;
import org.farng.mp3.id3.AbstractID3v2FrameBody;
import org.farng.mp3.id3.FrameBodyTALB;
import org.farng.mp3.id3.FrameBodyTIT2;
import org.farng.mp3.id3.FrameBodyTPE1;
import org.farng.mp3.id3.ID3v2_2Frame;
import org.farng.mp3.id3.ID3v2_3;
import org.farng.mp3.id3.ID3v2_3Frame;
import org.farng.mp3.id3.ID3v2_4;
import org.farng.mp3.id3.ID3v2_4Frame;

/**
 * Implements Handler.Callback so that handleMessage runs on mLooper's background thread rather
 * than the UI thread.
 */
public class EditTag extends Activity implements Handler.Callback {

	/**
	 * Filled from the media store row in onCreate; filePath is also the path each save message
	 * carries in obj.
	 */
	String filePath = null;
	String title = "";
	String artist = "";
	String album = "";
	Uri fileUri = null;
	private EditText titleText;
	private EditText artistText;
	private EditText albumText;
	private Button okButton;
	private Button cancelButton;
	public static Song s = null;
	/**
	 * Set by the OK listener just before sendMessage and read by handleMessage on the background
	 * thread; a second click before the first message is handled overwrites them for both.
	 */
	String newTitle;
	String newArtist;
	String newAlbum;
    Handler mHandler;
    Looper mLooper;
    /**
     * The only what value handleMessage acts on.
     */
    private static final int MSG_EDIT_TAG = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.edittag);
	    
	    AdsView.createAdsenseAds(this, "YOUR_ADSENSE_SLOT_ID");

	    titleText = (EditText)findViewById(R.id.input_title);
		albumText = (EditText)findViewById(R.id.input_album);
		artistText = (EditText)findViewById(R.id.input_artist);

	    // Tag saving runs on a background looper
	    HandlerThread thread = new HandlerThread(getClass().getName());
	    thread.start();
	    mLooper = thread.getLooper();
	    // Created before the extras are read, so mLooper is set for onDestroy even when onCreate
	    // returns early.
	    mHandler = new Handler(mLooper, this);

	    Bundle b = getIntent().getExtras();
	    if (b != null){
			// Final so the OK listener can capture it; it later travels in the message's arg2.
			final int nItemID = b.getInt("id");
				Cursor c = MediaUtils.getMediaSong(nItemID);
				Log.e("MusicPlayer :tag ","id " + nItemID);
				try{
					if (c == null){
						Log.e("MusicPlayer :tag ", "get null");		
						return;
					}
					// Only the first row is used, and its columns 1 to 4 are read as path, title,
					// artist and album.
					c.moveToFirst();
					Log.i("MusicPlayer :tag ", "MediaStore: " + c.getString(1));		
					filePath = c.getString(1);
					title = c.getString(2);
					artist = c.getString(3);
					album = c.getString(4);
					fileUri = ContentUris.withAppendedId(
		                     MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, nItemID);
					Log.i("MusicPlayer :tag ", "uri: " + fileUri + " path: " + fileUri.getPath());		
				}finally{
					if (c != null){
						c.close();
					}
				}
		    File f = new File(filePath);
			// When the path is not an existing regular file, the fields stay empty and neither
			// button gets a listener.
			if (f.exists() && f.isFile()){
				// Fall back to the file's own tags when the media store has no value
				if (artist == null || artist.equals("") || artist.equals("Unknown Artist")) {
			        // Example: a store artist of "Unknown Artist" with an ID3v2 lead artist "Band"
			        // shows "Band"; a null from getArtist keeps the store value.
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
				titleText.setText(title);
				artistText.setText(artist);
				albumText.setText(album);	
				okButton = (Button)findViewById(R.id.ok_button);
				okButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						newTitle = titleText.getText().toString();
						if (newTitle == null){
							newTitle = "";
						}
						newArtist = artistText.getText().toString();
						if (newArtist == null){
							newArtist = "";
						}
						newAlbum = albumText.getText().toString();
						if (newAlbum == null){
							newAlbum = "";
						}
						Toast.makeText(EditTag.this, R.string.saving, Toast.LENGTH_SHORT).show();
				        // arg1 is 1 and handleMessage never reads it; arg2 carries the media store
				        // id and obj the path.
				        Message message = mHandler.obtainMessage(MSG_EDIT_TAG, 1, nItemID);
				        message.obj = filePath;
				        mHandler.sendMessage(message);					
					}
				});
				cancelButton = (Button)findViewById(R.id.cancel_button);
				cancelButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}else{
				Log.i("MusicPlayer :tag ", "no exisits ");		
			}
	    }
	}

	@Override
	protected void onDestroy() {
		// Ends the saving looper's thread once a save already sent has run
		mLooper.quitSafely();
		super.onDestroy();
	}
	
	/**
	 * Tags are tried in the order ID3v2, ID3v1, Lyrics3, and only the first one present is read; a
	 * file with none, or any exception while parsing, gives null.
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
	 * Same order and null rule as getArtist; for ID3v1 the album title is read first, with
	 * getAlbum as the fallback when that is null or empty.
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
	 * The tag's frame with the body's id. A missing one is added first, holding the body, as a
	 * frame of the tag's own version: ID3v2_4's setters would add ID3v2.3 frames, which it cannot
	 * write.
	 */
	static AbstractID3v2Frame frameOf(AbstractID3v2 id3v2, AbstractID3v2FrameBody body) {
		// Lookup is by the body's identifier, for example TIT2 for a title body; when a frame is
		// found, the passed body is dropped and the existing frame is returned.
		AbstractID3v2Frame frame = id3v2.getFrame(body.getIdentifier());
		if (frame == null){
			frame = id3v2 instanceof ID3v2_4 ? new ID3v2_4Frame(body)
					: id3v2 instanceof ID3v2_3 ? new ID3v2_3Frame(body) : new ID3v2_2Frame(body);
			id3v2.setFrame(frame);
		}
		return frame;
	}

	/**
	 * Empty strings leave the matching field untouched. An existing ID3v2 tag has its frames
	 * edited in place, a missing frame added. Otherwise a new ID3v2.4 tag is built holding only
	 * the non-empty fields. Returns false when the tag could not be saved.
	 */
	private static boolean saveTagInfo(File f, String title, String artist, String album) {
		try{
			MP3File mp3file = new MP3File(f);
			// An existing tag of any ID3v2 version is edited in place; otherwise a fresh ID3v2.4
			// tag is built. This method sets no ID3v1 or Lyrics3 field.
			if (mp3file.hasID3v2Tag()) {
		        Log.i("MusicPlayer :saveTagInfo ", "Tag: " + "2");		
				AbstractID3v2 id3v2 = mp3file.getID3v2Tag();
				if (!title.equals("")){
					AbstractID3v2Frame frame = frameOf(id3v2, new FrameBodyTIT2((byte) 0, title));
					// The cast relies on frameOf returning a frame whose body matches the
					// identifier. Example: a tag holding TIT2 "Old" and the title "New" makes
					// frameOf return the old frame, and setText replaces "Old" with "New"; without
					// a TIT2 frame, the added frame already holds "New" and setText repeats it.
					FrameBodyTIT2 body = (FrameBodyTIT2) frame.getBody();
					body.setText(title);
				}
				if (!artist.equals("")){
					AbstractID3v2Frame frame = frameOf(id3v2, new FrameBodyTPE1((byte) 0, artist));
					FrameBodyTPE1 body = (FrameBodyTPE1) frame.getBody();
					body.setText(artist);
				}
				if (!album.equals("")){
					AbstractID3v2Frame frame = frameOf(id3v2, new FrameBodyTALB((byte) 0, album));
					FrameBodyTALB body = (FrameBodyTALB) frame.getBody();
					body.setText(album);
				}
	        }else{
		        Log.i("MusicPlayer :saveTagInfo ", "Tag: " + "4");		
				ID3v2_4 id3v2 = new ID3v2_4();
				if (!title.equals("")){
					AbstractID3v2FrameBody frameBody = new FrameBodyTIT2((byte) 0, title);
					AbstractID3v2Frame frame = new ID3v2_4Frame(frameBody);
					id3v2.setFrame(frame);
				}
				if (!artist.equals("")){
					AbstractID3v2FrameBody frameBody = new FrameBodyTPE1((byte) 0, artist);
					AbstractID3v2Frame frame = new ID3v2_4Frame(frameBody);
					id3v2.setFrame(frame);
				}
				if (!album.equals("")){
					AbstractID3v2FrameBody frameBody = new FrameBodyTALB((byte) 0, album);
					AbstractID3v2Frame frame = new ID3v2_4Frame(frameBody);
					id3v2.setFrame(frame);
				}
				mp3file.setID3v2Tag(id3v2);
	        }
			// A single save writes the edited or new tag; any exception from parsing or saving is
			// printed and reported as false.
			mp3file.save();
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Unlike saveTagInfo, all three values are written even when empty, so an emptied field blanks
	 * its media store column while the file keeps its old value. It uses the application context,
	 * not this activity.
	 */
	private static void updateDBInfo(int nItemID, String title, String artist, String album) {
		ContentValues values = new ContentValues();
	    values.put(MediaStore.Audio.AudioColumns.TITLE, title);
	    values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
	    values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
	    Uri uri = ContentUris.withAppendedId(
	    		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, nItemID);
	    ContentResolver resolver = ContextApplication.getContext().getContentResolver();
	    resolver.update(uri, values, null, null);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
	        case MSG_EDIT_TAG: {
				File f = new File((String)msg.obj);
				// The file is checked again because it may be gone between the click and this
				// message. The file is written before the database, which is left alone when the
				// file's tag could not be saved.
				if (f.exists() && f.isFile()){
					if (!saveTagInfo(f, newTitle, newArtist, newAlbum)){
						Toast.makeText(EditTag.this, "Tag not saved", Toast.LENGTH_SHORT).show();
						return true;
					}
					// msg.arg2 is the id the OK listener put there.
					updateDBInfo(msg.arg2, newTitle, newArtist, newAlbum);
					Toast.makeText(EditTag.this, R.string.saved, Toast.LENGTH_SHORT).show();
					this.finish();
				}else{
					Log.i("MusicPlayer :tag ", "no exisits ");		
				}
	            return true;
	        }
	    }
	    // Returning false for any other what value passes the message on to the Handler's own
	    // handleMessage.
	    return false;
	}

}
