/*
 * Tests MusicService and PlayerFragment under Robolectric against a queue filled before each test
 * with the songs of albums 1 and 2. Each song is registered with ShadowMediaPlayer as a 2000 ms
 * clip. Services are not run by themselves here: start() builds MusicService from an intent,
 * either taken from the application shadow after a UI tap or built by hand, and idles the main
 * looper. The service field is destroyed after each test unless the test has already done so and
 * cleared it. Playback state is read from MusicService's static IS_PLAYING, IS_PAUSED and
 * IS_RUNNING flags and getPlayingSong().
 */
package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Albums;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.fragments.PlayerFragment;
import com.calroro.csongs.fragments.QueueFragment;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.services.MusicService;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.URLManager;
import com.dranonor.famous.qadri.naats.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A queued song played by MusicService, shared, paused and resumed (with the notification's
 * button following), skipped, and shuffle and repeat kept; the time labels of a song over an hour.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest
{
	private ServiceController<MusicService> service;

	/** Queues the songs of albums 1 and 2 as the album screens get them, each served as a 2 s WAV. */
	@Before
	public void queueSongs()
	{
		for (String id : new String[] { "1", "2" })
		{
			// The JSON is fetched synchronously and parsed with Gson into Albums; the first
			// album's naats are queued in order, so the queue holds album 1's songs and then album
			// 2's.
			String json = NetworkManager.getHTTPGetRequestResponse(URLManager.GET_SONG_ALBUM_DATA + id);
			for (Naat song : new Gson().fromJson(json, Albums.class).albums.get(0).naats)
			{
				new QueueTableDataManager().add(song);
				// MediaInfo(2000, 0) gives each URL a 2000 ms length with no preparation delay;
				// the idleFor(2100) steps in the tests step just past that length.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.url), new ShadowMediaPlayer.MediaInfo(2000, 0));
			}
		}
	}

	@After
	public void stopService()
	{
		if (service != null)
			service.destroy();
	}

	private void start(Intent intent)
	{
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand; idling then runs
		// what the service posted to the main looper.
		service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String playing()
	{
		// Returns the playing title only while IS_PLAYING is set, so a paused or stopped service
		// reads as null.
		return MusicService.IS_PLAYING ? MusicService.getPlayingSong().title : null;
	}

	/** Whether the notification's play button shows the given icon. */
	private boolean notificationShows(int icon)
	{
		// Inflates the last foreground notification's RemoteViews and compares the play button's
		// bitmap with the decoded resource using sameAs.
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		ImageView button = (ImageView) notification.contentView.apply(context(), null).findViewById(R.id.playSongImageView);
		return ((BitmapDrawable) button.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(context().getResources(), icon));
	}

	@Test
	public void aQueuedSongPlaysPausesSkipsAndShuffleAndRepeatAreKept() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.queueButton).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QueueFragment);
		ListView queue = (ListView) activity.findViewById(R.id.dragSortListView);
		// Tapping the queue row records a service start; the intent is then run by hand through
		// start().
		queue.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		start(shadowOf((Application) context()).getNextStartedService());
		assertEquals("Morning Prayer", playing());

		// The bottom music bar opens PlayerFragment, whose title view follows the playing song.
		activity.findViewById(R.id.musicControlBottomLinearLayout).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlayerFragment);
		final TextView title = (TextView) activity.findViewById(R.id.songNameTv);
		assertEquals("Morning Prayer", title.getText().toString());
		activity.findViewById(R.id.addImageView).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareTextView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
		assertEquals("Morning Prayer", ((TextView) share.getView().findViewById(R.id.titleTextView)).getText().toString());
		share.dismiss();
		// The play button toggles: the first click pauses, so IS_PAUSED is set, playing() is null
		// and the notification shows the play icon; the second click resumes with the pause icon.
		activity.findViewById(R.id.playImageView).performClick();
		assertTrue(MusicService.IS_PAUSED);
		assertEquals(null, playing());
		assertTrue(notificationShows(R.drawable.play));
		activity.findViewById(R.id.playImageView).performClick();
		assertEquals("Morning Prayer", playing());
		assertTrue(notificationShows(R.drawable.pause));

		activity.findViewById(R.id.forwardImageView).performClick();
		// Both the service's song and the player's title are awaited, because they update
		// separately.
		waitFor(() -> "Quiet Evening".equals(playing()) && "Quiet Evening".equals(title.getText().toString()));
		activity.findViewById(R.id.rewindImageView).performClick();
		waitFor(() -> "Morning Prayer".equals(playing()) && "Morning Prayer".equals(title.getText().toString()));

		// Each click flips the stored pref: shuffle and repeat become true, and the second repeat
		// click sets repeat back to false.
		activity.findViewById(R.id.shufleImageView).performClick();
		activity.findViewById(R.id.repeatImageView).performClick();
		assertTrue(Prefs.getBoolean(activity, "KEY_IS_SHUFLE_ON", false));
		assertTrue(Prefs.getBoolean(activity, "KEY_IS_REPEAT_ON", false));
		activity.findViewById(R.id.repeatImageView).performClick();
		assertFalse(Prefs.getBoolean(activity, "KEY_IS_REPEAT_ON", false));
	}

	@Test
	public void theEndOfASongRepeatsItOrMovesOnAndTheButtonsWrapAtTheEnds() throws Exception
	{
		// Play=Last starts on the last queued song; next from there goes to the first song, and
		// previous from the first stays on it.
		start(new Intent(context(), MusicService.class).putExtra("Play", "Last"));
		assertEquals("Candle Light", playing());
		MusicService player = MusicService.getInstance();
		player.playNextSong();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Light of Dawn", playing());
		player.playPreviousSong();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Light of Dawn", playing());

		Prefs.saveBoolean(context(), "KEY_IS_REPEAT_ON", true);
		// With repeat on, idling 2100 ms passes the 2000 ms length, so the song completes and the
		// same song plays again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("Light of Dawn", playing());

		Prefs.saveBoolean(context(), "KEY_IS_REPEAT_ON", false);
		// With repeat off, completion moves on to the next queued song.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("Morning Prayer", playing());

		// Two skips from the second song reach the last one; when it ends without repeat, playback
		// stops and the last song stays current instead of wrapping.
		player.playNextSong();
		player.playNextSong();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertFalse(MusicService.IS_PLAYING);
		assertEquals("Candle Light", MusicService.getPlayingSong().title);
	}

	@Test
	public void aSongThatCannotPlayIsPassedOverAndAKilledServiceStopsOnce() throws Exception
	{
		// MediaInfo(2000, 100) is 2 s long with a 100 ms preparation delay, plus an unknown error
		// scheduled at 500 ms; registering it for the first song's URL overrides the info from
		// queueSongs.
		ShadowMediaPlayer.MediaInfo corrupt = new ShadowMediaPlayer.MediaInfo(2000, 100);
		corrupt.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new QueueTableDataManager().getFirstSong().url), corrupt);
		start(new Intent(context(), MusicService.class).putExtra("Play", "First"));
		// After 1000 ms the error has fired, and the second queued song is expected to be playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("Morning Prayer", playing());

		// killTheService must stop the service itself; the test then destroys it and clears the
		// field so @After does not destroy it again.
		MusicService.getInstance().killTheService();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		service = null;
		assertFalse(MusicService.IS_RUNNING);
	}

	@Test
	public void thePlayerShowsTheArtOfAThreeDigitAlbumItsMenuAfterAStopAndLetsGoWhenLeft() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		start(new Intent(context(), MusicService.class).putExtra("Play", "First"));
		Naat song = new QueueTableDataManager().getFirstSong();
		// The song is given a three-digit album id and thumbnail before the player is built, and
		// the art is awaited as a non-null bitmap.
		song.albumID = "123";
		song.albumThumb = "album123.png";
		PlayerFragment player = PlayerFragment.newInstance(0, song);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, player, PlayerFragment.class.getName())
				.addToBackStack(PlayerFragment.class.getName()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		final ImageView art = (ImageView) activity.findViewById(R.id.albumImageView);
		waitFor(() -> art.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) art.getDrawable()).getBitmap() != null);

		// stopped, then a song sent to play: the menu button is back
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the service is destroyed, the player's menu button is invisible; a PLAY_NAAT
		// broadcast carrying the song makes it visible again.
		View menu = activity.findViewById(R.id.addImageView);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		activity.sendBroadcast(new Intent("PLAY_NAAT").putExtra("song", song));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, menu.getVisibility());

		// left within the three seconds after the song change: the service does not call it back
		start(shadowOf((Application) context()).getNextStartedService());
		// Leaving the player for the queue screen within the three-second window named above.
		activity.findViewById(R.id.queueButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(3500); // past the player's timer, which runs on its own thread
		// Reflection reads the service's private listener field, which must no longer hold the
		// PlayerFragment that was left.
		Field listener = MusicService.class.getDeclaredField("mOnSeekBarUpdateListner");
		listener.setAccessible(true);
		assertNotSame(player, listener.get(MusicService.getInstance()));
	}

	@Test
	public void aSongOfAnHourOrMoreShowsItsHours() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Naat song = new QueueTableDataManager().getFirstSong();
		PlayerFragment player = PlayerFragment.newInstance(0, song);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, player).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// 3900000 ms is 65 minutes, so the total reads 1:05:00; the seek to 3660000 ms, which is
		// 61 minutes, gives 1:01:00 for the progress label.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.url), new ShadowMediaPlayer.MediaInfo(3900000, 0));
		// A separate MediaPlayer is prepared and passed straight to onSeekBarUpdate, so the labels
		// are formatted from its duration and position without MusicService.
		MediaPlayer playing = new MediaPlayer();
		playing.setDataSource(song.url);
		playing.prepare();
		playing.seekTo(3660000);
		shadowOf(Looper.getMainLooper()).idle();
		player.onSeekBarUpdate(playing, 0);
		assertEquals("1:05:00", ((TextView) activity.findViewById(R.id.totalSongTimeTextView)).getText().toString());
		assertEquals("1:01:00", ((TextView) activity.findViewById(R.id.progressTimeTextView)).getText().toString());
	}
}
