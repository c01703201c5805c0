/*
 * Tests the tag editors against real MP3 files in a temporary folder and rows in the media store
 * provider, registered before each test. EditTag is opened with a row id and saved with its OK
 * button; EditTagDlg is built for a row id and saved with its positive button. Each test reads the
 * file back with jid3lib and the row through MediaStoreFixture.row, covering an unknown artist, an
 * unsavable file, a missing file, both tag kinds, an untagged file and a missing row.
 */
package com.garvorio.mplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

import org.farng.mp3.MP3File;
import org.farng.mp3.id3.AbstractID3v2;
import org.farng.mp3.id3.ID3v1;
import org.farng.mp3.id3.ID3v2_4;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagEditorsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void registerMediaStore() {
		MediaStoreFixture.register();
	}

	private static EditTag openEditTag(int id) {
		return Robolectric.buildActivity(EditTag.class, new Intent().putExtra("id", id)).setup().get();
	}

	private static TextView field(Window window, int id) {
		return (TextView) window.findViewById(id);
	}

	@Test
	public void editTagShowsTheFilesArtistForAnUnknownOneAndOkSavesFileAndRow() throws Exception {
		File mp3 = MediaStoreFixture.writeMp3(folder.newFile("lanterns.mp3"), new ID3v2_4(),
				"Paper Lanterns", "The Velvet Owls", null);
		// The row says "Unknown Artist" while the file's tag names the band, and the artist field
		// shows the tag's value.
		int id = MediaStoreFixture.addSong(mp3.getPath(), "Paper Lanterns", "Unknown Artist", "Harbour Songs", 1, 1);
		final EditTag screen = openEditTag(id);
		assertEquals("Paper Lanterns", field(screen.getWindow(), R.id.input_title).getText().toString());
		assertEquals("The Velvet Owls", field(screen.getWindow(), R.id.input_artist).getText().toString());
		assertEquals("Harbour Songs", field(screen.getWindow(), R.id.input_album).getText().toString());

		field(screen.getWindow(), R.id.input_title).setText("Paper Lanterns (Live)");
		// The artist is cleared, yet the saved tag keeps the old artist while the row's artist
		// becomes empty, as the asserts below show.
		field(screen.getWindow(), R.id.input_artist).setText("");
		screen.findViewById(R.id.ok_button).performClick();
		// Wait.until keeps idling the looper until the save's result finishes the activity.
		Wait.until(screen::isFinishing);
		AbstractID3v2 tag = new MP3File(mp3).getID3v2Tag();
		assertEquals("Paper Lanterns (Live)", tag.getSongTitle());
		assertEquals("The Velvet Owls", tag.getLeadArtist());
		assertEquals("Harbour Songs", tag.getAlbumTitle());
		assertEquals("Paper Lanterns (Live)||Harbour Songs", MediaStoreFixture.row(id));
	}

	@Test
	public void editTagThatCannotSaveTheFileLeavesTheRowAndStaysOpen() throws Exception {
		// An empty file named .mp3 cannot hold a tag, so saving it fails.
		File notMp3 = folder.newFile("truncated.mp3");
		int id = MediaStoreFixture.addSong(notMp3.getPath(), "Night Ferry", "The Velvet Owls", "Harbour Songs", 3, 1);
		final EditTag screen = openEditTag(id);
		field(screen.getWindow(), R.id.input_title).setText("Day Ferry");
		screen.findViewById(R.id.ok_button).performClick();
		// Waits until the latest toast is no longer the saving message, then expects the failure
		// message, the activity still open and the row unchanged.
		Wait.until(() -> !screen.getString(R.string.saving).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Tag not saved", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("Night Ferry|The Velvet Owls|Harbour Songs", MediaStoreFixture.row(id));
	}

	@Test
	public void editTagWithAMissingFileLeavesFieldsEmptyAndButtonsUnwired() {
		// The path lies in the temporary folder, but no file is written there.
		int id = MediaStoreFixture.addSong(new File(folder.getRoot(), "gone.mp3").getPath(),
				"Night Ferry", "The Velvet Owls", "Harbour Songs", 3, 1);
		EditTag screen = openEditTag(id);
		assertEquals("", field(screen.getWindow(), R.id.input_title).getText().toString());
		assertFalse(screen.findViewById(R.id.ok_button).hasOnClickListeners());
		assertFalse(screen.findViewById(R.id.cancel_button).hasOnClickListeners());
	}

	private static void saveInDialog(int id, String artist) {
		// The dialog takes a set-up activity as its context; idling the main looper afterwards
		// runs whatever the save posted to it.
		AlertDialog dialog = EditTagDlg.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), id);
		dialog.show();
		field(dialog.getWindow(), R.id.Artist).setText(artist);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogSaveWritesTheFilesId3v1AndId3v2TagsAndTheRow() throws Exception {
		File mp3 = MediaStoreFixture.writeMp3(folder.newFile("ferry.mp3"), new ID3v1(),
				"Night Ferry", "The Velvet Owls", "Harbour Songs");
		MP3File both = new MP3File(mp3);
		// Copying the ID3v1 tag into the ID3v2 slot gives the file both kinds, so the save must
		// rewrite each.
		both.setID3v2Tag(both.getID3v1Tag());
		both.save();
		int id = MediaStoreFixture.addSong(mp3.getPath(), "Night Ferry", "The Velvet Owls", "Harbour Songs", 3, 1);
		saveInDialog(id, "Velvet Owls");
		assertEquals("Velvet Owls", new MP3File(mp3).getID3v1Tag().getArtist());
		assertEquals("Velvet Owls", new MP3File(mp3).getID3v2Tag().getLeadArtist());
		assertEquals("Night Ferry|Velvet Owls|Harbour Songs", MediaStoreFixture.row(id));
	}

	@Test
	public void dialogGivesAnUntaggedFileANewId3v24TagAndNothingForAMissingRow() throws Exception {
		// With a null tag writeMp3 writes frames only, so the dialog must make a tag: a new
		// ID3v2.4 tag carrying the row's title.
		File mp3 = MediaStoreFixture.writeMp3(folder.newFile("rain.mp3"), null, null, null, null);
		int id = MediaStoreFixture.addSong(mp3.getPath(), "Tin Roof Rain", "Mira Calloway", "Glass Harbor", 2, 1);
		saveInDialog(id, "Mira Calloway");
		AbstractID3v2 tag = new MP3File(mp3).getID3v2Tag();
		assertTrue(tag instanceof ID3v2_4);
		assertEquals("Tin Roof Rain", tag.getSongTitle());
		assertEquals("Mira Calloway", tag.getLeadArtist());
		// An id with no media store row gives a null dialog rather than one with empty fields.
		assertNull(EditTagDlg.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), 9999));
	}
}
