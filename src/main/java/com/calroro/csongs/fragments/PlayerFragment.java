/*
 * Shows the now-playing screen for one song and relays the user's play, pause, skip, seek, shuffle
 * and repeat actions to the shared MusicService instance. The song arrives through the fragment
 * arguments, and setUiWithCurrentSong fills in its title, artist and album art. The service calls
 * back through onSeekBarUpdate and onCompletion to move the seek bar and the time labels. The
 * service also hands over its MediaPlayer, which is cached so that user drags on the seek bar can
 * seek it. A drop-down menu leads to server requests that list, create or extend the user's
 * playlists and toggle a favourite, and it can also open the song's album screen.
 */
package com.calroro.csongs.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.main.NaatsApplication;
import com.calroro.csongs.services.CreatePlayListService;
import com.calroro.csongs.services.GetUserPlayListService;
import com.calroro.csongs.services.ModifyPlayListService;
import com.calroro.csongs.services.MusicService;
import com.calroro.csongs.services.ToggleFavouriteSongService;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.ShareDialog;
import com.calroro.csongs.utils.Utils;
import com.calroro.csongs.utils.URLManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranonor.famous.qadri.naats.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seek bar listener is registered with the service in onCreateView and again three seconds
 * after each setUiWithCurrentSong call while the view exists, and it is removed in onDestroyView.
 * Without the removal, service callbacks would keep writing into destroyed views.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, MusicService.onSeekBarUpdate, SeekBar.OnSeekBarChangeListener  {

	/**
	 * Argument key for the drawer section index, which is read in onAttach and passed to
	 * MainActivity.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Tag values on the play button record which action the next tap performs: "Playing" means the
	 * next tap pauses, and "Pause" means it resumes.
	 */
	private static final String PAUSE = "Pause";
	private static final String PLAYING = "Playing";

	private View rootView;
	/**
	 * Replaced by the serialized argument in onCreateView; set to null by resetViews, which every
	 * menu action checks before using it.
	 */
	private Naat currentPlayingSong;
	private TextView songNameTv,artistNameTv;
	private ImageView addImageView;
	private ImageView rewindImageView;
	private ImageView playImageView;
	private ImageView forwardImageView;
	private ImageView shufleImageView;
	private ImageView repeatImageView;
	private Dialog mProgressDialog;
	private TextView progressTimeTextView;
	private TextView totalSongTimeTextView;
	private SeekBar songSeekBar;
	private ImageView albumImageView;
	/**
	 * Turns millisecond positions and durations from the MediaPlayer into minute:second labels,
	 * with the hours in front for a song of an hour or more.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
	/**
	 * Cached from onSeekBarUpdate so that onProgressChanged can seek. While it is null, user drags
	 * on the seek bar do nothing.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Kept as a field so each menu item's click listener can dismiss the popup that contains it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Kept as a field so the server success callbacks can close the dialog after a song is added
	 * or a playlist is created.
	 */
	private Dialog addToPlayListDialog;
	private AQuery aq;
	private ImageOptions options;


	/**
	 * Only the section number and the song are stored in the arguments, so both survive fragment
	 * re-creation. onCreateView and onAttach read them back and expect them to be present.
	 */
	public static PlayerFragment newInstance(int sectionNumber, Naat currentPlayingSong) {
		PlayerFragment fragment = new PlayerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putSerializable("song", currentPlayingSong);
		fragment.setArguments(args);
		return fragment;
	}

	public PlayerFragment() {
		currentPlayingSong = new Naat();
		// the labels are lengths, not times of day, so no time zone offset applies
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		aq = new AQuery(getActivity());
		Bundle bundle = getArguments();
		options = new ImageOptions();
		options.round = 15;
		options.memCache = true;
		options.fileCache = true;
		// Target width is 30% of the window width, so a 1080 px wide window gives 324 px.
		options.targetWidth = (int) (Utils.getWindowWidht(getActivity()) * 0.3F);
		options.fallback = 0;
		options.preset=null;
		options.animation=0;
		options.ratio = 0.75f;

		mProgressDialog = AppDialog.getProgressDialog(getActivity());

		// Replaces the empty Naat built by the constructor. The bundle is assumed non-null, which
		// holds when the fragment is created through newInstance.
		currentPlayingSong = (Naat) bundle.getSerializable("song");



		rootView = inflater.inflate(R.layout.fragment_player, container,false);
		songNameTv = (TextView) rootView.findViewById(R.id.songNameTv);
		artistNameTv = (TextView) rootView.findViewById(R.id.artistNameTv);
		progressTimeTextView = (TextView) rootView.findViewById(R.id.progressTimeTextView);
		totalSongTimeTextView = (TextView) rootView.findViewById(R.id.totalSongTimeTextView);

		albumImageView = (ImageView) rootView.findViewById(R.id.albumImageView);
		rewindImageView = (ImageView) rootView.findViewById(R.id.rewindImageView);
		playImageView = (ImageView) rootView.findViewById(R.id.playImageView);
		forwardImageView = (ImageView) rootView.findViewById(R.id.forwardImageView);
		addImageView = (ImageView) rootView.findViewById(R.id.addImageView);
		shufleImageView = (ImageView) rootView.findViewById(R.id.shufleImageView);
		repeatImageView = (ImageView) rootView.findViewById(R.id.repeatImageView);

		songSeekBar = (SeekBar) rootView.findViewById(R.id.songSeekBar);


		//Add SeekBar listeners
		MusicService musicService = MusicService.getInstance();
		// The service may not exist yet. In that case the delayed re-registration in
		// setUiWithCurrentSong gets another chance to attach this listener.
		if(musicService != null){
			musicService.setOnSeekBarUpdateListner(this);
		}
		


		// The initial button state comes from the service's static flag, and the progress and
		// maximum come from its static snapshot, so a re-created screen shows the current playback
		// position.
		if(MusicService.IS_PLAYING ){
			playImageView.setTag(PLAYING);
			playImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pause));
			//Set Song Progress
			songSeekBar.setMax(MusicService.songMaxProgress);
			songSeekBar.setProgress(MusicService.songProgress);
		}else{
			playImageView.setTag(PAUSE);
			playImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play));
			//Set Song Progress
			songSeekBar.setMax(MusicService.songMaxProgress);
			songSeekBar.setProgress(MusicService.songProgress);

		}


		//Set Fonts 
		songNameTv.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
		artistNameTv.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
		progressTimeTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		totalSongTimeTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

		//Set Listeners
		albumImageView.setOnClickListener(this);
		artistNameTv.setOnClickListener(this);
		playImageView.setOnClickListener(this);
		rewindImageView.setOnClickListener(this);
		forwardImageView.setOnClickListener(this);
		repeatImageView.setOnClickListener(this);
		shufleImageView.setOnClickListener(this);
		addImageView.setOnClickListener(this);

		songSeekBar.setOnSeekBarChangeListener(this);

		//Set repeat and shuffle button images
		if(!Prefs.getBoolean(getActivity(),"KEY_IS_REPEAT_ON",false)){
			repeatImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.repeat));
		}else{
			repeatImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.repeat_one));
		}

		if(!Prefs.getBoolean(getActivity(),"KEY_IS_SHUFLE_ON",false)){
			shufleImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shuffle1));
		}else{
			shufleImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shuffle1_selected));
		}

		//Set Is Song Liked  
		if(NaatsApplication.mFavouriteSongsIDs != null && currentPlayingSong != null && 
				NaatsApplication.mFavouriteSongsIDs.contains(String.valueOf(currentPlayingSong.id)) ){
			currentPlayingSong.isFavourite = true;
		}else if( currentPlayingSong != null ){
			currentPlayingSong.isFavourite = false;
		}

		return rootView;
	}

	/**
	 * Casts the host to MainActivity, so attaching to any other activity throws
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		//Remove SeekBar listeners
		MusicService musicService = MusicService.getInstance();
		if(musicService != null){
			// Stops the service from calling back into views that no longer exist.
			musicService.removeOnSeekBarUpdateListner();
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after the views exist in onCreateView, because setUiWithCurrentSong writes into
		// them.
		setUiWithCurrentSong(currentPlayingSong);

	}


	/**
	 * Ignores a null song and leaves the screen as it was. Otherwise it stores the song, loads its
	 * album art, shows its title and artist, and clears the progress display until the service
	 * reports again.
	 */
	public void setUiWithCurrentSong(Naat playingSong){		
		if(playingSong != null){	

			currentPlayingSong = playingSong;

			// Clears the previous cover first, so old art is not shown while the new image
			// downloads.
			albumImageView.setImageBitmap(null);

			//Album id is zero-padded to three digits in the image path
			String albumImage = "";
			// The photo path zero-pads the album id to three digits. For example, id 42 becomes
			// "042" and id 7 becomes "007"; longer ids are padded to nine digits in groups of three, so id
			// 1234 becomes "000/001/234".
			if(String.valueOf(currentPlayingSong.albumID).length() == 2){
				albumImage = URLManager.MEDIA_URL + "system/albums/photos/000/000/0"+currentPlayingSong.albumID+"/original/"
						+currentPlayingSong.albumThumb;
			}
			if(String.valueOf(currentPlayingSong.albumID).length() == 1){
				albumImage = URLManager.MEDIA_URL + "system/albums/photos/000/000/00"+currentPlayingSong.albumID+"/original/"
						+currentPlayingSong.albumThumb;
			}
			if(String.valueOf(currentPlayingSong.albumID).length() > 2){
				String id = ("000000000"+currentPlayingSong.albumID).substring(String.valueOf(currentPlayingSong.albumID).length());
				albumImage = URLManager.MEDIA_URL + "system/albums/photos/"+id.substring(0,3)+"/"+id.substring(3,6)+"/"+id.substring(6)+"/original/"
						+currentPlayingSong.albumThumb;
			}

			// Loads the image asynchronously through AQuery with memory and file caching enabled.
			aq.id(albumImageView).image(albumImage,true,true,0,00,null, 0, 1.0f);

			songNameTv.setText(currentPlayingSong.title);
			artistNameTv.setText(currentPlayingSong.artistName);
			addImageView.setVisibility(View.VISIBLE);
			songSeekBar.setProgress(0);
			progressTimeTextView.setText("");
			totalSongTimeTextView.setText("");

			// A new Timer is created for each song change. After 3000 ms its background thread
			// registers this fragment with the service again if its view still exists, covering the
			// case where the service was not available when the view was built, and then ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					//Add SeekBar listeners
					MusicService musicService = MusicService.getInstance();
					if(musicService != null && getView() != null){
						musicService.setOnSeekBarUpdateListner(PlayerFragment.this);
					}
					timer.cancel();
				}
			}, 3000);
		}
	}

	/**
	 * Lets the host keep the icon and the tag in step. The click handler in onClick reads only the
	 * tag, so the two must always change together.
	 */
	public void togglePlayButtonImage(Bitmap bitmap, String tag){
		playImageView.setTag(tag);
		playImageView.setImageBitmap(bitmap);
	}


	/**
	 * The parameter is the tapped add button and shadows the rootView field, so the popup position
	 * depends on the button.
	 */
	private void showDropDownPopUpWindow (View rootView){

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.popup_window_player_screen, null); // inflating popup layout

		TextView addToPlaylistTextView = (TextView) popUpView.findViewById(R.id.addToPlaylistTextView);
		TextView shareTextView = (TextView) popUpView.findViewById(R.id.shareTextView);
		TextView favouriteTextView = (TextView) popUpView.findViewById(R.id.favouriteTextView);
		TextView goToArtistTextView = (TextView) popUpView.findViewById(R.id.goToArtistTextView);
		TextView goToAlbumTextView = (TextView) popUpView.findViewById(R.id.goToAlbumTextView);

		//Set Un/Favourite from current playing song
		if(currentPlayingSong != null && currentPlayingSong.isFavourite){
			favouriteTextView.setText(getString(R.string.remove_from_favourites).toString());
		}else{
			favouriteTextView.setText(getString(R.string.Favourite).toString());
		}

		addToPlaylistTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		favouriteTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		goToArtistTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		goToAlbumTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

		addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();

				if(currentPlayingSong != null){
					showAddToPlaylistDialog(currentPlayingSong);
				}
			}
		});
		shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if(currentPlayingSong != null){
					ShareDialog shareDialog = new ShareDialog(currentPlayingSong.url, currentPlayingSong.title, currentPlayingSong.albumName, currentPlayingSong.albumThumb);
					shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
				}
			}
		});
		favouriteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if(currentPlayingSong != null){
					toogleFavourite(currentPlayingSong);
				}
			}
		});
		goToArtistTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				openArtistFragment();
			}
		});
		goToAlbumTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				openSongAlbumFragment();
			}
		});

		// The 130 dp width is converted to pixels, so a display density of 2.0 gives 260 px.
		int popUpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getActivity().getResources().getDisplayMetrics());
		int popUpHeight = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		// Making the popup focusable lets outside touches and the back key dismiss it.
		boolean focusable = true;
		popupWindow = new PopupWindow(popUpView, popUpWidth, popUpHeight, focusable);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.popup_window_bg));

		// showing popup menu
		popupWindow.showAtLocation(rootView,Gravity.BOTTOM, 0,( (int) rootView.getY() + 50 ));

	}

	/**
	 * Opens a full-screen dialog that lists the user's playlists from the server and lets the user
	 * add the song to one of them or create a new playlist containing it.
	 */
	private void showAddToPlaylistDialog(final Naat song){

		addToPlayListDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		addToPlayListDialog.setContentView(R.layout.dialog_add_song_to_playlist);
		addToPlayListDialog.show();
		final ScrollView mainScrollView = (ScrollView)addToPlayListDialog.findViewById(R.id.mainScrollView);		
		LinearLayout dialogMainContent = (LinearLayout) addToPlayListDialog.findViewById(R.id.dialogMainContent);
		// Sets the content height to 96.1% of the window height, so a 1920 px window gives 1845
		// px.
		dialogMainContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity()) * 0.961F))); 

		TextView CreateNewPlaylistTextView = (TextView) addToPlayListDialog.findViewById(R.id.CreateNewPlaylistTextView);
		final EditText playlistNameEditText = (EditText) addToPlayListDialog.findViewById(R.id.playlistNameEditText);
		final Button savePlaylistButton = (Button) addToPlayListDialog.findViewById(R.id.savePlaylistButton);
		final LinearLayout editFieldLinearLayout = (LinearLayout) addToPlayListDialog.findViewById(R.id.editFieldLinearLayout);
		final ListView playListView = (ListView) addToPlayListDialog.findViewById(R.id.playlistListView);

		//Call API to get playlist from server and populate
		loadPlayListFromServerAndPopulate(playListView,song);


		// The list sits inside a ScrollView. Blocking the parent's interception on down and move
		// lets the list scroll itself, and releasing it on up gives scrolling back to the outer
		// view.
		playListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					mainScrollView.requestDisallowInterceptTouchEvent(false);
					break;

				case MotionEvent.ACTION_MOVE:
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;
				}

				// Handle ListView touch events.
				return false;
			}
		});


		CreateNewPlaylistTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		playlistNameEditText.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		savePlaylistButton.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

		playlistNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Saving is only allowed with a non-empty name. An empty field shows a red border
				// and removes the click listener, so tapping save does nothing.
				if(s.length() > 0){

					savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selector));

					editFieldLinearLayout.setBackgroundDrawable(null);

					savePlaylistButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the Editable when the button is tapped, so the request uses
							// the text as it is at that moment, not as it was when the listener
							// was set.
							createPlayListRequest(s.toString(), song);
						}
					});
				}else{

					savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selected));

					editFieldLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_round_red_boder_bg));
					savePlaylistButton.setOnClickListener(null);

				}
			}
		});

	}


	/**
	 * Fetches the user's playlists by stored user id and shows them in the list. Tapping a row
	 * sends a request to add the song to that playlist.
	 */
	private void loadPlayListFromServerAndPopulate(final ListView listView,final Naat song){
		if(NetworkManager.isNetworkAvailable(getActivity())){

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));

			PLog.showLog("loadPlayListFromServer params : " + params.toString());


			GetUserPlayListService service = new GetUserPlayListService(params);

			service.setDataSendCompletion(new OnDataSendCompletion() {

				@Override
				public void onStartSendingDataToServer() {

				}

				@Override
				public void onCompleteSendingDataToServer(String result) {
					if (!isAdded())
						return;

					// Treats the "NO_RESPONSE" marker, or any reply that is not a JSON array, as a
					// failure. Anything else is parsed as a JSON array of PlayList objects.
					if(!result.equals(Utils.KEY_SERVER_NO_RESPONSE) && result.trim().startsWith("[")){

						Gson gson = new Gson();
						final ArrayList<PlayList> mPlayListArray = gson.fromJson(result, new TypeToken<ArrayList<PlayList>>(){}.getType());

						SimplePlaylistAdapter adapter = new SimplePlaylistAdapter(mPlayListArray, getActivity());

						listView.setAdapter(adapter);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The row position indexes the same list that feeds the adapter,
								// so the clicked row maps directly to its playlist.
								PlayList selectedPlayList = mPlayListArray.get(position);
								AddSongToPlayListApiRequest(selectedPlayList, song);
							}
						});

					}else{

						AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));

					}

				}
			});

			service.execute();

		}else{
			AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
		}
	}

	/**
	 * Displays playlist names as plain text rows. The item click listener indexes the backing list
	 * by position, so getItem and getItemId are not used for lookups.
	 */
	public class SimplePlaylistAdapter extends BaseAdapter{

		private ArrayList<PlayList> mData;
		private Context mContext;

		public SimplePlaylistAdapter( ArrayList<PlayList> data, Context context) {
			mData = data;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Builds a new TextView for every row and ignores convertView, so rows are never
			// recycled.
			TextView playListName = new TextView(mContext);
			playListName.setPadding(10, 10, 0, 10);
			playListName.setText(mData.get(position).getName());
			playListName.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
			playListName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
			playListName.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Medium);


			return playListName;
		}

	}

	/**
	 * Posts a JSON body that adds one song to the chosen playlist: a single-element "songs" array,
	 * with "remove" set to false.
	 */
	private void AddSongToPlayListApiRequest( final PlayList playList, final Naat song){
		if(NetworkManager.isNetworkAvailable(getActivity())){

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userID", Prefs.getString(getActivity(), "KEY_USER_ID", ""));
				jsonObject.put("playlistID", playList.get_id());

				JSONArray jsonArrSongs = new JSONArray();
				jsonArrSongs.put(song.id);

				jsonObject.put("songs", jsonArrSongs);
				jsonObject.put("remove", false);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			PLog.showLog("AddSongToPlayListApiRequest params : " + jsonObject.toString());

			ModifyPlayListService service = new ModifyPlayListService(jsonObject);

			service.setDataSendCompletion(new OnDataSendCompletion() {

				@Override
				public void onStartSendingDataToServer() {
					// The shared progress dialog is shown only if it is not already up, so
					// overlapping requests do not stack dialogs.
					if(!mProgressDialog.isShowing()){
						mProgressDialog.show();
					}
				}

				@Override
				public void onCompleteSendingDataToServer(String result) {
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					if (!isAdded())
						return;

					// Success is either a plain "OK" reply or a JSON object whose "message"
					// contains "Operation completed". Any other reply leaves the dialog open and
					// shows nothing.
					if(result.equals(Utils.KEY_SERVER_NO_RESPONSE)){
						AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
					}else if(result.equals("OK")){
						AppDialog.showToast(getActivity(), "Naat Added Successfully");
						addToPlayListDialog.dismiss();
					}else{
						try {
							JSONObject jObj = new JSONObject(result);
							if(jObj.has("message") && jObj.getString("message").contains("Operation completed")){
								AppDialog.showToast(getActivity(), "Naat Added Successfully");
								addToPlayListDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});

			service.execute();

		}else{
			AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
		}
	}

	/**
	 * Creates a playlist with the typed name and the current song already in it. Its id is sent as
	 * a string in the "songs" field.
	 */
	private void createPlayListRequest(final String playlistName, final Naat song){
		if(NetworkManager.isNetworkAvailable(getActivity())){

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("name", playlistName));
			params.add(new BasicNameValuePair("songs", String.valueOf(song.id)));

			PLog.showLog("createPlayListRequest params : " + params.toString());

			CreatePlayListService service = new CreatePlayListService(params);

			service.setDataSendCompletion(new OnDataSendCompletion() {

				@Override
				public void onStartSendingDataToServer() {
					if(!mProgressDialog.isShowing()){
						mProgressDialog.show();
					}
				}

				@Override
				public void onCompleteSendingDataToServer(String result) {
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					if (!isAdded())
						return;

					if(result.equals(Utils.KEY_SERVER_NO_RESPONSE)){
						AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
					}else{
						try {
							JSONObject jsonObject = new JSONObject(result);
							// An "error" key is shown to the user as its own alert text. An "_id"
							// key means the playlist was created, so the dialog closes.
							if(jsonObject.has("error")){
								AppDialog.showAlert(getActivity(), jsonObject.getString("error"), getString(R.string.Ok));
							}else if(jsonObject.has("_id")){
								AppDialog.showToast(getActivity(), "PlayList Created Successfully");
								addToPlayListDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});

			service.execute();

		}else{
			AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
		}
	}

	/**
	 * Flips the favourite state locally before the request is sent. The flag and the global id set
	 * change right away, and the server reply is ignored, so the menu shows the new state even if
	 * the request fails.
	 */
	private void toogleFavourite(Naat song){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		if( song.isFavourite ){
			params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("songID", String.valueOf(song.id)));
			// "0" asks the server to unfavourite the song, and "1" in the other branch asks it to
			// favourite the song.
			params.add(new BasicNameValuePair("isFavorited", "0"));

			//Make it not favourite
			song.isFavourite = false;
			if(NaatsApplication.mFavouriteSongsIDs != null){
				NaatsApplication.mFavouriteSongsIDs.remove(String.valueOf(song.id));
			}

		}else{			
			params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("songID", String.valueOf(song.id)));
			params.add(new BasicNameValuePair("isFavorited", "1"));

			//Make it favourite
			song.isFavourite = true;
			if(NaatsApplication.mFavouriteSongsIDs != null){
				NaatsApplication.mFavouriteSongsIDs.add(String.valueOf(song.id));
			}
		}

		PLog.showLog("ToggleFavouriteSongService params : " + params.toString());
		ToggleFavouriteSongService service = new ToggleFavouriteSongService(params);
		service.setDataSendCompletion(new OnDataSendCompletion() {
			@Override
			public void onStartSendingDataToServer() {
			}

			@Override
			public void onCompleteSendingDataToServer(String result) {
			}
		});

		service.execute();
	}

	//OnClick
	@Override
	public void onClick(View v) {

		// Every control on the screen routes its click through this switch, keyed by view id.
		switch (v.getId()) {
		case R.id.rewindImageView:

			MusicService musicService2 = MusicService.getInstance();			
			if(musicService2 != null){
				// Switching track assumes playback starts right away, so the button is set to the
				// playing state and the progress resets to zero until the service reports.
				musicService2.playPreviousSong();
				playImageView.setTag(PLAYING);
				playImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pause));

				resetSeekBarViews();
			}
			break;
		case R.id.playImageView:
			MusicService musicService = MusicService.getInstance();			
			if(musicService != null){
				// The tag, not the icon, decides the action. A tag holding neither value leaves
				// playback unchanged.
				if( ((String) v.getTag()).equals(PLAYING) ){
					musicService.pauseCurrentSong();
					v.setTag(PAUSE);
					playImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play));
				}else if( ((String) v.getTag()).equals(PAUSE) ){
					musicService.resumeCurrentSong();
					v.setTag(PLAYING);
					playImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pause));
				}
			}
			break;
		case R.id.forwardImageView:

			MusicService musicService1 = MusicService.getInstance();			
			if(musicService1 != null){
				musicService1.playNextSong();
				playImageView.setTag(PLAYING);
				playImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pause));

				resetSeekBarViews();
			}
			break;

		case R.id.addImageView:
			showDropDownPopUpWindow(v);
			break;

		case R.id.shufleImageView:
			// Flips the shuffle flag stored in preferences and swaps the icon to match.
			if(Prefs.getBoolean(getActivity(),"KEY_IS_SHUFLE_ON",false)){
				Prefs.saveBoolean(getActivity(), "KEY_IS_SHUFLE_ON", false);		// Cancel shuffle on preference
				shufleImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shuffle1));
			}else{
				Prefs.saveBoolean(getActivity(), "KEY_IS_SHUFLE_ON", true);		//Set shuffle on preference
				shufleImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shuffle1_selected));
			}

			break;

		case R.id.repeatImageView:
			// Flips the repeat flag stored in preferences, and the icon shows repeat-one while the
			// flag is on.
			if(Prefs.getBoolean(getActivity(),"KEY_IS_REPEAT_ON",false)){
				Prefs.saveBoolean(getActivity(), "KEY_IS_REPEAT_ON", false);
				repeatImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.repeat));
			}else{
				Prefs.saveBoolean(getActivity(), "KEY_IS_REPEAT_ON", true);
				repeatImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.repeat_one));
			}
			break;
		default:
			break;
		}

	}


	/**
	 * Replaces the main container with the album screen for the current song and adds the change
	 * to the back stack, so the back key returns here. A broadcast then asks for the mini player
	 * to be shown.
	 */
	private void openSongAlbumFragment(){
		if(currentPlayingSong != null){
			getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
			.replace(R.id.container, SongAlbumScreenFragment.newInstance(currentPlayingSong.albumID), 
					SongAlbumScreenFragment.class.getName())
					.addToBackStack(SongAlbumScreenFragment.class.getName()).commit();

			//Show the mini player
			getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_SHOW_MINI_PLAYER));
		}
	}


	private void openArtistFragment(){
		if(currentPlayingSong != null){
			getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
			.replace(R.id.container, ArtistScreenFragment.newInstance(currentPlayingSong), 
					ArtistScreenFragment.class.getName())
					.addToBackStack(ArtistScreenFragment.class.getName()).commit();

			getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_SHOW_MINI_PLAYER));
		}
	}

	/*
	 * Called by MusicService on song progress update.
	 * */
	@Override
	public void onSeekBarUpdate(MediaPlayer mediaPlayer, int percent) {
		try{

			// Caching the player here is what enables seeking in onProgressChanged.
			mMediaPlayer = mediaPlayer;

			// Progress and maximum are both in milliseconds, matching the position later passed to
			// seekTo.
			songSeekBar.setProgress(mediaPlayer.getCurrentPosition());
			songSeekBar.setMax(mediaPlayer.getDuration());

			simpleDateFormat.applyPattern(mediaPlayer.getDuration() < 3600000 ? "mm:ss" : "H:mm:ss");
			String totalTime = simpleDateFormat.format(new Date(mediaPlayer.getDuration()));
			String currentSeekTime = simpleDateFormat.format(new Date(mediaPlayer.getCurrentPosition()));

			progressTimeTextView.setText(currentSeekTime);
			totalSongTimeTextView.setText(totalTime);

		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}


	/* On Song End */
	@Override
	public void onCompletion(MediaPlayer mp) {

		try{
			// At the end of a song the bar returns to zero and both labels show the progress_time
			// string.
			resetSeekBarViews();

		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses getString, so it must run while the fragment is attached.
	 */
	private void resetSeekBarViews() throws IllegalStateException{
		songSeekBar.setProgress(0);
		progressTimeTextView.setText(getString(R.string.progress_time));
		totalSongTimeTextView.setText(getString(R.string.progress_time));
	}


	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	/* when user change songs progress seekbar */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user cause a seek. Progress set by the code reports fromUser as false,
		// so service updates do not feed back into seekTo.
		if (fromUser && mMediaPlayer != null) {

			// The progress value is a millisecond position because the bar's maximum is the track
			// duration.
			mMediaPlayer.seekTo(progress);

			simpleDateFormat.applyPattern(mMediaPlayer.getDuration() < 3600000 ? "mm:ss" : "H:mm:ss");
			String totalTime = simpleDateFormat.format(new Date(mMediaPlayer.getDuration()));
			String currentSeekTime = simpleDateFormat.format(new Date(mMediaPlayer.getCurrentPosition()));

			progressTimeTextView.setText(currentSeekTime);
			totalSongTimeTextView.setText(totalTime);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	/**
	 * Clears the screen to its no-song state. With the song and player set to null, menu actions
	 * and seeking are skipped and the add button is hidden until a new song is set.
	 */
	public void resetViews(){

		currentPlayingSong = null;
		mMediaPlayer = null;

		albumImageView.setImageBitmap(null);
		songNameTv.setText(getString(R.string.SELECT_A_SONG_TO_START_PLAYING));
		artistNameTv.setText("");
		addImageView.setVisibility(View.INVISIBLE);
		songSeekBar.setProgress(0);
		progressTimeTextView.setText("");
		totalSongTimeTextView.setText("");


	}


}
