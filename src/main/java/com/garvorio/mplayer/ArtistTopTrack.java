/*
 * Lists an artist's top tracks, fetched from the Last.fm artist.gettoptracks web service for the
 * name passed in extra "name". A worker thread downloads the response and pulls out every <name>
 * element by regex. It drops those equal to the artist name and numbers the rest. Results go into
 * two parallel lists on the UI thread: mTopTracksStrings backs the adapter with ranked labels, and
 * mTopTracks holds the bare titles at the same positions. Tapping a row offers a search intent for
 * the artist and that title.
 */
package com.garvorio.mplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang.StringEscapeUtils;
import com.garvorio.mplayer.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArtistTopTrack  extends Activity
{

	String mRequestUrl;
	String mSummary;
	String mContent;
	String mArtistName;
    ImageView mImage;
    TextView mName;
    ListView mBioList;
	Bitmap mArtistImage;
	ListView mTopTracksList;
	ArrayAdapter<String> mTopTracksAdapter;
	ArrayList<String> mTopTracksStrings = new ArrayList<String>();
	ArrayList<String> mTopTracks = new ArrayList<String>();

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artistoptrack);
		
		AdsView.createAdsenseAds(this,AdsView.CHANNEL_ID);
		
		Bundle b = getIntent().getExtras();
		mArtistName=b.getString("name");
		
	    Log.e("OnlineMusic ", "getString name : " + mArtistName);

		mTopTracksList = (ListView)findViewById(R.id.toptracks);

        mTopTracksAdapter =         
        		new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mTopTracksStrings);  
          
        mTopTracksList.setAdapter(mTopTracksAdapter); 
        
        mTopTracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
			public void onItemClick(AdapterView<?> parent, View v, int position,    
	                long id) {
				
				
				Intent mIntent = new Intent("android.intent.action.SEARCH");
				// Artist and title are joined with no separator, so "Adele" and "Hello" give the
				// query "AdeleHello".
				mIntent.putExtra("query", mArtistName+mTopTracks.get(position));
				startActivity(Intent.createChooser(mIntent, mTopTracks.get(position)));
				
			}

        });

		 // The network fetch and parsing run off the main thread. The tracks and the adapter
		 // refresh are posted back to the UI thread.
		 Thread mThread = new Thread() {
		        @Override
		        public void run() {
		        	String reqUrl = "";
			        try {
						reqUrl=  "http://ws.audioscrobbler.com/2.0/?method=artist.gettoptracks&artist=" + URLEncoder.encode(mArtistName,"UTF-8") + "&api_key=YOUR_LASTFM_API_KEY";
					} catch (UnsupportedEncodingException e) {
					}

			        // Both calls post Runnables to the UI thread, and these run in order: first
			        // the list append, then hiding the progress bar. The bar is hidden even when
			        // the fetch returned nothing.
			        getArtistTopTracks(reqUrl);

			        updatArtistTopTracks();  
		            
		        }
		    };
		    
		    mThread.start();

	}

    /**
     * Removes entities of 1 to 10 letters, then tags, then any of the characters ( / > ) <, and
     * cuts the result to maxLength plus "......". For "<b>Hi</b> (live) &amp; more" with maxLength
     * 8 this gives "Hi live ......". Null or blank input gives an empty string.
     */
    public static String splitAndFilterString(String input, int maxLength) {

        if (input == null || input.trim().equals("")) {
            return "";
        }

        String re = input.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll(
                        "<[^>]*>", "");
        re = re.replaceAll("[(/>)<]", "");
        int length = re.length();
        if (length > maxLength) {
                re = re.substring(0, maxLength);
                re = re + "......";
        }

        return re;

}    

	 /**
	  * Posts the toast to the UI thread, so the worker thread can call this.
	  */
	 private void ShowToastMessage(final String str) {
		 runOnUiThread(new Runnable() {
		     public void run() {
		    	 	Toast.makeText(ArtistTopTrack.this, str, Toast.LENGTH_SHORT).show();
		  	     }
		     });
	 }
	    
	    
	private void getArtistTopTracks(String rurl) {
			
			String httpresponse = NetUtils.loadString(rurl);
			
			if (httpresponse == null || httpresponse.length() == 0) {
				return;
			}
			
				Pattern pattern;
			    Matcher matcher;

			    // The lazy [\s\S]*? spans line breaks and stops at the first closing tag, so each
			    // element is captured separately.
			    String patternStr = "<name>([\\s\\S]*?)</name>";
			    pattern = Pattern.compile(patternStr);
			    
			    matcher = pattern.matcher(httpresponse);

			    // rank grows only for kept names, so numbering stays consecutive: names "A", the
			    // artist and "B" give "1. A" and "2. B".
			    int rank = 1;
			    // Collected here and handed to the adapter's lists on the UI thread, where the list
			    // view reads them.
			    final ArrayList<String> strings = new ArrayList<String>();
			    final ArrayList<String> tracks = new ArrayList<String>();
			    while (matcher.find()) { 
			    	// Skip the artist's own name
			    	if(matcher.group(1).toUpperCase().equals(mArtistName.toUpperCase())) {
			    		continue;
			    	}
			    	String r = matcher.group(1);

			    	// Unescaping comes after the skip check, so the artist comparison sees the raw
			    	// escaped text; here "&amp;" becomes "&" for display.
			    	r = StringEscapeUtils.unescapeHtml(r);
			    	strings.add(rank+". "+r);
			    	tracks.add(r);
				    Log.e("MPlayer :", "r: "+r);
			    	 rank++;
			    }
			    runOnUiThread(new Runnable() {
			    	public void run() {
			    		// Both lists are appended in the same order, so a clicked position maps to
			    		// the same title in mTopTracks.
			    		mTopTracksStrings.addAll(strings);
			    		mTopTracks.addAll(tracks);
			    		mTopTracksAdapter.notifyDataSetChanged();
			    	}
			    });
		  
	}

	private void updatArtistTopTracks() {
		
		runOnUiThread(new Runnable() {
	         @Override
			public void run() { try {

		        findViewById(R.id.center_processbar).setVisibility(View.GONE);
		        mTopTracksAdapter.notifyDataSetChanged();

	         }   catch(Exception e) {
	        	 e.printStackTrace();
	         }	         

				}
			});	
	}

}
