/*
 * Walks one playlist through its whole life under Robolectric, and checks a second playlist
 * created straight on the server. Songs are added from an album row, the player menu, a saved
 * queue, the detail list, a queue row and an artist row, then the playlist is queued, played and
 * deleted. Helpers open a row's popup menu and click an item, and pick the only playlist in the
 * add dialog. Other helpers open the playlists screen from drawer position 3 once its count label
 * matches, and open the first playlist to return its titles. Each step checks the server's answer
 * through the count labels and the queue table's title order.
 */
package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.fragments.ArtistScreenFragment;
import com.calroro.csongs.fragments.PlayListDetailScreenFragment;
import com.calroro.csongs.fragments.PlayerFragment;
import com.calroro.csongs.fragments.QueueFragment;
import com.calroro.csongs.fragments.SongAlbumScreenFragment;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.URLManager;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;
import com.mobeta.android.dslv.DragSortListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A playlist created, filled from an album list, the player and the queue (whose order it
 * takes), opened, played from, trimmed, filled from a queued song and an artist's song, queued,
 * played, its song's artist opened, queued from the list and deleted; a playlist whose name holds
 * "Error" listed, picked from an album and the player, opened and queued.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest extends AppTest
{
	/**
	 * Replaces R.id.container under the tag, adds the step to the back stack and idles the looper
	 * so the fragment's views exist afterwards.
	 */
	private static void show(MainActivity activity, Fragment fragment, String tag)
	{
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag)
				.addToBackStack(tag).commit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the row's drop-down menu and clicks the item with the given id. */
	private static void menu(View anchor, int item)
	{
		anchor.performClick();
		// Robolectric keeps the last shown popup, which right after the anchor's click is that
		// row's menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Picks the first playlist in the add-to-playlist dialog and waits for the server's answer. */
	private static void pickPlaylist() throws Exception
	{
		// The dialog must list exactly one playlist, so this suits users who own a single list;
		// the dialog closing marks that the add request was answered.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView lists = (ListView) dialog.findViewById(R.id.playlistListView);
		waitFor(() -> lists.getAdapter() != null && lists.getAdapter().getCount() == 1);
		lists.performItemClick(null, 0, 0);
		waitFor(() -> !dialog.isShowing());
	}

	private static ListView playlists(MainActivity activity, String count) throws Exception
	{
		// Drawer position 3 opens the playlists screen; the list is read once the label matches,
		// for example "1 PLAYLISTS".
		activity.onNavigationDrawerItemSelected(3);
		shadowOf(Looper.getMainLooper()).idle();
		TextView shown = (TextView) activity.findViewById(R.id.totalPlaylistCountTextView);
		waitFor(() -> shown.getText().toString().equals(count));
		ListView list = (ListView) activity.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		return list;
	}

	private static List<String> open(MainActivity activity, String count) throws Exception
	{
		// Row 1 of the playlists list is the first playlist; row 0 is not one, as the loop below
		// also skips position 0.
		playlists(activity, "1 PLAYLISTS").performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		TextView tracks = (TextView) activity.findViewById(R.id.albumSongsCountTextView);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlayListDetailScreenFragment
				&& tracks.getText().toString().equals(count));
		ListView list = (ListView) activity.findViewById(R.id.detail_list);
		shadowOf(list).populateItems();
		List<String> titles = new ArrayList<String>();
		// Starts at 1 because position 0 of the detail list holds no Naat.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			titles.add(((Naat) list.getAdapter().getItem(i)).title);
		return titles;
	}

	private static List<String> queued()
	{
		List<String> titles = new ArrayList<String>();
		for (Naat song : new QueueTableDataManager().getAllRecord())
			titles.add(song.title);
		return titles;
	}

	@Test
	public void aPlaylistIsCreatedFilledReorderedPlayedTrimmedQueuedAndDeleted() throws Exception
	{
		logIn("playlists@example.com");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		playlists(activity, "0 PLAYLISTS");
		activity.findViewById(R.id.creatPlayListTextView).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.playlistNameEditText)).setText("Evening");
		create.findViewById(R.id.savePlaylistButton).performClick();
		TextView count = (TextView) activity.findViewById(R.id.totalPlaylistCountTextView);
		// Creating "Evening" through the dialog raises the count from 0 to 1.
		waitFor(() -> count.getText().toString().equals("1 PLAYLISTS"));

		show(activity, SongAlbumScreenFragment.newInstance("1"), null);
		ListView album = (ListView) activity.findViewById(R.id.detail_list);
		waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		shadowOf(album).populateItems();
		Naat first = (Naat) album.getAdapter().getItem(1);
		// Row 2 of album 1 is added first and the album's first song second, from the player, so
		// the playlist follows the order of adding.
		menu(album.getChildAt(2).findViewById(R.id.dropDownImageView), R.id.addToPlaylistTextView);
		pickPlaylist();
		show(activity, PlayerFragment.newInstance(5, first), PlayerFragment.class.getName());
		menu(activity.findViewById(R.id.addImageView), R.id.addToPlaylistTextView);
		pickPlaylist();
		assertEquals(Arrays.asList("Morning Prayer", "Light of Dawn"), open(activity, "2 Tracks"));

		show(activity, SongAlbumScreenFragment.newInstance("1"), null);
		ListView again = (ListView) activity.findViewById(R.id.detail_list);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
		// The play row at position 0 queues album 1; tapAndWaitFor is given the DB-changed action
		// to await.
		tapAndWaitFor(Utils.BR_ACTION_DB_DATA_SET_CHANGED, again.getAdapter().getView(0, null, again).findViewById(R.id.playLinearLayout));
		waitFor(() -> queued().equals(Arrays.asList("Light of Dawn", "Morning Prayer")));
		show(activity, QueueFragment.newInstance(6), null);
		// Saving the queue into the playlist gives it the queue's order, so the titles swap.
		activity.findViewById(R.id.saveQueueLinearLayout).performClick();
		pickPlaylist();
		assertEquals(Arrays.asList("Light of Dawn", "Morning Prayer"), open(activity, "2 Tracks"));

		ListView songs = (ListView) activity.findViewById(R.id.detail_list);
		// While position 2 plays, row 1 is added again; the count stays at 2 but that song moves
		// to the end, so re-adding moves it instead of duplicating it.
		songs.performItemClick(null, 2, 0);
		waitForPlaying(activity, "Morning Prayer");
		menu(songs.getChildAt(1).findViewById(R.id.dropDownImageView), R.id.addToPlaylistTextView);
		pickPlaylist();
		assertEquals(Arrays.asList("Morning Prayer", "Light of Dawn"), open(activity, "2 Tracks"));
		// The detail list is looked up again because open() rebuilt the screen; deleting row 2
		// leaves one track.
		songs = (ListView) activity.findViewById(R.id.detail_list);
		menu(songs.getChildAt(2).findViewById(R.id.dropDownImageView), R.id.deleteTextView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Morning Prayer"), open(activity, "1 Tracks"));

		show(activity, QueueFragment.newInstance(6), null);
		DragSortListView queue = (DragSortListView) activity.findViewById(R.id.dragSortListView);
		// getInputAdapter returns the adapter the app gave DragSortListView, not the list's own
		// wrapper, so its row view has the app's drop-down.
		menu(queue.getInputAdapter().getView(0, null, queue).findViewById(R.id.dropDownImageView), R.id.addToPlaylistTextView);
		pickPlaylist();
		// Queue row 0 brings back the song deleted above, and the artist's first child row adds a
		// third, giving three tracks.
		Artist artist = new Artist();
		artist.id = "2";
		artist.name = "Bilal Hassan";
		show(activity, ArtistScreenFragment.newInstance(artist), null);
		ExpandableListView albums = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		waitFor(() -> albums.getExpandableListAdapter() != null && albums.getExpandableListAdapter().getGroupCount() == 1);
		menu(albums.getExpandableListAdapter().getChildView(0, 0, false, null, albums).findViewById(R.id.dropDownImageView),
				R.id.addToPlaylistTextView);
		pickPlaylist();
		final List<String> three = Arrays.asList("Morning Prayer", "Light of Dawn", "Golden Road");
		assertEquals(three, open(activity, "3 Tracks"));

		songs = (ListView) activity.findViewById(R.id.detail_list);
		// The queue button on row 3 appends that song to the queue; the play button then replaces
		// the queue with the playlist's three titles in playlist order.
		songs.getChildAt(3).findViewById(R.id.addQueueImageView).performClick();
		waitFor(() -> queued().equals(Arrays.asList("Light of Dawn", "Morning Prayer", "Golden Road")));
		activity.findViewById(R.id.playLinearLayout).performClick();
		waitFor(() -> queued().equals(three));
		// Tapping the artist name on row 1 opens ArtistScreenFragment for that song's artist,
		// checked by the name in its header.
		songs.getChildAt(1).findViewById(R.id.artistNameTextView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Fragment opened = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(ArtistScreenFragment.class, opened.getClass());
		waitFor(() -> "Amina Rafiq".equals(((TextView) opened.getView().findViewById(R.id.albumNameTextView)).getText().toString()));

		ListView lists = playlists(activity, "1 PLAYLISTS");
		assertEquals("Evening", ((TextView) lists.getChildAt(1).findViewById(R.id.playlistNameTextView)).getText().toString());
		// The queue is emptied before each add, so the awaited titles show that both the row
		// button and the menu item queue the whole playlist.
		new QueueTableDataManager().deleteTableData();
		lists.getChildAt(1).findViewById(R.id.addQueueImageView).performClick();
		waitFor(() -> queued().equals(three));
		new QueueTableDataManager().deleteTableData();
		menu(lists.getChildAt(1).findViewById(R.id.dropDownImageView), R.id.addToQueueTextView);
		waitFor(() -> queued().equals(three));
		// Delete asks for confirmation in a dialog; after its button the count falls to 0.
		menu(lists.getChildAt(1).findViewById(R.id.dropDownImageView), R.id.deletePlaylistTextView);
		ShadowDialog.getLatestDialog().findViewById(R.id.deletePlaylistButton).performClick();
		TextView left = (TextView) activity.findViewById(R.id.totalPlaylistCountTextView);
		waitFor(() -> left.getText().toString().equals("0 PLAYLISTS"));
	}

	@Test
	public void aPlaylistWhoseNameHoldsErrorIsListedPickedOpenedAndQueued() throws Exception
	{
		String user = logIn("named@example.com");
		// The playlist is created on the server before the activity starts, with a name containing
		// "Error", and it must still be counted and listed.
		NetworkManager.getHTTPPostRequestResponse(URLManager.CREATE_PLAYLIST_URL, Arrays.<NameValuePair>asList(
				new BasicNameValuePair("userID", user), new BasicNameValuePair("name", "Error fixes")));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		playlists(activity, "1 PLAYLISTS");
		show(activity, SongAlbumScreenFragment.newInstance("1"), null);
		ListView album = (ListView) activity.findViewById(R.id.detail_list);
		waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		shadowOf(album).populateItems();
		// Album row 1 is added first and item 2 second from the player, giving the order checked
		// on opening.
		menu(album.getChildAt(1).findViewById(R.id.dropDownImageView), R.id.addToPlaylistTextView);
		pickPlaylist();
		show(activity, PlayerFragment.newInstance(5, (Naat) album.getAdapter().getItem(2)), PlayerFragment.class.getName());
		menu(activity.findViewById(R.id.addImageView), R.id.addToPlaylistTextView);
		pickPlaylist();
		assertEquals(Arrays.asList("Light of Dawn", "Morning Prayer"), open(activity, "2 Tracks"));
		// The queue is emptied so the awaited titles come only from queueing the playlist.
		new QueueTableDataManager().deleteTableData();
		playlists(activity, "1 PLAYLISTS").getChildAt(1).findViewById(R.id.addQueueImageView).performClick();
		waitFor(() -> queued().equals(Arrays.asList("Light of Dawn", "Morning Prayer")));
	}
}
