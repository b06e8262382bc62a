package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.main.MainActivity;
import com.dranonor.famous.qadri.naats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: search over the websocket; a found song, tapped, joins the queue and plays. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest
{
	/** Types the word until the socket is open and the server's answer has the given groups. */
	private static ExpandableListAdapter search(EditText field, ExpandableListView results, String word, int groups)
			throws Exception
	{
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
		activity.onNavigationDrawerItemSelected(0);
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView results = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		EditText field = (EditText) activity.findViewById(R.id.searchFieldEditText);

		ExpandableListAdapter found = search(field, results, "prayer", 1);
		assertEquals("SONGS", found.getGroup(0));
		assertEquals(1, found.getChildrenCount(0));
		assertEquals("Morning Prayer", ((Song) found.getChild(0, 0)).songName);
		search(field, results, "nothing like it", 0);

		search(field, results, "prayer", 1);
		results.performItemClick(null, 2, 0);
		waitForPlaying(activity, "Morning Prayer");
		assertEquals("Morning Prayer", new QueueTableDataManager().getFirstSong().title);
	}
}
