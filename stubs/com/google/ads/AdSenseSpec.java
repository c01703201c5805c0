// Stand-in for the ad SDK's AdSenseSpec: takes the ad request's settings and keeps none.
package com.google.ads;

public class AdSenseSpec {

	public enum AdType { TEXT_IMAGE }

	public AdSenseSpec(String clientId) {
	}

	public AdSenseSpec setCompanyName(String companyName) {
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		return this;
	}

	public AdSenseSpec setAdType(AdType adType) {
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean enabled) {
		return this;
	}
}
