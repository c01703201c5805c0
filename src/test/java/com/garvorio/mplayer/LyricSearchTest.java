/*
 * Runs the lyric screen under Robolectric. With artist and song extras it fetches and shows a
 * lyric; without them it opens a search dialog whose OK button fetches behind a progress dialog.
 * The tests check the text shown for a hit and for a miss, that share and send do nothing before
 * any search, and that share, SMS and e-mail all carry the lyric's address.
 */
package com.garvorio.mplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class LyricSearchTest {

	@BeforeClass
	public static void startWebServices() throws Exception {
		WebServices.start();
	}

	private static LyricSearch open(String artist, String song) {
		Intent intent = new Intent();
		// The song extra is set only together with the artist; a null artist leaves the intent
		// bare, the case that opens the search dialog.
		if (artist != null) {
			intent.putExtra("a", artist).putExtra("s", song);
		}
		return Robolectric.buildActivity(LyricSearch.class, intent).setup().get();
	}

	private static String lyric(LyricSearch screen) {
		return ((TextView) screen.findViewById(R.id.lyrictext)).getText().toString();
	}

	@Test
	public void extrasFetchAndShowTheLyric() throws Exception {
		final LyricSearch screen = open("The Velvet Owls", "Paper Lanterns");
		Wait.until(() -> screen.findViewById(R.id.center_text).getVisibility() == View.GONE);
		assertTrue(lyric(screen).startsWith("We hung paper lanterns"));
	}

	private static void search(final LyricSearch screen, String artist, String song) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Search Lyric", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.artistname_edit)).setText(artist);
		((EditText) dialog.findViewById(R.id.songtitle_edit)).setText(song);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The search is over once the progress dialog exists and is no longer showing; the field
		// is read straight off the activity.
		Wait.until(() -> screen.mProgressDialog != null && !screen.mProgressDialog.isShowing());
	}

	@Test
	public void dialogSearchShowsTheLyricOrSaysItFailed() throws Exception {
		LyricSearch screen = open(null, null);
		// Artist and song in odd letter case still find the lyric.
		search(screen, "mira calloway", "GLASS HARBOR");
		assertTrue(lyric(screen).startsWith("Glass harbor, glass harbor"));

		// The menu's search item brings up a fresh dialog for the second search.
		shadowOf(screen).clickMenuItem(R.id.menu_search);
		search(screen, "Mira Calloway", "No Such Song");
		assertEquals("Lyric search failed", lyric(screen));
	}

	@Test
	public void shareAndSendBeforeAnySearchDoNothing() {
		LyricSearch screen = open(null, null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button closes the dialog without searching, so there is no lyric to share
		// or send.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(screen).clickMenuItem(R.id.menu_share);
		shadowOf(screen).clickMenuItem(R.id.menu_send);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// No activity was started and no new dialog appeared, so send did not even show its choice
		// list.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareAndSendCarryTheLyricAddress() {
		LyricSearch screen = open("The Velvet Owls", "Night Ferry");
		// Built from the extras with spaces as plus signs; each shared text is only checked to end
		// with it.
		String address = "http://lyrics.example/mobile/lyric/?a=The+Velvet+Owls&s=Night+Ferry";

		shadowOf(screen).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(address));

		shadowOf(screen).clickMenuItem(R.id.menu_send);
		// Item 0 of the send list gives an SMS intent with the text in sms_body; item 1 gives an
		// e-mail send wrapped in a chooser.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith(address));

		shadowOf(screen).clickMenuItem(R.id.menu_send);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(address));
	}
}
