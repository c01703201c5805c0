/*
 * Looks up song lyrics over HTTP and shows the returned text on screen. A search starts either at
 * once from the "a" (artist) and "s" (song) extras of the launching intent, or from a dialog where
 * the user types both values. In both cases the values are URL-encoded into a query address that
 * is kept in mLyricSearchURL. A worker thread reads the response into mHttpResponseText and then
 * posts a UI-thread runnable that copies it into mLyricText, so the field is written before it is
 * read. The options menu can reopen the search dialog, or send a rewritten form of the last query
 * address by SMS or email once a search has started.
 */
package com.garvorio.mplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class LyricSearch extends Activity {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    final static int CONNECTING = 2;
    final static int INPUT_ARTIST_SONG = 1;
    ProgressDialog mProgressDialog;
    Dialog mFindLyricDia;
    TextView mLyricText;
    WebView mWebPageView;
    /**
     * Holds the last response body or the failure message; the worker thread writes it and the
     * posted runnables read it.
     */
    String mHttpResponseText;
    /**
     * Stays null until a search starts; the share and send menu items check it before they use it.
     */
    String mLyricSearchURL;
    private static final String urlQueryString = "http://lyrics.example/mobile/rlyric/?";
    private Menu mMenu;

    String mArtist;
    String mSong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyric);
        
        AdsView.createAdsenseAds(this, "YOUR_AD_SLOT_ID");
        mLyricText = (TextView)findViewById(R.id.lyrictext);
        mHttpResponseText = "";
        Bundle b = this.getIntent().getExtras();
        // With extras the search runs at once, without a progress dialog. Without extras the user
        // is asked for an artist and a song.
        if (b != null) {
            // A missing extra becomes an empty value. For example, artist "Some One" and song "My
            // Song" give the query "a=Some+One&s=My+Song".
            String url = urlQueryString + "a=" + encURLString(b.getString("a"))
                    + "&s=" + encURLString(b.getString("s"));

            Log.e("MusicSearch :Lyric ", "url: " + url);
            mLyricSearchURL = url;
            // The network read runs off the main thread; showLyricStr then moves the display work
            // back onto the UI thread.
            new Thread() {
                public void run() {
                    searchLyric(mLyricSearchURL);
                    showLyricStr();

                }
            }.start();

        }else{
        	 showDialog(INPUT_ARTIST_SONG);
        }
        
        
       
    }

    private static Random generator = new Random();

    /**
     * Returns true when a random int is an exact multiple of chance, about once in chance calls.
     * Java's % keeps the sign of the dividend, so negative ints with remainder 0 also count. A
     * chance of 1 always gives true, and a chance of 0 throws ArithmeticException.
     */
    public static boolean randomAdrun(int chance) {
        int t = generator.nextInt();
        return (t % chance == 0);
    }
    
    /**
     * The platform calls this the first time showDialog is used with an id and reuses the returned
     * dialog after that. So the edits are filled from mArtist and mSong only when the dialog is
     * first built.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog tempdia = null;
        switch (id) {
            case INPUT_ARTIST_SONG:
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = 
                    factory.inflate(R.layout.alert_dialog_text_entry, null);
                EditText mEditArtist = 
                    (EditText)textEntryView.findViewById(R.id.artistname_edit);
                EditText mEditSong = 
                    (EditText)textEntryView.findViewById(R.id.songtitle_edit);
                mEditArtist.setText(mArtist);
                mEditSong.setText(mSong);

                mFindLyricDia = new AlertDialog.Builder(this)
                        .setTitle("Search Lyric")
                        .setView(textEntryView)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                /* User clicked OK so start the search */
                                EditText mEditArtist =
                                    (EditText)textEntryView.findViewById(R.id.artistname_edit);
                                EditText mEditSong = 
                                    (EditText)textEntryView.findViewById(R.id.songtitle_edit);
                                Log.e("MusicSearch :Lyric ",
                                "mEditArtist: " + mEditArtist);
                                // Both fields are looked up again in the inflated layout, and the
                                // search runs only when both are found.
                                if (mEditArtist != null && mEditSong != null) {

                                    
                                    String artist = encURLString(mEditArtist.getText().toString());
                                    String song = encURLString(mEditSong.getText().toString());
                                    final String url = 
                                        urlQueryString + "a=" + artist + "&s=" + song;
                                    mLyricSearchURL = url;
                                    // The progress dialog is shown before the thread starts, so
                                    // mProgressDialog exists by the time updatLyricStr dismisses
                                    // it.
                                    showDialog(CONNECTING);
                                    new Thread() {
                                        public void run() {
                                            searchLyric(url);
                                            // This path uses updatLyricStr rather than
                                            // showLyricStr because it opened the progress dialog,
                                            // which must be closed.
                                            updatLyricStr();
                                        }
                                    }.start();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                tempdia = mFindLyricDia;
                break;

            case CONNECTING:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Please wait while search...");
                mProgressDialog.setIndeterminate(true);
                // Cancelling or pressing Close only dismisses the dialog. The fetch thread keeps
                // running and still sets the text when it finishes.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setButton("Close", 
                                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                tempdia = mProgressDialog;
                break;
            // Unknown ids give a null dialog.
            default:
                tempdia = null;
        }
        return tempdia;
    }

 
    
    ///////////////////////////////
    //Lyric Search data
    ///////////////////////////
    private void searchLyric(String urlString) {

        // Runs on a worker thread. mHttpResponseText gets the whole response; on IOException
        // it says that the search failed, so no earlier lyric is shown for this search.
        Log.e("LyricSearch :Lyric ", "request: " + urlString);
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(urlString);
            urlConn = (HttpURLConnection)url.openConnection();
            urlConn.setRequestProperty("User-Agent", 
                "Mozilla/5.0 (Linux; U; Android 0.5; en-us)"
                + " AppleWebKit/522+ (KHTML, like Gecko) " 
                + "Safari/419.3 -Java");
            // Only connection setup is limited, to 10 seconds.
            urlConn.setConnectTimeout(10 * 1000);
            urlConn.connect();

            InputStream stream = urlConn.getInputStream();
            StringBuilder builder = new StringBuilder(4096);
            char[] buff = new char[4096];
            // The reader decodes the bytes with the platform default charset.
            InputStreamReader is = new InputStreamReader(stream);
            int len = 0;
            // read returns -1 at end of stream; each pass appends up to 4096 characters.
            while ((len = is.read(buff)) > 0) {
                builder.append(buff, 0, len);
            }
            mHttpResponseText = builder.toString();

        } catch (IOException e) {
            e.printStackTrace();
            mHttpResponseText = "Lyric search failed";
        } finally {
            // urlConn stays null if the URL constructor or openConnection throws, so the null
            // check is needed.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

   

    // Shows the fetched text and closes the progress dialog
    private void updatLyricStr() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mLyricText.setText(mHttpResponseText);
                    // The dismiss shares the try block with setText, so if setText throws, the
                    // dialog stays open and the exception is only printed.
                    mProgressDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used by the intent-extras path, which opened no progress dialog. Once text arrives it hides
     * the center_text view instead.
     */
    private void showLyricStr() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mLyricText.setText(mHttpResponseText);
                    findViewById(R.id.center_text).setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be shown.
        mMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.lyric, menu);
        return true;
    }
    
    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retval = false;
        switch (item.getItemId()) {
            case R.id.menu_search:
            	// Reopens the same dialog instance that was built on first use.
            	showDialog(INPUT_ARTIST_SONG);
            	retval = true;
                break;

            case R.id.menu_share:
                // Nothing has been searched for yet, so there is no lyric address to share
                if (mLyricSearchURL == null) {
                    retval = true;
                    break;
                }
                // Only the path segment changes and the query is kept. For example,
                // ".../mobile/rlyric/?a=X&s=Y" becomes ".../mobile/lyric/?a=X&s=Y".
                String url = mLyricSearchURL.replace("/mobile/rlyric/", "/mobile/lyric/");
                Log.e("Ringtone share", "url : " + url);
                Browser.sendString(this, getString(R.string.share_sms1) + url);
                retval = true;
                break;
            case R.id.menu_send:
                // Same guard as share: handled, but nothing is sent before a search.
                if (mLyricSearchURL == null) {
                    retval = true;
                    break;
                }
                new AlertDialog.Builder(this)
                                .setTitle(R.string.alertdialog_send)
                                .setItems(R.array.select_send_methods, 
                                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent mIntent = null;
                                        // which is the index of the tapped entry in
                                        // select_send_methods: 0 builds an SMS, 1 builds an email,
                                        // and any other index does nothing.
                                        switch (which) {
                                            case 0:
                                                mIntent = new Intent(Intent.ACTION_VIEW);
                                                // The SMS intent has a MIME type but no data URI and
                                                // carries the message in the sms_body extra, with
                                                // the same path rewrite as share.
                                                mIntent.putExtra("sms_body", 
                                                        getString(R.string.share_sms1) + " " 
                                                        + mLyricSearchURL.replace("/mobile/rlyric/", "/mobile/lyric/"));
                                                mIntent.setType("vnd.android-dir/mms-sms");
                                                startActivity(mIntent);
                                                break;
                                            case 1:
                                                Intent mEmailIntent = new Intent(Intent.ACTION_SEND);
                                                mEmailIntent.setType("plain/text");
                                                mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, 
                                                                "Lyric send from Android");
                                                mEmailIntent.putExtra(Intent.EXTRA_TEXT, 
                                                                getString(R.string.share_sms1)
                                                                + " " + mLyricSearchURL.replace("/mobile/rlyric/", "/mobile/lyric/"));
                                                // createChooser lets the user pick among the apps
                                                // that handle ACTION_SEND for this type.
                                                startActivity(Intent.createChooser(mEmailIntent, "Lyric"));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).create().show();
                retval = true;
                break;
            default:
                // Items this screen does not know about are passed to the superclass.
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }
    
    /**
     * Form-encodes s as UTF-8, so spaces become '+' and reserved characters become %XX escapes.
     * For example, "A&B C" gives "A%26B+C", and null gives an empty string.
     */
    private static final String encURLString(String s) {
        String retval;
        if (s == null) {
            s = "";
        }
        retval = s;

        // If UnsupportedEncodingException is thrown, retval keeps the unencoded s.
        try {
            retval = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return retval;
    }

}
