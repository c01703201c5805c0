/*
 * Opens each screen in turn with the same artist and song and prints what each shows as a headed
 * block, asserting nothing beyond the waits.
 */
package com.garvorio.mplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import webstub.WebServices;

/**
 * The start: Robolectric hosts the app, and this does the host's part. It starts the web and
 * media store stand-ins, opens each screen with the intent the rest of the player would send
 * and prints what each shows. Run with: mvn -B test -Dtest=StartApp [-Dartist=A -Dsong=S]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Both fall back to these values when -Dartist or -Dsong is not passed.
		String artist = System.getProperty("artist", "The Velvet Owls");
		String song = System.getProperty("song", "Paper Lanterns");
		WebServices.start();
		MediaStoreFixture.register();
		// An untagged silent MP3 in a temporary file gives the new row a real path for EditTag to
		// open; the file is deleted at the end.
		File mp3 = MediaStoreFixture.writeMp3(File.createTempFile("song", ".mp3"), null, null, null, null);
		int id = MediaStoreFixture.addSong(mp3.getPath(), song, artist, "Unknown Album", 1, 1);

		final LyricSearch lyric = Robolectric.buildActivity(LyricSearch.class,
				new Intent().putExtra("a", artist).putExtra("s", song)).setup().get();
		// Waits until the loading text is gone, so that the printed lyric is the fetched one; the
		// test fails after 10 s instead.
		Wait.until(() -> lyric.findViewById(R.id.center_text).getVisibility() == View.GONE);
		System.out.println("== LyricSearch (" + artist + ", " + song + ")\n" + lyric.mLyricText.getText());

		final ArtistTopTrack top = Robolectric.buildActivity(ArtistTopTrack.class,
				new Intent().putExtra("name", artist)).setup().get();
		Wait.until(() -> top.findViewById(R.id.center_processbar).getVisibility() == View.GONE);
		ListView list = (ListView) top.findViewById(R.id.toptracks);
		System.out.println("== ArtistTopTrack (" + artist + ")");
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(list.getItemAtPosition(i));
		}

		ArtistInfo info = Robolectric.buildActivity(ArtistInfo.class, new Intent().putExtra("a", artist)).setup().get();
		WebView web = (WebView) info.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		// The callbacks are called by hand, so the printed line tells whether the page view would
		// show after a load without error.
		client.onPageStarted(web, shadow.getLastLoadedUrl(), null);
		client.onPageFinished(web, shadow.getLastLoadedUrl());
		System.out.println("== ArtistInfo loads " + shadow.getLastLoadedUrl() + "; page "
				+ (web.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

		// The id kept from addSong lets EditTag open the row added above.
		EditTag edit = Robolectric.buildActivity(EditTag.class, new Intent().putExtra("id", id)).setup().get();
		System.out.println("== EditTag (id " + id + "): title \""
				+ ((TextView) edit.findViewById(R.id.input_title)).getText() + "\", artist \""
				+ ((TextView) edit.findViewById(R.id.input_artist)).getText() + "\", album \""
				+ ((TextView) edit.findViewById(R.id.input_album)).getText() + "\"");
		mp3.delete();
	}
}
