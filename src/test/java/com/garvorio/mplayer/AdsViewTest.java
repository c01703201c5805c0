/*
 * Checks under Robolectric that the artist info screen puts an ad view of type GoogleAdView first
 * in its AdsView group, and that AdsView's show call leaves that group visible or gone depending
 * on its last argument.
 */
package com.garvorio.mplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.GoogleAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsViewTest {

	@Test
	public void screenHoldsAdViewThatShowsOnHitAndHidesOnMiss() {
		Activity screen = Robolectric.buildActivity(ArtistInfo.class).setup().get();
		ViewGroup ads = (ViewGroup) screen.findViewById(R.id.AdsView);
		assertTrue(ads.getChildAt(0) instanceof GoogleAdView);

		AdsView.createAdsenseAds(screen, AdsView.CHANNEL_ID, "rock");
		AdsView.showAdsenseAds(screen, AdsView.CHANNEL_ID, "rock", 1);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// With Integer.MAX_VALUE as the last argument the group must be gone, after the call with
		// 1 left it visible.
		AdsView.showAdsenseAds(screen, AdsView.CHANNEL_ID, "rock", Integer.MAX_VALUE);
		assertEquals(View.GONE, ads.getVisibility());
		assertTrue(LyricSearch.randomAdrun(1));
	}
}
