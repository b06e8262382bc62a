/*
 * Checks dialogs and the drawer in MainActivity under Robolectric. The share dialog opened from an
 * artist screen carries the artist link and passes it to a Facebook intent. Taps inside the
 * dialog's content keep it open, while taps on its outer area close it. The large image dialog
 * loads a served bitmap and closes from its cross. Both dialogs, shown directly, come back with
 * their content after the activity is recreated. The drawer switches the container fragment and
 * logs out. The shown helper waits for a dialog fragment by tag and asserts that its Dialog is
 * visible.
 */
package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.fragments.ArtistScreenFragment;
import com.calroro.csongs.fragments.FavoritesFragment;
import com.calroro.csongs.fragments.NavigationDrawerFragment;
import com.calroro.csongs.fragments.QueueFragment;
import com.calroro.csongs.main.LoginActivity;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.ShareDialog;
import com.calroro.csongs.utils.ShowLargeImageDialog;
import com.calroro.csongs.utils.URLManager;
import com.dranonor.famous.qadri.naats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The share dialog (and its Facebook link) and the large image dialog with the
 * served image, both kept through a rotation, the navigation drawer and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest
{
	@Test
	public void shareAndLargeImageDialogsOpenFromAnArtistAndClose() throws Exception
	{
		logIn("dialogs@example.com");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The artist is built by hand; its id ends the share link and its picture file name is
		// what the large image dialog loads.
		Artist artist = new Artist();
		artist.id = "2";
		artist.name = "Bilal Hassan";
		artist.pic_file_name = "artist2.png";
		final ArtistScreenFragment fragment = ArtistScreenFragment.newInstance(artist);
		// commitNow runs the transaction synchronously, so getView works on the next line without
		// idling.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
		final TextView name = (TextView) fragment.getView().findViewById(R.id.albumNameTextView);
		waitFor(() -> "Bilal Hassan".equals(name.getText().toString()));

		fragment.getView().findViewById(R.id.shareLinearLayout).performClick();
		DialogFragment share = shown(activity, "shareDialog");
		assertEquals("Bilal Hassan", ((TextView) share.getView().findViewById(R.id.titleTextView)).getText().toString());
		String link = ((TextView) share.getView().findViewById(R.id.linkTextView)).getText().toString();
		assertTrue(link.endsWith("/artist/2"));
		share.getView().findViewById(R.id.shareFacebookButton).performClick();
		// The Facebook button starts an activity whose data URI carries the share link in its u
		// query parameter; the shadow hands back that intent.
		assertEquals(link, shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("u"));
		// A tap on the inner content leaves the dialog added, while a tap on the outer
		// dialogMainContent dismisses it.
		share.getView().findViewById(R.id.mainDialogContentLinearLayout).performClick();
		assertTrue(share.isAdded());
		share.getView().findViewById(R.id.dialogMainContent).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("shareDialog") == null);

		fragment.getView().findViewById(R.id.albumImageView).performClick();
		DialogFragment image = shown(activity, "showLargeImageDialog");
		final ImageView served = (ImageView) image.getView().findViewById(R.id.desiredImageView);
		// The check passes once the ImageView holds a BitmapDrawable, that is, after the served
		// image has been set.
		waitFor(() -> served.getDrawable() instanceof BitmapDrawable);
		image.getView().findViewById(R.id.crossImageView).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("showLargeImageDialog") == null);
	}

	@Test
	public void shareAndLargeImageDialogsComeBackAfterARotation() throws Exception
	{
		logIn("rotate@example.com");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The link is SHARE_URL_ARTIST followed by the artist id, so it can be compared exactly
		// after the rotation.
		String link = ShareDialog.SHARE_URL_ARTIST + "2";
		new ShareDialog(link, "Bilal Hassan", null, null).show(controller.get().getSupportFragmentManager(), "shareDialog");
		new ShowLargeImageDialog(URLManager.NAAT_MEDIA_URL + "artist2.png").show(controller.get().getSupportFragmentManager(), "showLargeImageDialog");
		// Waiting for the dialog shown second means both show transactions have run before the
		// activity is recreated.
		shown(controller.get(), "showLargeImageDialog");
		// recreate destroys and rebuilds the activity, so the fragment manager restores the
		// dialogs from saved state; controller.get() now returns the new activity.
		controller.recreate();

		DialogFragment share = shown(controller.get(), "shareDialog");
		assertEquals("Bilal Hassan", ((TextView) share.getView().findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(link, ((TextView) share.getView().findViewById(R.id.linkTextView)).getText().toString());
		final ImageView served = (ImageView) shown(controller.get(), "showLargeImageDialog").getView().findViewById(R.id.desiredImageView);
		// Requiring a width of 16 checks that the restored dialog loads the served bitmap again,
		// not merely that some drawable is present.
		waitFor(() -> served.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) served.getDrawable()).getBitmap().getWidth() == 16);
	}

	/**
	 * Waits for a fragment with the tag, casts it to DialogFragment and asserts that its Dialog is
	 * showing; callers must pass the tags the app uses.
	 */
	private static DialogFragment shown(final MainActivity activity, final String tag) throws Exception
	{
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(dialog.getDialog().isShowing());
		return dialog;
	}

	@Test
	public void drawerSwitchesSectionsAndLogsOut() throws Exception
	{
		logIn("drawer@example.com");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.menuButton).performClick();
		final NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// The drawer fragment's root view is itself the ListView of sections.
		ListView items = (ListView) drawer.getView();

		// Position 2 leads to FavoritesFragment and position 5 to QueueFragment, both checked in
		// R.id.container.
		items.performItemClick(null, 2, 2);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritesFragment);
		items.performItemClick(null, 5, 5);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QueueFragment);

		// Position 6 logs out: the activity finishes and LoginActivity starts.
		items.performItemClick(null, 6, 6);
		assertTrue(activity.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The defaults true and null would be returned if the keys were simply gone, so these
		// asserts show that false and an empty string were stored.
		assertFalse(Prefs.getBoolean(activity, "KEY_USER_LOGEDIN", true));
		assertEquals("", Prefs.getString(activity, "KEY_USER_ID", null));
	}
}
