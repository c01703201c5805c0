/*
 * Builds AdSense banner views and adds them to the ViewGroup with id AdsView in the calling
 * activity's current layout. The two-argument createAdsenseAds shows ads with the fixed keyword
 * list in a new view that it does not keep. initAdsenseAds and the three-argument createAdsenseAds
 * store their view in the shared static mAdsenseView. showAdsenseAds reuses that view, so one of
 * those two must run first. On each showAdsenseAds call, run decides at random whether to load a
 * new ad or hide the container.
 */
package com.garvorio.mplayer;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.util.Random;

public class AdsView {
    private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
    private static final String COMPANY_NAME = "Example Studio";
    private static final String APP_NAME = "Music Player";

    /**
     * Phrases are separated by commas and words within a phrase by '+'; only the two-argument
     * createAdsenseAds uses this list.
     */
    public static final String KEYWORDS = "media+player,mp3+player,music+player,android+file+sync,multimedia+player,player,audio+player";

    public static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
    

    /**
     * Each init or three-argument create replaces this reference, and a view added earlier stays
     * in its parent.
     */
    public static GoogleAdView mAdsenseView;
    

    private static Random generator = new Random(); 
    
    
    public static void createAdsenseAds(Activity activity, String chanID) {
    	
        GoogleAdView adsense = new GoogleAdView(activity);
        AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID)
			.setCompanyName(COMPANY_NAME)
			.setAppName(APP_NAME)
			.setKeywords(KEYWORDS)
			.setChannel(chanID)
			.setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
			.setAdTestEnabled(false);
        adsense.showAds(adSenseSpec);
        // The activity's layout must already be set and must hold a ViewGroup with this id.
        ViewGroup parentView = (ViewGroup) activity.findViewById(R.id.AdsView);
        parentView.setFocusable(false); 
        parentView.addView(adsense);
    }
    
    

	@SuppressWarnings("deprecation")
	public static void initAdsenseAds(Activity activity) {
		Log.i("Snake", "Ad init ");
		mAdsenseView = new GoogleAdView(activity);
		ViewGroup parentView = (ViewGroup) activity.findViewById(R.id.AdsView);
		parentView.setFocusable(false); 
		parentView.addView(mAdsenseView);
	}
	
	@SuppressWarnings("deprecation")
	public static void showAdsenseAds(Activity activity,String chanID, String keyword, int freq) {

	 	// When the ad is skipped, the container is set GONE so it takes no layout space.
	 	if (run(freq)) {
    		Log.i("Snake", "Ad keyword: " + keyword);
	    	activity.findViewById(R.id.AdsView).setVisibility(View.VISIBLE);
	    	mAdsenseView.reset();
	        AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID)
				.setCompanyName(COMPANY_NAME)
				.setAppName(APP_NAME)
				.setKeywords(keyword)
				.setChannel(chanID)
				.setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
				.setAdTestEnabled(false);
	        mAdsenseView.showAds(adSenseSpec);
    	} else {
    		activity.findViewById(R.id.AdsView).setVisibility(View.GONE);
    	}
	}

	// Roughly one call in adFrequency returns true
	public static boolean run(int adFrequency) {
		// nextInt can be negative, but the remainder is still zero for any multiple: with
		// adFrequency 4, -8 gives true and 5 gives false. A frequency of 1 always gives true, and
		// 0 throws ArithmeticException.
		int t = generator.nextInt();
		return (t % adFrequency == 0);

	}
	

    
    public static void createAdsenseAds(Activity activity, String chanID, String kw ) {
    	Log.i("Snake", "Ad keyword: " + kw);
        mAdsenseView = new GoogleAdView(activity);
        AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID)
			.setCompanyName(COMPANY_NAME)
			.setAppName(APP_NAME)
			.setKeywords(kw)
			.setChannel(chanID)
			.setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
			.setAdTestEnabled(false);
        mAdsenseView.showAds(adSenseSpec);
        ViewGroup parentView = (ViewGroup) activity.findViewById(R.id.AdsView);
        parentView.setFocusable(false); 
        parentView.addView(mAdsenseView);
    }
}
