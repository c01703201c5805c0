// Stand-in for the ad SDK's GoogleAdView: an empty view that fetches and shows no ad.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class GoogleAdView extends View {

	public GoogleAdView(Context context) {
		super(context);
	}

	public void showAds(AdSenseSpec spec) {
	}

	public void reset() {
	}
}
