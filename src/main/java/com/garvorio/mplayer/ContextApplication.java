package com.garvorio.mplayer;

import android.app.Application;
import android.content.Context;

/**
 * The application that the manifest names. Code without an activity at hand, such as the tag
 * savers on their handler thread, reaches the media store through getContext().
 */
public class ContextApplication extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
