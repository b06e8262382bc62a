/*
 * Drives MainActivity under Robolectric to check the favourite menu item on album rows and in the
 * player, the favourites list opened from drawer entry 2, and the queue contents after its
 * buttons. Each private helper replaces the fragment in R.id.container or opens a popup, then
 * returns the view the test reads next. Most helpers idle the main looper so that pending
 * transactions and posts run before any view lookup. NaatsApplication.mFavouriteSongsIDs is static
 * and shared across tests. The first two tests therefore clear it before logging in, and the first
 * test clears it again before building a second activity.
 */
package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.fragments.PlayerFragment;
import com.calroro.csongs.fragments.SongAlbumScreenFragment;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.main.NaatsApplication;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.URLManager;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;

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
 * Favourites toggled from an album's song list and from the player, listed in
 * FavoritesFragment, queued and played from there, and known again when the app starts, for
 * the user logged in alone; the favourites left before their list or a new playlist arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTest
{
	/**
	 * Replaces the content of R.id.container under the given tag (album() passes null) and records
	 * the step on the back stack, so onBackPressed can pop it.
	 */
	private static void show(MainActivity activity, Fragment fragment, String tag)
	{
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag)
				.addToBackStack(tag).commit();
		// commit() only schedules the transaction; idling the main looper runs it, so the new
		// fragment's views can be found right after.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the row's drop-down menu and returns the item with the given id. */
	private static TextView menu(View anchor, int item)
	{
		// The click opens a popup; Robolectric keeps the most recently shown popup, which right
		// after this click is the row's menu.
		anchor.performClick();
		return (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
	}

	/**
	 * Shows album "1" and returns its list once the adapter holds 3 entries; the tests read songs
	 * only at positions 1 and 2 and treat position 0 as no song.
	 */
	private static ListView album(final MainActivity activity) throws Exception
	{
		show(activity, SongAlbumScreenFragment.newInstance("1"), null);
		final ListView list = (ListView) activity.findViewById(R.id.detail_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// populateItems lays out the list's children so that getChildAt can return the row views
		// that albumMenu clicks.
		shadowOf(list).populateItems();
		return list;
	}

	private static TextView albumMenu(ListView list, int row)
	{
		// The returned item's text says whether the row's song is a favourite right now, which is
		// how the tests read the state.
		return menu(list.getChildAt(row).findViewById(R.id.dropDownImageView), R.id.addToFavouriteTextView);
	}

	private static TextView playerMenu(MainActivity activity, Naat song)
	{
		// Each call pushes a fresh PlayerFragment for the given song under its class name, so the
		// menu reflects that song's favourite state.
		show(activity, PlayerFragment.newInstance(5, song), PlayerFragment.class.getName());
		return menu(activity.findViewById(R.id.addImageView), R.id.favouriteTextView);
	}

	/** Opens the favourites from the drawer and waits for the server's list. */
	private static ListView favourites(MainActivity activity, String count) throws Exception
	{
		// Drawer position 2 opens the favourites section; idling runs that transaction.
		activity.onNavigationDrawerItemSelected(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		final TextView tracks = (TextView) activity.findViewById(R.id.albumSongsCountTextView);
		// The list is taken only once the count label matches the expected text, such as "1
		// Tracks", so an adapter filled before the server's answer is not read as final.
		waitFor(() -> list.getAdapter() != null && tracks.getText().toString().equals(count));
		shadowOf(list).populateItems();
		return list;
	}

	private static String songName(ListView list, int row)
	{
		return ((TextView) list.getChildAt(row).findViewById(R.id.songNameTextView)).getText().toString();
	}

	private static List<String> queued()
	{
		List<String> titles = new ArrayList<String>();
		// Reads the queue table back and keeps the order getAllRecord gives; the tests compare
		// that order exactly.
		for (Naat song : new QueueTableDataManager().getAllRecord())
			titles.add(song.title);
		return titles;
	}

	@Test
	public void togglingFromTheAlbumListAndThePlayerAddsAndRemovesTheListedFavourites() throws Exception
	{
		// The ids are static and outlive an activity, so they are emptied first; otherwise an
		// earlier test's favourites would change the menu text.
		NaatsApplication.mFavouriteSongsIDs.clear();
		logIn("fatima@example.com");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The album menu shows Add_to_Favourites when a song is not a favourite and
		// remove_from_favourites when it is.
		String add = context().getString(R.string.Add_to_Favourites);
		String remove = context().getString(R.string.remove_from_favourites);

		ListView songs = album(activity);
		Naat first = (Naat) songs.getAdapter().getItem(1), second = (Naat) songs.getAdapter().getItem(2);
		TextView item = albumMenu(songs, 1);
		assertEquals(add, item.getText().toString());
		item.performClick();
		// After the toggle, the server's favourites list holds exactly the song at row 1.
		ListView listed = favourites(activity, "1 Tracks");
		assertEquals("Light of Dawn", songName(listed, 1));
		listed.getChildAt(1).findViewById(R.id.addQueueImageView).performClick();
		waitForPlaying(activity, "Light of Dawn");

		// The player's menu now offers removal for the first song, and the click removes it.
		item = playerMenu(activity, first);
		assertEquals(remove, item.getText().toString());
		item.performClick();
		item = playerMenu(activity, second);
		// For a song that is not a favourite, the player's item reads the Favourite string, not
		// Add_to_Favourites, so the two screens label the same state differently.
		assertEquals(context().getString(R.string.Favourite), item.getText().toString());
		item.performClick();
		// One song was removed and one added, so the count stays at 1 but the listed song changes.
		listed = favourites(activity, "1 Tracks");
		assertEquals("Morning Prayer", songName(listed, 1));
		// Add-to-queue appends the favourites after the song already queued, giving both titles in
		// that order.
		activity.findViewById(R.id.addToQueueLinearLayout).performClick();
		waitFor(() -> queued().equals(Arrays.asList("Light of Dawn", "Morning Prayer")));
		listed.performItemClick(null, 1, 0);
		waitForPlaying(activity, "Morning Prayer");
		// The play button replaces the queue with the favourites alone, leaving one title.
		activity.findViewById(R.id.playLinearLayout).performClick();
		waitFor(() -> queued().equals(Arrays.asList("Morning Prayer")));

		// started again: the app's favourites come from the server
		NaatsApplication.mFavouriteSongsIDs.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new activity refills the cleared set from the server; one id is expected, the one
		// left after the toggles.
		waitFor(() -> NaatsApplication.mFavouriteSongsIDs.size() == 1);

		songs = album(activity);
		// Row 1 was un-favourited earlier, so its menu offers adding; row 2 offers removal, and
		// removing it empties the server's list, as "0 Tracks" shows.
		assertEquals(add, albumMenu(songs, 1).getText().toString());
		item = albumMenu(songs, 2);
		assertEquals(remove, item.getText().toString());
		item.performClick();
		favourites(activity, "0 Tracks");
	}

	@Test
	public void theNextUserLoggedInHasOnlyTheirOwnFavourites() throws Exception
	{
		NaatsApplication.mFavouriteSongsIDs.clear();
		logIn("yusuf@example.com");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first user favourites row 1, then logout clears the stored user info.
		albumMenu(album(activity), 1).performClick();
		Utils.removeUserInfoFromPreferenceAndLogout(activity);

		// The id returned by logIn is sent as userID, setting song 2 as a favourite directly on
		// the server without touching the UI.
		String zara = logIn("zara@example.com");
		NetworkManager.getHTTPPostRequestResponse(URLManager.TOGGLE_FAVOURITE_URL, Arrays.<NameValuePair>asList(new BasicNameValuePair("userID", zara),
				new BasicNameValuePair("songID", "2"), new BasicNameValuePair("isFavorited", "1")));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Song 2 appearing shows the set was loaded for the second user; the test does not clear
		// the set between logins, so row 1 offering "add" shows the first user's favourite is
		// gone.
		waitFor(() -> NaatsApplication.mFavouriteSongsIDs.contains("2"));
		assertEquals(context().getString(R.string.Add_to_Favourites), albumMenu(album(activity), 1).getText().toString());
	}

	@Test
	public void favouritesLeftBeforeTheirListOrANewPlaylistArrivesLeaveTheAppRunning() throws Exception
	{
		String user = logIn("brief@example.com");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onNavigationDrawerItemSelected(2);
		// The transaction runs at once without idling, so the server reply is not yet handled when
		// the loading dialog is taken.
		activity.getSupportFragmentManager().executePendingTransactions();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Back is pressed before the list arrives; the test passes only if the dialog ends up
		// closed and no exception escapes when the reply reaches a fragment that has left.
		activity.onBackPressed();
		waitFor(() -> !loading.isShowing());

		// One favourite on the server gives the list a row from which to open the add-to-playlist
		// menu.
		NetworkManager.getHTTPPostRequestResponse(URLManager.TOGGLE_FAVOURITE_URL, Arrays.<NameValuePair>asList(new BasicNameValuePair("userID", user),
				new BasicNameValuePair("songID", "1"), new BasicNameValuePair("isFavorited", "1")));
		ListView listed = favourites(activity, "1 Tracks");
		menu(listed.getChildAt(1).findViewById(R.id.dropDownImageView), R.id.addToPlaylistTextView).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.playlistNameEditText)).setText("Later");
		create.findViewById(R.id.savePlaylistButton).performClick();
		// Saving shows another dialog, which is left with back before the playlist answer comes,
		// under the same rule as the loading dialog above.
		Dialog saving = ShadowDialog.getLatestDialog();
		activity.onBackPressed();
		waitFor(() -> !saving.isShowing());
	}
}
