/*
 * Fills the media store provider with four rows and checks that SongMediaAdapter lists the music
 * rows by title, and an album by track once limited.
 */
package com.garvorio.mplayer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongMediaAdapterTest {

	private static List<String> titles(SongMediaAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, null)).getText().toString());
		}
		return titles;
	}

	@Test
	public void listsMusicByTitleAndAnAlbumByTrack() {
		MediaStoreFixture.register();
		// The fourth row has is_music 0 and is missing from every list, though it shares its
		// artist and album with two listed rows.
		MediaStoreFixture.addSong("/music/1.mp3", "Salt & Cedar", "The Velvet Owls", "Harbour Songs", 1, 1);
		MediaStoreFixture.addSong("/music/2.mp3", "Night Ferry", "The Velvet Owls", "Harbour Songs", 2, 1);
		MediaStoreFixture.addSong("/music/3.mp3", "Glass Harbor", "Mira Calloway", "Glass Harbor", 1, 1);
		MediaStoreFixture.addSong("/music/4.mp3", "Alarm Tone", "The Velvet Owls", "Harbour Songs", 0, 0);
		SongMediaAdapter adapter = new SongMediaAdapter(RuntimeEnvironment.getApplication(), false, false);
		assertEquals(Arrays.asList("Glass Harbor", "Night Ferry", "Salt & Cedar"), titles(adapter));

		// Two limiter values pick one artist's album, listed here by track number; one value picks
		// all of that artist's songs.
		adapter.setLimiter(new String[] { "The Velvet Owls", "Harbour Songs" });
		assertEquals(Arrays.asList("Salt & Cedar", "Night Ferry"), titles(adapter));
		adapter.setLimiter(new String[] { "Mira Calloway" });
		assertEquals(Arrays.asList("Glass Harbor"), titles(adapter));
	}
}
