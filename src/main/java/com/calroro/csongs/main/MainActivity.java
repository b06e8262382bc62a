/*
 * Main screen of the player: it hosts a navigation drawer, a fragment container that starts on the
 * discover screen, and a mini player bar at the bottom with a queue button. Playback requests from
 * other screens arrive as broadcasts. For each one, the receiver records the song in the queue
 * table, starts MusicService or signals it by broadcast, and then redraws the mini player and any
 * PlayerFragment on screen. The play/pause tag on the mini player's control image is shared state:
 * broadcasts and startup set it, and taps read it to choose between pause and resume. The receiver
 * is registered in onCreate and unregistered in onDestroy, and onBackPressed both offers an
 * interstitial ad and trims repeated back-stack entries.
 */
package com.calroro.csongs.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.auth.FacebookHandle;
import com.androidquery.callback.AjaxStatus;
import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.fragments.DiscoverFragment;
import com.calroro.csongs.fragments.FavoritesFragment;
import com.calroro.csongs.fragments.NavigationDrawerFragment;
import com.calroro.csongs.fragments.PlayerFragment;
import com.calroro.csongs.fragments.PlaylistsFragment;
import com.calroro.csongs.fragments.QueueFragment;
import com.calroro.csongs.fragments.SearchFragment;
import com.calroro.csongs.services.GetFavourtiesAndPutInMyApplication;
import com.calroro.csongs.services.MusicService;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.RoundedImageView;
import com.calroro.csongs.utils.Utils;
import com.calroro.csongs.utils.URLManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements the drawer callback, so drawer picks arrive in onNavigationDrawerItemSelected, and
 * one click listener serves the menu button, the queue button, the mini player bar and its
 * play/pause image.
 */
public class MainActivity extends FragmentActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener {

	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * The two tag values stored on musicControlImageView; onClick compares the tag with them to
	 * decide whether a tap pauses or resumes.
	 */
	private static final String PLAYING = "Playing";
	private static final String PAUSE = "Pause";
	private Button menuButton, queueButton;
	private LinearLayout musicControlBottomLinearLayout;
	/**
	 * Song shown in the mini player and handed to PlayerFragment.newInstance; it is null until a
	 * song is known and is set back to null by resetMiniPlayerViews.
	 */
	private Naat currentPlayingSong = null;
	private RoundedImageView songImageView;
	private ImageView musicControlImageView;
	private TextView selectSongToPlayTextView, songNameTextView,
			songArtistNameTextView;

	/**
	 * AQuery bound to this activity, used for the software layer setting and for the authenticated
	 * profile request.
	 */
	private AQuery aq;
	/**
	 * Created and loaded once in setUpAds; displayInterstitial only shows it when loading has
	 * finished.
	 */
	private InterstitialAd interstitial;
	private ArrayList<Naat> songsList = new ArrayList<Naat>();

	// The Facebook SSO Handle
	private FacebookHandle handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in order: the content view must exist before init looks up views, and init
		// must run before the receiver can update those views.
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		// Disable hardware Acceleration
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		aq.setLayerType11(View.LAYER_TYPE_SOFTWARE, paint);

		// Inflates the layout and sets it as the content view, so findViewById in init can resolve
		// the drawer, buttons and mini player views.
		setContentViewAndinitializeXYPositionOfQueueButton();

		init();

		// the user's favourites, so the song menus know them
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The stored user id is sent with the favourites request; an empty string is sent when no
		// id has been saved.
		params.add(new BasicNameValuePair("userID", Prefs.getString(this, "KEY_USER_ID", "")));
		new GetFavourtiesAndPutInMyApplication(params).execute();

		// Check Network state
		showAlertIfInternetNotAvailableAndExitApp();

		// Each of the seven actions added here is handled by one branch of
		// mMediaPlayerBroadcastReceiver.onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Utils.BR_ACTION_PLAY_SONG);
		intentFilter.addAction(Utils.BR_ACTION_PLAY_ALL_ALBUM);
		intentFilter.addAction(Utils.BR_ACTION_SHOW_MINI_PLAYER);
		intentFilter.addAction(Utils.BR_ACTION_RESET_PLAYER_LAYOUT);
		intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED);
		intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED);
		intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED);
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(mMediaPlayerBroadcastReceiver, intentFilter);

		// Enable ads here
		setUpAds();
	}

	/**
	 * The ad request is started here, but the ad is only shown when displayInterstitial runs,
	 * which happens on each back press.
	 */
	private void setUpAds() {
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial
				.setAdUnitId(getString(R.string.admob_publisher_id_intesitial));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

	}

	/**
	 * Returns true only if a loaded ad was shown; if the ad has not finished loading, nothing is
	 * shown and false is returned.
	 */
	public boolean displayInterstitial() {
		boolean isInterstitialDisplayed = false;
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
			isInterstitialDisplayed = true;
		}
		return isInterstitialDisplayed;
	}

	/**
	 * Positions on screen are only valid after layout, so the queue button's coordinates are read
	 * in a one-shot global layout listener rather than right after inflating.
	 */
	private void setContentViewAndinitializeXYPositionOfQueueButton() {
		final DrawerLayout mainLayout = (DrawerLayout) getLayoutInflater()
				.inflate(R.layout.activity_main, null);
		ViewTreeObserver vto = mainLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first layout pass so the coordinates are
				// saved once; removeOnGlobalLayoutListener exists from Jelly Bean, and older
				// releases use the deprecated removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mainLayout.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					mainLayout.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

				// getLocationOnScreen fills index 0 with x and index 1 with y; the logged y adds
				// the button height, giving its bottom edge.
				int[] xyPosition = new int[2];
				queueButton.getLocationOnScreen(xyPosition);
				int x = xyPosition[0];
				int y = xyPosition[1] + (queueButton.getHeight());
				PLog.showLog("queue position x : " + x + " y : " + y);

				// The saved values are the raw top-left screen coordinates of the queue button,
				// without the height that was added for the log.
				Prefs.saveInt(MainActivity.this, "KEY_QUEUE_POSITION_X_VALUE", xyPosition[0]);
				Prefs.saveInt(MainActivity.this, "KEY_QUEUE_POSITION_Y_VALUE", xyPosition[1]);
			}
		});
		// Set after the listener is attached, so the first layout of this view tree triggers it.
		setContentView(mainLayout);

	}

	private void showAlertIfInternetNotAvailableAndExitApp() {
		if (!NetworkManager.isNetworkAvailable(MainActivity.this)) {
			// The dialog cannot be cancelled, so with no network the only way out is OK, which
			// closes the activity.
			new AlertDialog.Builder(MainActivity.this)
					.setMessage(getString(R.string.internet_required_alert))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.Ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();

								}
							}).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; the receiver field is used for both
		// calls.
		unregisterReceiver(mMediaPlayerBroadcastReceiver);

	}


	/**
	 * Clears the old artwork and then loads the album image by URL, shows the pause icon, fills in
	 * the title and artist, and swaps the placeholder text for the song text. The tag on the
	 * control image is not changed here.
	 */
	private void setMiniPlayerViews(Naat songObj) {
		songImageView.setImageBitmap(null);
		String imageUrl = "";


		// Album photo paths split a nine-digit zero-padded id into three groups of three; a
		// two-digit id such as 42 gives 000/000/042.
		if((""+songObj.albumID).length() == 2){
			imageUrl = URLManager.MEDIA_URL + "system/albums/photos/000/000/0"+songObj.albumID+"/original/"+songObj.albumThumb;
		}
		// A one-digit id such as 7 gives 000/000/007.
		if((""+songObj.albumID).length() == 1){
			imageUrl = URLManager.MEDIA_URL + "system/albums/photos/000/000/00"+songObj.albumID+"/original/"+songObj.albumThumb;
		}
		// longer ids are padded to nine digits in groups of three: 1234 gives 000/001/234
		if((""+songObj.albumID).length() > 2){
			// The padded string is always nine characters, because substring drops as many leading
			// characters as the id has digits; 123 gives 000000123, which becomes 000/000/123.
			String id = ("000000000"+songObj.albumID).substring((""+songObj.albumID).length());
			imageUrl = URLManager.MEDIA_URL + "system/albums/photos/"+id.substring(0,3)+"/"+id.substring(3,6)+"/"+id.substring(6)+"/original/"+songObj.albumThumb;
		}
		// The rounded image is requested at one tenth of the window width.
		Utils.downloadAndShowRoundedImageInImageView(songImageView,
				((int) (Utils.getWindowWidht(MainActivity.this) * .1f)), imageUrl);
		musicControlImageView.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.pause));
		songNameTextView.setText(songObj.title);
		songArtistNameTextView.setText(songObj.artistName);
		selectSongToPlayTextView.setVisibility(View.GONE);
		songNameTextView.setVisibility(View.VISIBLE);
		songArtistNameTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the mini player to its empty state: no current song, the placeholder artwork, the
	 * play icon, and only the select-a-song text visible.
	 */
	private void resetMiniPlayerViews() {
		currentPlayingSong = null;
		songImageView.setImageBitmap(Utils.getCircleBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.que_header)));
		musicControlImageView.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.play));
		selectSongToPlayTextView.setVisibility(View.VISIBLE);
		songNameTextView.setVisibility(View.GONE);
		songArtistNameTextView.setVisibility(View.GONE);
	}
	/**
	 * Runs on the main thread for each registered action, so it can update views directly; the
	 * actions are compared one by one with equals.
	 */
	private BroadcastReceiver mMediaPlayerBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The song arrives as a serializable extra named song.
			if (intent.getAction().equals(Utils.BR_ACTION_PLAY_SONG)) {
				currentPlayingSong = (Naat) intent.getSerializableExtra("song");
				// add this song inside DB
				QueueTableDataManager dataDoa = new QueueTableDataManager();
				// An id of -1 is the branch treated below as the song already being in the queue
				// table.
				long id = dataDoa.add(currentPlayingSong);

				if (id != -1) {
					// The static IS_RUNNING flag decides the path: if the service is not running,
					// it is started with a Play extra, and if it is running, it is told by
					// broadcast.
					if (!MusicService.IS_RUNNING) {
						Intent serviceIntent = new Intent(MainActivity.this,
								MusicService.class);
						serviceIntent.putExtra("Play", "Last");
						startService(serviceIntent);
					} else {
						Intent serviceBr = new Intent(
								Utils.BR_ACTION_START_PLAYING_SELECTED_SONG);
						sendBroadcast(serviceBr);
					}
				} else {// song already exists inside DB
					if (!MusicService.IS_RUNNING) {
						Intent serviceIntent = new Intent(MainActivity.this,
								MusicService.class);
						serviceIntent.putExtra("Play", "Already_Added");
						serviceIntent.putExtra("Naat", currentPlayingSong);
						startService(serviceIntent);
					} else {
						Intent serviceBr = new Intent(
								Utils.BR_ACTION_START_PLAYING_ALREADY_ADDED);
						serviceBr.putExtra("Naat", currentPlayingSong);
						sendBroadcast(serviceBr);
					}
				}

				// The top back-stack entry's name is the fragment class name used in
				// addToBackStack, so comparing it with PlayerFragment's name tells whether the
				// full player is in front.
				int count = getSupportFragmentManager()
						.getBackStackEntryCount();

				// If the Music Player is onScreen and a new Naat is selected
				// then Change it to new Naat otherwise do nothing.
				if (count > 0
						&& getSupportFragmentManager()
								.getBackStackEntryAt(count - 1).getName()
								.equals(PlayerFragment.class.getName())) {
					PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager()
							.findFragmentByTag(PlayerFragment.class.getName());
					if (playerFragment != null)
						playerFragment.setUiWithCurrentSong(currentPlayingSong);

				}
				// The mini player is updated in every case, even when the full player is showing.
				setMiniPlayerViews(currentPlayingSong);

				// Sent after the queue table has been written, so listeners that reload the song
				// list see the new entry.
				context.sendBroadcast(new Intent(
						Utils.BR_ACTION_UPDATE_SONGS_LIST));
			} else if (intent.getAction().equals(
					Utils.BR_ACTION_PLAY_ALL_ALBUM)) {
				QueueTableDataManager queueTableDataManager = new QueueTableDataManager();
				// Playing a whole album starts from the first song in the queue table, so the mini
				// player shows that song before the service is started or signalled.
				currentPlayingSong = queueTableDataManager.getFirstSong();
				setMiniPlayerViews(currentPlayingSong);
				if (!MusicService.IS_RUNNING) {
					Intent serviceIntent = new Intent(MainActivity.this,
							MusicService.class);
					serviceIntent.putExtra("Play", "First");
					startService(serviceIntent);
				} else {
					Intent serviceBr = new Intent(
							Utils.BR_ACTION_START_PLAYING_ALL_ALBUM_SONG);
					sendBroadcast(serviceBr);
				}
			} else if (intent.getAction().equals(
					Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED)) {
				// The song is read back from MusicService rather than from the intent; if the
				// service returns null, nothing is updated.
				currentPlayingSong = MusicService.getPlayingSong();
				if (currentPlayingSong != null) {
					setMiniPlayerViews(currentPlayingSong);

					PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager()
							.findFragmentByTag(PlayerFragment.class.getName());
					if (playerFragment != null)
						playerFragment.setUiWithCurrentSong(currentPlayingSong);
				}

			} else if (intent.getAction().equals(
					Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED)) {
				// Setting the tag to PAUSE makes the next tap on the control image call
				// resumeCurrentSong.
				musicControlImageView.setTag(PAUSE);
				musicControlImageView.setImageBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.play));

				PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager()
						.findFragmentByTag(PlayerFragment.class.getName());
				if (playerFragment != null)
					playerFragment.togglePlayButtonImage(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.play), PAUSE);

			} else if (intent.getAction().equals(
					Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED)) {
				musicControlImageView.setTag(PLAYING);
				musicControlImageView.setImageBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.pause));
				PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager()
						.findFragmentByTag(PlayerFragment.class.getName());
				if (playerFragment != null)
					playerFragment.togglePlayButtonImage(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.pause), PLAYING);
			} else if (intent.getAction().equals(
					Utils.BR_ACTION_SHOW_MINI_PLAYER)) {
				// Only shows the bar; the song views are left as they are.
				musicControlBottomLinearLayout.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals(
					Utils.BR_ACTION_RESET_PLAYER_LAYOUT)) {

				// Listeners reload the song list first, then the mini player and any full player
				// in front are cleared.
				sendBroadcast(new Intent(
						Utils.BR_ACTION_UPDATE_SONGS_LIST));
				resetMiniPlayerViews();
				int count = getSupportFragmentManager()
						.getBackStackEntryCount();

				if (count > 0
						&& getSupportFragmentManager()
								.getBackStackEntryAt(count - 1).getName()
								.equals(PlayerFragment.class.getName())) {
					PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager()
							.findFragmentByTag(PlayerFragment.class.getName());
					if (playerFragment != null)
						playerFragment.resetViews();
				}
			}
		}
	};

	/**
	 * Looks up the views, applies the Lato font, wires the click listeners and the drawer, adds
	 * the discover screen, and then restores the mini player from the service's static state.
	 */
	private void init() {
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		menuButton = (Button) findViewById(R.id.menuButton);
		queueButton = (Button) findViewById(R.id.queueButton);
		musicControlBottomLinearLayout = (LinearLayout) findViewById(R.id.musicControlBottomLinearLayout);

		songImageView = (RoundedImageView) findViewById(R.id.songImageView);
		selectSongToPlayTextView = (TextView) findViewById(R.id.selectSongToPlayTextView);
		songNameTextView = (TextView) findViewById(R.id.songNameTextView);
		songArtistNameTextView = (TextView) findViewById(R.id.songArtistNameTextView);
		musicControlImageView = (ImageView) findViewById(R.id.musicControlImageView);

		selectSongToPlayTextView.setTypeface(PFonts.getInstance(
				MainActivity.this).getFont(PFonts.FONT_LATO_REGULAR));
		songNameTextView.setTypeface(PFonts.getInstance(MainActivity.this)
				.getFont(PFonts.FONT_LATO_REGULAR));
		songArtistNameTextView.setTypeface(PFonts.getInstance(
				MainActivity.this).getFont(PFonts.FONT_LATO_REGULAR));

		menuButton.setOnClickListener(this);
		queueButton.setOnClickListener(this);
		musicControlImageView.setOnClickListener(this);
		musicControlBottomLinearLayout.setOnClickListener(this);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		songImageView.setImageBitmap(Utils.getCircleBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_launcher)));

		// The first discover screen is added without addToBackStack, so the back stack starts
		// empty.
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.fadein,
						R.anim.fadeout)
				.add(R.id.container,
						DiscoverFragment.newInstance(2),
						DiscoverFragment.class.getName()).commit();

		// An intent marked as coming from the service only redraws the song and does not set the
		// tag. Otherwise the IS_PLAYING and IS_PAUSED flags choose the tag and icon, in that
		// order.
		if (getIntent().hasExtra("From")
				&& getIntent().getStringExtra("From").equals("Service")) {
			currentPlayingSong = MusicService.getPlayingSong();
			if (currentPlayingSong != null)
				setMiniPlayerViews(currentPlayingSong);

		} else if (MusicService.IS_PLAYING) {
			currentPlayingSong = MusicService.getPlayingSong();
			if (currentPlayingSong != null) {
				setMiniPlayerViews(currentPlayingSong);
				musicControlImageView.setTag(PLAYING);
				musicControlImageView.setImageBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.pause));
			}
		} else if (MusicService.IS_PAUSED) {
			currentPlayingSong = MusicService.getPlayingSong();
			if (currentPlayingSong != null) {
				setMiniPlayerViews(currentPlayingSong);
				musicControlImageView.setTag(PAUSE);
				musicControlImageView.setImageBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.play));
			}
		} else {
			// With no song playing or paused, the tag starts as PAUSE, so a tap tries to resume.
			musicControlImageView.setTag(PAUSE);
			musicControlImageView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.play));
		}
	}

	/**
	 * Set to true when the discover screen is chosen from the drawer or shown by showHomeFragment,
	 * and to false for every other screen.
	 */
	public boolean isHome = true;

	/**
	 * Positions 0 to 5 map to search, discover, favourites, playlists, player and queue. Any other
	 * value still updates the bar's visibility but changes no fragment.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		fragmentTransaction.setCustomAnimations(R.anim.fadein,
				R.anim.fadeout);
		// Position 4 opens the full player, so the mini player bar is hidden; every other position
		// shows it.
		if (position == 4) {
			musicControlBottomLinearLayout.setVisibility(View.GONE);
		} else {
			musicControlBottomLinearLayout.setVisibility(View.VISIBLE);
		}
		// Each case replaces the container and pushes a back-stack entry named after the fragment
		// class, which is what onBackPressed and the receiver compare against.
		switch (position) {
		case 0:
			fragmentTransaction
					.replace(R.id.container, new SearchFragment())
					.addToBackStack(SearchFragment.class.getName()).commit();
			isHome = false;
			break;
		case 1:
			// newInstance receives position + 1, so discover opened from the drawer gets 2, the
			// same value used for the first discover screen in init.
			fragmentTransaction
					.replace(R.id.container,
							DiscoverFragment.newInstance(position + 1))
					.addToBackStack(DiscoverFragment.class.getName()).commit();
			isHome = true;
			break;
		case 2:
			fragmentTransaction
					.replace(R.id.container, FavoritesFragment.newInstance())
					.addToBackStack(FavoritesFragment.class.getName()).commit();
			isHome = false;
			break;
		case 3:
			fragmentTransaction
					.replace(R.id.container,
							PlaylistsFragment.newInstance(position + 1))
					.addToBackStack(PlaylistsFragment.class.getName()).commit();
			isHome = false;
			break;
		case 4:
			// Only the player is also added with a tag, so findFragmentByTag can find it later in
			// the receiver.
			fragmentTransaction
					.replace(
							R.id.container,
							PlayerFragment.newInstance(position + 1,
									currentPlayingSong),
							PlayerFragment.class.getName())
					.addToBackStack(PlayerFragment.class.getName()).commit();
			isHome = false;
			break;
		case 5:
			fragmentTransaction
					.replace(R.id.container,
							QueueFragment.newInstance(position + 1))
					.addToBackStack(QueueFragment.class.getName()).commit();
			isHome = false;
			break;
		default:
			break;

		}
	}

	public void onSectionAttached(int number) {
	}

	/**
	 * Request code that onActivityResult uses to route the sign-in result to the Facebook handle.
	 */
	final static int REQUEST_CODE_AUTH = 1002;

	/**
	 * When offline, only a toast is shown. When online, a progress dialog opens, SSO starts with
	 * REQUEST_CODE_AUTH, and the profile request is sent through the authenticated AQuery.
	 */
	public void auth_facebook_sso() {

		if (!Utils.isOnline(MainActivity.this)) {
			Toast.makeText(MainActivity.this, "You are offline.",
					Toast.LENGTH_LONG).show();
		} else {
			Utils.showDialog(MainActivity.this, "Please wait...", true);
			String appId = Utils.APP_ID;
			handle = new FacebookHandle(MainActivity.this, appId, Utils.PERMISSIONS);
			handle.sso(REQUEST_CODE_AUTH);

			// The callback is named by the string facebookCb and looked up on this activity, so
			// renaming that method breaks the callback.
			String url = "https://graph.facebook.com/me?fields=id,name,email,location,picture";

			// handle is passed to AQuery.auth() so the request is supplied
			// with the access token
			this.aq.auth(handle).ajax(url, JSONObject.class, this,
					"facebookCb");
		}

	}

	/**
	 * callback for the profile request made in auth_facebook_sso
	 */
	public void facebookCb(String url, JSONObject jo, AjaxStatus status) {

		// The progress dialog is hidden and the toast shown only when a handle exists and a JSON
		// profile came back; otherwise the dialog stays open.
		if (handle != null && jo != null) {
			Utils.hideDialog();

			Toast.makeText(MainActivity.this, "Your are logged in.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Pass onActivityResult to FacebookHandle for the SSO request
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_CODE_AUTH results are passed on, and only when a handle was created; other
		// request codes are ignored.
		switch (requestCode) {

		case REQUEST_CODE_AUTH:
			if (handle != null)
				handle.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press first tries to show the interstitial, then goes on with normal back
		// handling whether or not an ad appeared.
		displayInterstitial();
		// An open drawer takes the back press and is only closed.
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		} else {
			// Leaving the full player brings the mini player bar back, matching where it was
			// hidden.
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0
					&& getSupportFragmentManager()
							.getBackStackEntryAt(count - 1).getName()
							.equals(PlayerFragment.class.getName())) {
				musicControlBottomLinearLayout.setVisibility(View.VISIBLE);
			}
			// A discover screen on top ends the activity instead of popping it.
			if (count > 0
					&& getSupportFragmentManager()
							.getBackStackEntryAt(count - 1).getName()
							.equals(DiscoverFragment.class.getName())) {
				finish();
			} else if (count > 1
					&& getSupportFragmentManager()
							.getBackStackEntryAt(count - 1)
							.getName()
							.equals(getSupportFragmentManager()
									.getBackStackEntryAt(count - 2).getName())) {
				// When the top two entries share a name, popBackStack is requested once per loop
				// pass while the entry at the top index saved before the loop still has that name,
				// up to count times.
				String duplicateFragmentName = getSupportFragmentManager()
						.getBackStackEntryAt(count - 1).getName();
				for (int i = count; i > 0; i--) {
					if (getSupportFragmentManager()
							.getBackStackEntryAt(count - 1).getName()
							.equals(duplicateFragmentName))
						getSupportFragmentManager().popBackStack();
				}
			} else {
				// After the normal pop, an empty back stack or a discover screen on top leads to
				// showHomeFragment, which replaces the container with a new discover screen.
				super.onBackPressed();
				count = getSupportFragmentManager().getBackStackEntryCount();
				if (count == 0) {
					showHomeFragment();
				} else {
					if (count > 0
							&& getSupportFragmentManager()
									.getBackStackEntryAt(count - 1).getName()
									.equals(DiscoverFragment.class.getName())) {
						showHomeFragment();
					}
				}

			}
		}

	}

	/**
	 * Replaces the container without adding a back-stack entry, so this home screen is not pushed
	 * onto the back stack.
	 */
	private void showHomeFragment() {
		isHome = true;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transeciton = fragmentManager.beginTransaction();
		transeciton.setCustomAnimations(R.anim.fadein,
				R.anim.fadeout);
		transeciton.replace(R.id.container, DiscoverFragment.newInstance(0))
				.commit();
	}

	/**
	 * Used by the queue button; unlike the drawer path, it passes 0 to newInstance.
	 */
	private void showQueueFragment() {
		isHome = false;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transeciton = fragmentManager.beginTransaction();
		transeciton.setCustomAnimations(R.anim.fadein,
				R.anim.fadeout);
		transeciton.replace(R.id.container, QueueFragment.newInstance(0))
				.addToBackStack(QueueFragment.class.getName()).commit();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id, so each of the four registered views has its own case.
		switch (v.getId()) {
		case R.id.menuButton:
			mNavigationDrawerFragment.openDrawer();
			break;
		case R.id.queueButton:
			showQueueFragment();
			break;
		case R.id.musicControlBottomLinearLayout:
			// The bar is hidden while the full player is showing; onBackPressed shows it again
			// when the player entry is on top.
			musicControlBottomLinearLayout.setVisibility(View.GONE);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transeciton = fragmentManager
					.beginTransaction();
			transeciton.setCustomAnimations(R.anim.fadein,
					R.anim.fadeout);
			transeciton
					.replace(
							R.id.container,
							PlayerFragment
									.newInstance(0, currentPlayingSong),
							PlayerFragment.class.getName())
					.addToBackStack(PlayerFragment.class.getName()).commit();

			break;
		case R.id.musicControlImageView:
			// Taps do nothing if the service has no instance; otherwise the tag chooses the
			// action: PLAYING pauses and changes the tag to PAUSE, and PAUSE resumes and changes
			// it to PLAYING. Any other tag is ignored.
			MusicService musicService = MusicService.getInstance();
			if (musicService != null) {
				if (PLAYING.equals(v.getTag())) {
					musicService.pauseCurrentSong();
					v.setTag(PAUSE);
					musicControlImageView.setImageBitmap(BitmapFactory
							.decodeResource(getResources(), R.drawable.play));
				} else if (PAUSE.equals(v.getTag())) {
					musicService.resumeCurrentSong();
					v.setTag(PLAYING);
					musicControlImageView.setImageBitmap(BitmapFactory
							.decodeResource(getResources(), R.drawable.pause));
				}
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Analytics tracking starts and stops with the activity's visible lifetime, paired in onStart
	 * and onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
