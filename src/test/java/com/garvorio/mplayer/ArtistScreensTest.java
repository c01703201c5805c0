/*
 * Drives the top-tracks and artist-info screens under Robolectric, with WebServices started once
 * for the class. The top-track helper builds ArtistTopTrack with onCreate only, joins its fetch
 * threads and checks the list is still empty, then starts and resumes the activity and runs the
 * looper until loading ends. The tests then check the numbering, the search intent that a tap
 * sends and the result for an unknown artist. The artist-info tests call the WebView client's
 * callbacks by hand to see which views show, and press back to step through the WebView history.
 */
package com.garvorio.mplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class ArtistScreensTest {

	@BeforeClass
	public static void startWebServices() throws Exception {
		// Started before any screen is built, so the screens' fetches get answers.
		WebServices.start();
	}

	/** Also checks that the fetch thread leaves the list's data to the UI thread. */
	private static ListView topTracks(String artist) throws Exception {
		ActivityController<ArtistTopTrack> controller = Robolectric.buildActivity(ArtistTopTrack.class,
				new Intent().putExtra("name", artist)).create();
		// Each live thread whose class is nested in ArtistTopTrack, anonymous classes included, is
		// joined, so the fetch has surely ended before the list is counted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getEnclosingClass() == ArtistTopTrack.class) {
				thread.join();
			}
		}
		assertEquals(0, ((ListView) controller.get().findViewById(R.id.toptracks)).getAdapter().getCount());
		final ArtistTopTrack screen = controller.start().postCreate(null).resume().visible().get();
		// Wait.until idles the main looper until the progress bar is gone, which is when the
		// fetched tracks have reached the list.
		Wait.until(() -> screen.findViewById(R.id.center_processbar).getVisibility() == View.GONE);
		return (ListView) screen.findViewById(R.id.toptracks);
	}

	@Test
	public void topTracksAreNumberedWithoutTheArtistAndATapSearchesForOne() throws Exception {
		ListView list = topTracks("The Velvet Owls");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1. Paper Lanterns", list.getAdapter().getItem(0));
		assertEquals("2. Salt & Cedar", list.getAdapter().getItem(1));
		assertEquals("3. Night Ferry", list.getAdapter().getItem(2));

		// Position 1 is the second row, so the query joins the artist and "Salt & Cedar" with no
		// space between them, and the search intent arrives wrapped in a chooser.
		list.performItemClick(null, 1, 1);
		Intent chooser = shadowOf((ArtistTopTrack) list.getContext()).getNextStartedActivity();
		Intent search = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("android.intent.action.SEARCH", search.getAction());
		assertEquals("The Velvet OwlsSalt & Cedar", search.getStringExtra("query"));
	}

	@Test
	public void unknownArtistGivesAnEmptyList() throws Exception {
		assertEquals(0, topTracks("Nobody Known").getAdapter().getCount());
	}

	@Test
	public void splitAndFilterStringDropsMarkupAndTruncates() {
		// With a limit of 5, "<b>Hello</b> world" keeps only "Hello" plus six dots; markup, the
		// &amp; entity and brackets are dropped, leaving a double space in "Salt  Cedar x"; null
		// and blank input both give the empty string.
		assertEquals("Hello......", ArtistTopTrack.splitAndFilterString("<b>Hello</b> world", 5));
		assertEquals("Salt  Cedar x", ArtistTopTrack.splitAndFilterString("Salt &amp; Cedar (x)", 20));
		assertEquals("", ArtistTopTrack.splitAndFilterString(null, 5));
		assertEquals("", ArtistTopTrack.splitAndFilterString("  ", 5));
	}

	private static ArtistInfo artistInfo() {
		return Robolectric.buildActivity(ArtistInfo.class,
				new Intent().putExtra("a", "The Velvet Owls")).setup().get();
	}

	@Test
	public void artistPageShowsWhenLoadedAndStaysHiddenAfterAnError() {
		ArtistInfo screen = artistInfo();
		WebView web = (WebView) screen.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// The artist name goes into the address with its spaces turned into plus signs.
		assertEquals("http://artist-info.example/mobile/artist/The+Velvet+Owls", shadow.getLastLoadedUrl());
		WebViewClient client = shadow.getWebViewClient();
		// The page callbacks are called by the test, in the order a load gives them.
		client.onPageStarted(web, shadow.getLastLoadedUrl(), null);
		client.onPageFinished(web, shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.BtnPanel).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.center_text).getVisibility());

		screen = artistInfo();
		web = (WebView) screen.findViewById(R.id.webview);
		client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "http://artist-info.example/", null);
		// An error between start and finish must keep the page and button panel hidden and show
		// the centre text, even though onPageFinished still arrives.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://artist-info.example/");
		client.onPageFinished(web, "http://artist-info.example/");
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.BtnPanel).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.center_text).getVisibility());
	}

	@Test
	public void backStepsThroughHistoryThenCloses() {
		ArtistInfo screen = artistInfo();
		ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
		// With two history entries, the first back press goes back in the WebView and leaves the
		// activity open; the second press, with no history left behind, finishes it.
		web.pushEntryToHistory(web.getLastLoadedUrl());
		web.pushEntryToHistory("http://artist-info.example/mobile/artist/other");
		screen.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
