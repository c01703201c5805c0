/*
 * Tests NetUtils under Robolectric: string fetches through WebServices, bitmap and cover loads
 * from local file addresses, and saving and reading text files. The image test mounts external
 * storage, makes the SD-card folder if missing and records the files already in it, so that the
 * @After method deletes only what the test added and then the folders it made.
 */
package com.garvorio.mplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garvorio.mplayer.utils.NetUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final File saved = new File(NetUtils.SavedPath);
	private final List<File> madeDirs = new ArrayList<File>();
	/**
	 * Null unless the image test ran, so the other tests leave the folder alone during cleanup.
	 */
	private List<String> filesBefore;

	/** Removes what the test wrote under the SD-card folder, and the folders it made. */
	@After
	public void removeWhatWasWritten() {
		if (filesBefore != null) {
			for (File file : saved.listFiles()) {
				if (!filesBefore.contains(file.getName())) {
					file.delete();
				}
			}
		}
		// Folders go in reverse order of making, the saved folder before its parent, because only
		// an empty folder can be deleted.
		for (int i = madeDirs.size() - 1; i >= 0; i--) {
			madeDirs.get(i).delete();
		}
	}

	@Test
	public void stringsComeThroughTheWebServicesAndA404GivesEmpty() throws Exception {
		WebServices.start();
		String lyric = "http://lyrics.example/mobile/rlyric/?a=Mira+Calloway&s=Glass+Harbor";
		assertTrue(NetUtils.loadString(lyric).startsWith("Glass harbor, glass harbor"));
		assertTrue(NetUtils.loadStringAsPC(lyric).startsWith("Glass harbor, glass harbor"));
		// An artist and song the service has no lyric for give an empty string.
		assertEquals("", NetUtils.loadString("http://lyrics.example/mobile/rlyric/?a=Nobody&s=Nothing"));
	}

	private String writePng(String name, int width) throws Exception {
		File png = folder.newFile(name);
		ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toURI().toString();
	}

	@Test
	public void imagesLoadAndAreCachedUnderTheSdCardFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File dir : new File[] { saved.getParentFile(), saved }) {
			if (dir.mkdir()) {
				madeDirs.add(dir);
			}
		}
		filesBefore = Arrays.asList(saved.list());
		String image = writePng("image.png", 3);
		// Each loader reads the 3-pixel-wide PNG through its file: address, and the width shows
		// the image came through.
		assertEquals(3, NetUtils.loadBitmap(image).getWidth());
		assertEquals(3, NetUtils.loadBitmapAsy(image, true).getWidth());
		assertEquals(3, NetUtils.loadBitmapFile(image).getWidth());
		// Fails if any loader left a file under the saved folder open.
		assertFalse(holdsOpenUnder(saved));

		File lookup = folder.newFile("cover-address.txt");
		// The lookup file's text is the cover PNG's address; loadCoverFile follows it to the
		// 5-pixel image, while loadCoverAsy with true returns null.
		NetUtils.saveString2File(lookup.getPath(), writePng("cover.png", 5));
		String lookupUrl = lookup.toURI().toString();
		assertNull(NetUtils.loadCoverAsy(lookupUrl, true));
		assertEquals(5, NetUtils.loadCoverFile(lookupUrl).getWidth());
		assertFalse(holdsOpenUnder(saved));
	}

	/** Whether this process has a file under the folder open, by its descriptors' links. */
	private static boolean holdsOpenUnder(File folder) throws Exception {
		// Each entry of /proc/self/fd links to what that descriptor has open, so this check needs
		// Linux; an entry closed while listing throws and is skipped.
		for (File descriptor : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(descriptor.toPath()).startsWith(folder.getCanonicalPath())) {
					return true;
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return false;
	}

	@Test
	public void filesKeepTheirTextAndMissingOnesGiveNull() throws Exception {
		String path = new File(folder.getRoot(), "lyric.txt").getPath();
		NetUtils.saveString2File(path, "first");
		// Saving twice keeps only the second text, so saving replaces the file rather than
		// appending to it.
		NetUtils.saveString2File(path, "Paper lanterns");
		assertEquals("Paper lanterns", NetUtils.loadFileAsString(path));
		// A missing file reads as null, not as an empty string.
		assertNull(NetUtils.loadFileAsString(new File(folder.getRoot(), "none.txt").getPath()));
		assertEquals("", NetUtils.encURLString(null));
	}
}
