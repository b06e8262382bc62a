/*
 * Robolectric tests that drive the Discover flow against the in-process music server. Each test
 * works through real screens with clicks and back presses. It uses waitFor to pump the main looper
 * until a list, the queue or the mini player's title reaches the expected state. The queue itself
 * is read straight from its table through queued().
 */
package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.csongs.adapter.GenresAdapter;
import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.fragments.ArtistScreenFragment;
import com.calroro.csongs.fragments.DiscoverAlbumScreenFragment;
import com.calroro.csongs.interfaces.ApiResultListener;
import com.calroro.csongs.fragments.SongAlbumScreenFragment;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.utils.JsonFetecher;
import com.dranonor.famous.qadri.naats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import musicserver.MusicServer;

/**
 * Discover sections, a section's album (queued, played), the artists listing, an
 * artist and its album played, and the player's way back to the artist and its picture; an artist
 * and an album left before their data arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTest
{
	/**
	 * For DiscoverFragment's adapter the first item is a section name, because that adapter holds
	 * plain strings.
	 */
	private static String first(AdapterView<?> list)
	{
		return list.getAdapter().getItem(0).toString();
	}

	@Test
	public void sectionsOpenTheirAlbumAndArtistsOpenTheirScreen() throws Exception
	{
		logIn("discover@example.com");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final AdapterView<?> sections = (AdapterView<?>) activity.findViewById(R.id.discoverListView);
		// The top charts load when DiscoverFragment's view is created, so the first list needs no
		// click.
		waitFor(() -> sections.getAdapter() != null && "Top Ten".equals(first(sections)));
		activity.findViewById(R.id.moodsButton).performClick();
		waitFor(() -> "Calm".equals(first(sections)));

		// Taps the first mood; the item listener opens that entry's album by its _id.
		sections.performItemClick(null, 0, 0);
		// The fragment commit is asynchronous, so the main looper is idled before the container is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DiscoverAlbumScreenFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		final TextView count = (TextView) activity.findViewById(R.id.albumSongsCountTextView);
		final AdapterView<?> songs = (AdapterView<?>) activity.findViewById(R.id.detail_list);
		waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 4);
		assertEquals("Calm", ((TextView) activity.findViewById(R.id.albumNameTextView)).getText().toString());
		activity.findViewById(R.id.addToQueueLinearLayout).performClick();
		// Four songs are listed, but the expected queue holds these three titles, in this order,
		// with the first one playing.
		waitFor(() -> queued().equals(Arrays.asList("Quiet Evening", "Candle Light", "Rain Song")));
		waitForPlaying(activity, "Quiet Evening");
		// Tapping the fourth row plays that row's song, whose title is read back from the adapter.
		songs.performItemClick(null, 3, 0);
		waitForPlaying(activity, ((Naat) songs.getAdapter().getItem(3)).title);
		// Deletes the second listed song from the queue table directly. Play must then restore the
		// same three titles, with the first one playing again.
		new QueueTableDataManager().delete((Naat) songs.getAdapter().getItem(1));
		activity.findViewById(R.id.playLinearLayout).performClick();
		waitFor(() -> queued().equals(Arrays.asList("Quiet Evening", "Candle Light", "Rain Song")));
		waitForPlaying(activity, "Quiet Evening");

		// Back pops the album screen and returns to the Discover buttons.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.artistsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final AdapterView<?> artists = (AdapterView<?>) activity.findViewById(R.id.dicover_list);
		waitFor(() -> artists.getAdapter() != null && artists.getAdapter().getCount() == 3);
		// Opens the second of the three listed artists.
		artists.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ArtistScreenFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		final TextView name = (TextView) activity.findViewById(R.id.albumNameTextView);
		waitFor(() -> "Bilal Hassan".equals(name.getText().toString()));

		// an album group's Play, with a song playing, then the player's Go to artist
		ExpandableListView albums = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		// The group view is built directly by the adapter with no convert view, rather than found
		// in the laid-out list.
		albums.getExpandableListAdapter().getGroupView(0, true, null, albums).findViewById(R.id.playLinearLayout).performClick();
		// The group's Play queues its two songs and starts the first one.
		waitFor(() -> queued().equals(Arrays.asList("Golden Road", "Old Friends")));
		waitForPlaying(activity, "Golden Road");
		// Opens the player from the mini player, then uses the go-to-artist entry in the player's
		// popup menu.
		activity.findViewById(R.id.musicControlBottomLinearLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.addImageView).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.goToArtistTextView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Fragment opened = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(ArtistScreenFragment.class, opened.getClass());
		// Reads through the new fragment's own view, so a view with the same id elsewhere cannot
		// match.
		waitFor(() -> "Bilal Hassan".equals(((TextView) opened.getView().findViewById(R.id.albumNameTextView)).getText().toString()));
		// its picture, named in the artist data, in the header and the large image dialog
		final ImageView picture = (ImageView) opened.getView().findViewById(R.id.albumImageView);
		waitFor(() -> picture.getDrawable() != null);
		picture.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ImageView large = (ImageView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showLargeImageDialog")).getView().findViewById(R.id.desiredImageView);
		// The large image dialog must end up with a decoded bitmap, not just any drawable.
		waitFor(() -> large.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aRequestWithNoScreenReportsNoResponseToItsListener() throws Exception
	{
		// An array element lets the anonymous listener record the call.
		final boolean[] timedOut = {false};
		// No context and no bundle: the fetcher runs with no screen attached.
		JsonFetecher fetcher = new JsonFetecher(null, "get", null);
		fetcher.setOnApiLIstner(new ApiResultListener()
		{
			public void onApiResult(String msg) {}
			public void onTimeOut() { timedOut[0] = true; }
			public void onBackgroundProcess(String response) {}
		});
		// Nothing in this test starts a server on that port, so the request fails and must end in
		// onTimeOut.
		fetcher.execute("http://127.0.0.1:" + MusicServer.freePort() + "/site/getDiscoverSections");
		waitFor(() -> timedOut[0]);
	}

	@Test
	public void anArtistRowReboundToAThreeDigitIdShowsThatArtistsPicture() throws Exception
	{
		ArrayList<Artist> artists = new ArrayList<Artist>();
		// Two artists whose ids differ in length, one digit and three digits.
		for (String id : new String[] {"1", "123"})
		{
			Artist artist = new Artist();
			artist.id = id;
			artist.name = artist.description = "Artist " + id;
			artist.pic_file_name = "artist" + id + ".png";
			artists.add(artist);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GenresAdapter adapter = new GenresAdapter(activity, artists);
		ListView parent = new ListView(activity);
		View row = adapter.getView(0, null, parent);
		final ImageView picture = (ImageView) row.findViewById(R.id.dicover_image);
		waitFor(() -> picture.getDrawable() != null);
		final Drawable first = picture.getDrawable();
		// Rebinds the same row to the second artist; the picture must change to a different
		// drawable rather than keep the first one.
		adapter.getView(1, row, parent);
		waitFor(() -> picture.getDrawable() != null && picture.getDrawable() != first);
	}

	@Test
	public void anArtistAndAnAlbumLeftBeforeTheirDataArrivesLeaveTheAppRunning() throws Exception
	{
		logIn("hasty@example.com");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Artist artist = new Artist();
		artist.id = "2";
		artist.name = "Bilal Hassan";
		// Runs once with an artist screen and once with the album screen for id "3".
		for (Fragment screen : Arrays.asList(ArtistScreenFragment.newInstance(artist), SongAlbumScreenFragment.newInstance("3")))
		{
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen)
					.addToBackStack(screen.getClass().getName()).commit();
			// Runs the commit now, so the screen starts its load and shows its loading dialog
			// before Back is pressed.
			activity.getSupportFragmentManager().executePendingTransactions();
			Dialog loading = ShadowDialog.getLatestDialog();
			// Back pops the screen while its request is still pending; the loading dialog must
			// still close and the app must keep running.
			activity.onBackPressed();
			assertFalse(screen.isAdded());
			waitFor(() -> !loading.isShowing());
		}
	}

	/**
	 * Reads the queue table straight from QueueTableDataManager and lists the titles in the order
	 * getAllRecord returns them.
	 */
	private static List<String> queued()
	{
		List<String> titles = new ArrayList<String>();
		for (Naat song : new QueueTableDataManager().getAllRecord())
			titles.add(song.title);
		return titles;
	}
}
