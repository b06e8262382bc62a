package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.fragments.ArtistScreenFragment;
import com.calroro.csongs.fragments.DiscoverAlbumScreenFragment;
import com.calroro.csongs.main.MainActivity;
import com.dranonor.famous.qadri.naats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: discover sections, a section's album, the artists listing and an artist. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTest
{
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
		waitFor(() -> sections.getAdapter() != null && "Top Ten".equals(first(sections)));
		activity.findViewById(R.id.moodsButton).performClick();
		waitFor(() -> "Calm".equals(first(sections)));

		sections.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DiscoverAlbumScreenFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		final TextView count = (TextView) activity.findViewById(R.id.albumSongsCountTextView);
		final AdapterView<?> songs = (AdapterView<?>) activity.findViewById(R.id.detail_list);
		waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 4);
		assertEquals("Calm", ((TextView) activity.findViewById(R.id.albumNameTextView)).getText().toString());
		songs.performItemClick(null, 1, 0);
		waitForPlaying(activity, ((Naat) songs.getAdapter().getItem(1)).title);

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.artistsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final AdapterView<?> artists = (AdapterView<?>) activity.findViewById(R.id.dicover_list);
		waitFor(() -> artists.getAdapter() != null && artists.getAdapter().getCount() == 3);
		artists.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ArtistScreenFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		final TextView name = (TextView) activity.findViewById(R.id.albumNameTextView);
		waitFor(() -> "Bilal Hassan".equals(name.getText().toString()));
	}
}
