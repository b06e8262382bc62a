/*
 * Checks the queue both through the screens of a Robolectric-built MainActivity and directly
 * through QueueTableDataManager. After each change, the screen test compares the database order
 * read by queued() with the rows that shown() reads from the drag-sort list, so the two must
 * agree. The other tests call the manager's add, delete, swap, read and clear methods on fresh
 * instances, and try a database import from a file that does not exist. Each step of the screen
 * test builds on the queue contents left by the one before, so their order matters.
 */
package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.db.DatabaseHandler;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.fragments.QueueFragment;
import com.calroro.csongs.fragments.SongAlbumScreenFragment;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The play queue filled from an album screen, then reordered, shared from and trimmed on the queue screen. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest extends AppTest
{
	private static List<String> titles(List<Naat> songs)
	{
		List<String> titles = new ArrayList<String>();
		for (Naat song : songs)
			titles.add(song.title);
		return titles;
	}

	private static List<String> queued()
	{
		return titles(new QueueTableDataManager().getAllRecord());
	}

	/**
	 * A fragment commit is asynchronous, so this waits for a view whose detail list has an adapter
	 * before returning that list. The back-stack entry lets onBackPressed leave this screen.
	 */
	private static ListView openAlbum(MainActivity activity, String albumId) throws Exception
	{
		SongAlbumScreenFragment fragment = SongAlbumScreenFragment.newInstance(albumId);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
				.addToBackStack(SongAlbumScreenFragment.class.getName()).commit();
		waitFor(() -> fragment.getView() != null
				&& ((ListView) fragment.getView().findViewById(R.id.detail_list)).getAdapter() != null);
		return (ListView) fragment.getView().findViewById(R.id.detail_list);
	}

	/**
	 * Opens the queue through the queue button, as a user would. The cast is only sound after the
	 * wait has seen a QueueFragment in the container.
	 */
	private static QueueFragment openQueue(MainActivity activity) throws Exception
	{
		activity.findViewById(R.id.queueButton).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QueueFragment);
		return (QueueFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Reads getInputAdapter, the adapter the list was given, so that item i is queue entry i in
	 * the list's order.
	 */
	private static List<String> shown(QueueFragment queue)
	{
		DragSortListView list = (DragSortListView) queue.getView().findViewById(R.id.dragSortListView);
		List<Naat> songs = new ArrayList<Naat>();
		for (int i = 0; i < list.getInputAdapter().getCount(); i++)
			songs.add((Naat) list.getInputAdapter().getItem(i));
		return titles(songs);
	}

	private static String count(QueueFragment queue)
	{
		return ((TextView) queue.getView().findViewById(R.id.albumSongsCountTextView)).getText().toString();
	}

	@Test
	public void albumScreensFillTheQueueAndTheQueueScreenReordersAndRemoves() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView album = openAlbum(activity, "1");
		// The row at position 2 is built fresh with a null convertView, so its add icon can be
		// tapped without the list being laid out.
		tapAndWaitFor(Utils.BR_ACTION_UPDATE_SONGS_LIST, album.getAdapter().getView(2, null, album).findViewById(R.id.addQueueImageView));
		waitForPlaying(activity, "Morning Prayer");
		assertEquals("First", shadowOf((android.app.Application) context()).getNextStartedService().getStringExtra("Play"));

		album = openAlbum(activity, "2");
		tapAndWaitFor(Utils.BR_ACTION_UPDATE_SONGS_LIST, album.getAdapter().getView(0, null, album).findViewById(R.id.addToQueueLinearLayout));
		waitFor(() -> queued().size() == 3);
		// Candle Light is already queued at this point: the queue stays at three entries, which
		// shows that playing a queued song adds no duplicate.
		album.performItemClick(null, 2, 0);
		waitForPlaying(activity, "Candle Light");
		QueueFragment queue = openQueue(activity);
		assertEquals(Arrays.asList("Morning Prayer", "Quiet Evening", "Candle Light"), shown(queue));
		assertEquals("3 Tracks", count(queue));

		final DragSortListView list = (DragSortListView) queue.getView().findViewById(R.id.dragSortListView);
		// Moving row 2 to row 0 turns [Morning Prayer, Quiet Evening, Candle Light] into [Candle
		// Light, Morning Prayer, Quiet Evening] in the database.
		list.moveItem(2, 0);
		waitFor(() -> queued().equals(Arrays.asList("Candle Light", "Morning Prayer", "Quiet Evening")));
		assertEquals(queued(), shown(queue));

		// After the move, row 1 is Morning Prayer, so the share dialog opened from its popup must
		// show that title.
		list.getInputAdapter().getView(1, null, list).findViewById(R.id.dropDownImageView).performClick();
		shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView().findViewById(R.id.shareTextView).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
		DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
		assertEquals("Morning Prayer", ((TextView) share.getView().findViewById(R.id.titleTextView)).getText().toString());
		share.dismiss();
		list.getInputAdapter().getView(1, null, list).findViewById(R.id.dropDownImageView).performClick();
		PopupWindow popup = shadowOf((android.app.Application) context()).getLatestPopupWindow();
		assertNotNull(popup);
		popup.getContentView().findViewById(R.id.deleteTextView).performClick();
		// Removing row 1 leaves [Candle Light, Quiet Evening], and the label goes from 3 Tracks to
		// 2 Tracks.
		waitFor(() -> queued().equals(Arrays.asList("Candle Light", "Quiet Evening")));
		assertEquals(queued(), shown(queue));
		assertEquals("2 Tracks", count(queue));

		activity.onBackPressed();
		album = openAlbum(activity, "1");
		// Play on album 1's first row replaces the queue instead of appending to it: the two songs
		// left give way to [Light of Dawn, Morning Prayer].
		tapAndWaitFor(Utils.BR_ACTION_DB_DATA_SET_CHANGED, album.getAdapter().getView(0, null, album).findViewById(R.id.playLinearLayout));
		waitFor(() -> queued().equals(Arrays.asList("Light of Dawn", "Morning Prayer")));
		assertEquals(queued(), shown(openQueue(activity)));
	}

	@Test
	public void aSongIsQueuedOnceAndRemovedByItsOwnSongId() throws Exception
	{
		QueueTableDataManager queue = new QueueTableDataManager();
		// getFirstSong must return an object, not null, on an empty queue, because its title is
		// read at once.
		assertEquals("", queue.getFirstSong().title);
		Naat[] songs = new Naat[3];
		for (int i = 0; i < 3; i++)
		{
			songs[i] = new Naat();
			songs[i].id = 11 + i;
			songs[i].title = "song " + i;
		}
		for (Naat song : songs)
			queue.add(song);
		// A song whose id is already queued is refused with -1, so the count stays at 3.
		assertEquals(-1, queue.add(songs[1]));
		assertEquals(3, queue.getNumOfRecordInDatabase());
		assertEquals("song 0", queue.getFirstSong().title);

		// Deletes the record read back at index 1 (song 1), not the object that was added.
		queue.delete(queue.getAllRecord().get(1));
		assertEquals(Arrays.asList("song 0", "song 2"), queued());
		queue.add(songs[1]);
		assertEquals(Arrays.asList("song 0", "song 2", "song 1"), queued());
		queue.deleteTableData();
		assertEquals(0, queue.getNumOfRecordInDatabase());
	}

	@Test
	public void songsReadFromTheQueueSwapPlacesAndTheLastAddedKeepsItsPath() throws Exception
	{
		QueueTableDataManager queue = new QueueTableDataManager();
		for (int i = 0; i < 3; i++)
		{
			Naat song = new Naat();
			song.id = 21 + i;
			song.title = "song " + i;
			song.url = "path " + i;
			queue.add(song);
		}
		assertEquals("path 2", queue.getLastAddedSong().url);
		List<Naat> read = queue.getAllRecord();
		// Swapping the sort keys of records 0 and 2 reverses the three, with song 1 unmoved, and
		// getFirstSong follows the new order.
		queue.swapSortKeysOfSongs(read.get(0), read.get(2));
		assertEquals(Arrays.asList("song 2", "song 1", "song 0"), queued());
		assertEquals("song 2", queue.getFirstSong().title);
	}

	@Test
	public void anImportFromAMissingFileKeepsTheQueue() throws Exception
	{
		Naat song = new Naat();
		song.title = "kept";
		new QueueTableDataManager().add(song);
		assertThrows(FileNotFoundException.class,
				() -> DatabaseHandler.getInstance().importDataBase(new File(context().getFilesDir(), "missing.sqlite").getPath()));
		assertEquals(Arrays.asList("kept"), queued());
	}
}
