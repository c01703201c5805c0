/*
 * Shows a web page about the artist passed in extra "a" inside a WebView, with an ad banner.
 * onCreate builds the request URL and starts the load. The inner WebViewClient hides the button
 * panel while a page loads, and when it finishes it swaps the center text for the WebView and
 * panel. A reported load error clears mShouldShow, and nothing in this class sets it back, so
 * later pages stay hidden behind the center text. The back key steps through WebView history
 * before finishing the activity.
 */
package com.garvorio.mplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvorio.mplayer.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class ArtistInfo  extends Activity
{

	private WebView mWebView = null;
	String mRequstUrl = null;
	boolean mShouldShow = true;
	/**
	 * While this is true, the next back press only clears the flag and does nothing else.
	 */
	boolean mStartActivity = false;
	private View mBtnPanel = null;

	int mPage = 0; //start from 0
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artistinfo);
		
		AdsView.createAdsenseAds(this,AdsView.CHANNEL_ID);

		mBtnPanel =findViewById(R.id.BtnPanel);
		mBtnPanel.setVisibility(View.GONE);
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setWebViewClient(new SimpleWebViewClient(ArtistInfo.this));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		
		// Without extras the URL stays empty and nothing is loaded, so the center text stays
		// visible. Extra "a" is appended to the path URL-encoded, a space as '+'.
		mRequstUrl = "";
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mRequstUrl = "http://artist-info.example/mobile/artist/"+ NetUtils.encURLString(b.getString("a"));
			mWebView.loadUrl(mRequstUrl);
		}

	}
	
    @Override
    public void onDestroy() {
    	// Passing true to clearCache also removes the disk cache. Nulling the field makes a
    	// repeated call skip this block.
    	if (mWebView != null) {
    		 Log.e("Ringtone ", "Clear webview : ");
        	mWebView.clearCache(true);
        	mWebView.destroy();
        	mWebView = null;
    	}

    	super.onDestroy();
    	
    }

    @Override
    public void onBackPressed() {
    	goBackOnePageOrQuit();
    }
	
    /**
     * With history, a back press goes back one page; without history, it finishes the activity.
     */
    private void goBackOnePageOrQuit() {
        if (mWebView.canGoBack()) {
             if (mStartActivity) {
            	 mStartActivity = false;
             } else {
            	 mWebView.goBack();
             }
        } else {
        	 if (mStartActivity) {
        		 mStartActivity = false;
        	 } else {
        		 finish();
        	 }
        } 
    }

	private final static String encURLString(String url_unenc_str) {

	 String url_enc_str = url_unenc_str;
	 try {
	     // On UnsupportedEncodingException the input is returned unchanged; otherwise "a b&c"
	     // becomes "a+b%26c".
	     url_enc_str = URLEncoder.encode(url_unenc_str, "UTF-8");
	 } catch (UnsupportedEncodingException exp) {
		 }

	 return url_enc_str;
	}

	private class SimpleWebViewClient extends WebViewClient {

		private ArtistInfo mActivity;

		SimpleWebViewClient(ArtistInfo mainActivity) {
			mActivity = mainActivity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("Ringtones :search ", "shouldOverrideUrlLoading: " + url);
			// Returning true tells the WebView that the URL was handled, so tapped links do not
			// load in it.
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			if (mShouldShow) {
				findViewById(R.id.center_text).setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mBtnPanel.setVisibility(View.VISIBLE);
			}
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mBtnPanel.setVisibility(View.GONE);
			
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (errorCode != HttpURLConnection.HTTP_OK) { // error is connection error

				mShouldShow = false;
				
			}
			
		}

	} // EndofInnerClass SimpleWebViewClient
}
