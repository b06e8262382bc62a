/*
 * Drives the search screen of a Robolectric-built MainActivity against the search server. Each
 * query goes through search(), which types it again until the expandable list shows the expected
 * number of groups. Results are read from the list's adapter by group and child, and rows built
 * with getChildView are checked by their text views. Taps on rows, or on flat positions of the
 * list, then act on the queue, the player and the fragment container. Thumbnails are compared by
 * Drawable identity: each new row's picture is checked against the one seen before it.
 */
package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.ArtistScreenFragment;
import com.calroro.csongs.main.MainActivity;
import com.dranonor.famous.qadri.naats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Search over the websocket; a found song, tapped, joins the queue and plays; albums and
 * artists found with their pictures, a song queued from its row and an artist opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest
{
	/** Types the word until the socket is open and the server's answer has the given groups. */
	private static ExpandableListAdapter search(EditText field, ExpandableListView results, String word, int groups)
			throws Exception
	{
		// Each try sets the text again, sleeps 100 ms so a reply can arrive, and idles the main
		// looper so posted work runs before the group count is read.
		waitFor(() -> {
			field.setText(word);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			return results.getExpandableListAdapter().getGroupCount() == groups;
		});
		return results.getExpandableListAdapter();
	}

	@Test
	public void typedWordsShowTheMatchingSongsAndATappedSongPlays() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drawer item 0 is expected to open the search screen. Idling the looper lets the fragment
		// transaction run before its views are looked up.
		activity.onNavigationDrawerItemSelected(0);
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView results = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		EditText field = (EditText) activity.findViewById(R.id.searchFieldEditText);

		ExpandableListAdapter found = search(field, results, "prayer", 1);
		assertEquals("SONGS", found.getGroup(0));
		assertEquals(1, found.getChildrenCount(0));
		assertEquals("Morning Prayer", ((Song) found.getChild(0, 0)).songName);
		// A query with no matches must leave zero groups, so the next search has to bring the
		// count back to 1.
		search(field, results, "nothing like it", 0);

		search(field, results, "prayer", 1);
		// Flat position 2 is expected to be the Morning Prayer row. After the tap, that song plays
		// and becomes the queue's first song.
		results.performItemClick(null, 2, 0);
		waitForPlaying(activity, "Morning Prayer");
		assertEquals("Morning Prayer", new QueueTableDataManager().getFirstSong().title);

		// groups at their places, album and artist rows with their texts, a song queued, an artist opened
		found = search(field, results, "light", 3);
		// Group 1 is present but empty, so the groups keep fixed places even when one has no
		// matches.
		assertEquals(Arrays.asList(2, 0, 1), Arrays.asList(found.getChildrenCount(0), found.getChildrenCount(1), found.getChildrenCount(2)));
		View row = found.getChildView(0, 1, false, null, results);
		Drawable song = newThumb(row, null);
		// The song row is passed as convertView, so newThumb(album, song) fails if the album row
		// still shows the song's picture.
		View album = found.getChildView(2, 0, true, row, results);
		assertEquals("Morning Light", text(album, R.id.nameTextView));
		assertEquals("Amina Rafiq", text(album, R.id.artistTextView));
		Drawable albumThumb = newThumb(album, song);
		found.getChildView(0, 0, false, null, results).findViewById(R.id.addQueueImageView).performClick();
		waitFor(() -> new QueueTableDataManager().getNumOfRecordInDatabase() == 2);
		assertEquals("Light of Dawn", new QueueTableDataManager().getAllRecord().get(1).title);
		found = search(field, results, "amina", 2);
		View artist = found.getChildView(1, 0, true, album, results);
		assertEquals("Amina Rafiq", text(artist, R.id.nameTextView));
		newThumb(artist, albumThumb);
		// Flat position 3 is expected to be the artist row. The tap must put an
		// ArtistScreenFragment in the container, showing the artist's name.
		results.performItemClick(null, 3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		final Fragment opened = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(ArtistScreenFragment.class, opened.getClass());
		waitFor(() -> "Amina Rafiq".equals(text(opened.getView(), R.id.albumNameTextView)));
	}

	/** Waits for the row's thumbnail to show a picture other than the one it had. */
	private static Drawable newThumb(View row, Drawable before) throws Exception
	{
		ImageView thumb = (ImageView) row.findViewById(R.id.thumbImageView);
		// Identity is compared, not equality: any other Drawable object counts as a new picture,
		// and null as no picture yet.
		waitFor(() -> thumb.getDrawable() != null && thumb.getDrawable() != before);
		return thumb.getDrawable();
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
