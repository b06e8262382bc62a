/*
 * Shows one artist's albums and naats in an expandable list under a header with the artist's
 * picture, name, description and Play, Add to queue and Share actions. onCreateView reads the
 * Artist argument and builds the views; loadFromInternet fetches and parses the artist reply into
 * the shared albums field and completes each naat; setUpViewsWithData binds it. The header and row
 * handlers do nothing while albums is null. The adapter's addToPlayList callback opens a dialog
 * that lists the user's playlists to add the naat to, or creates a new playlist with it; every
 * server callback returns early once the fragment is detached.
 */
package com.calroro.csongs.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calroro.csongs.adapter.AlbumSongsListAdapter;
import com.calroro.csongs.adapter.ArtistSongListAdapter;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Albums;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.services.CreatePlayListService;
import com.calroro.csongs.services.GetArtistDataService;
import com.calroro.csongs.services.GetUserPlayListService;
import com.calroro.csongs.services.ModifyPlayListService;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.RoundedImageView;
import com.calroro.csongs.utils.ShareDialog;
import com.calroro.csongs.utils.ShowLargeImageDialog;
import com.calroro.csongs.utils.Utils;
import com.calroro.csongs.utils.URLManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the row adapter's listener in setUpViewsWithData; addToPlayList and shareSong
 * serve both adapter interfaces with the same methods.
 */
public class ArtistScreenFragment extends Fragment implements AlbumSongsListAdapter.OnAddSongToPlaylist,com.calroro.csongs.adapter.ArtistSongListAdapter.OnAddSongToPlaylist{
	private ExpandableListView expandableListView;
	private TextView artistNameTextView,artistDescriptionTextView;
	private TextView playTextView,addToQueueTextView,shareTextView;
	private LinearLayout playLinearLayout,addToQueueLinearLayout,shareLinearLayout;
	private RoundedImageView albumImageView;
	private View rootView;
	private Dialog mProgressDialog;
	private AQuery aq;
	private ArtistSongListAdapter adapter;
	/**
	 * Read from the arguments in onCreateView; its id builds the request name and picture paths,
	 * and its name and id are copied onto every parsed naat.
	 */
	Artist artist;
	/**
	 * Copy of artist.id, passed to the data service with ".json" appended, so id "42" gives
	 * "42.json".
	 */
	private String artistId;
	private Bundle bundle;
	/**
	 * Holds the dialog opened last; the add and create callbacks dismiss whatever dialog this
	 * field holds when their success reply arrives.
	 */
	private Dialog addToPlayListDialog;
	/**
	 * Parsed artist reply, null until a load succeeds and set back to null when parsing fails.
	 * Because the field lives on the instance, a rebuilt view of the same fragment rebinds it
	 * without fetching again.
	 */
	private Albums albums;
	/**
	 * Puts the artist under the key "artist", the key onCreateView reads back; Artist is
	 * Serializable so it fits in the Bundle.
	 */
	public static ArtistScreenFragment newInstance(Artist artist) {
		ArtistScreenFragment fragment=new ArtistScreenFragment();
		Bundle b=new Bundle();
		b.putSerializable("artist", artist);
		fragment.setArguments(b);
		return fragment;
	}
	// the artist of a song, as its artist name and "Go to artist" open it
	public static ArtistScreenFragment newInstance(Naat song) {
		// Only id and name are copied; the other Artist fields stay null.
		Artist artist=new Artist();
		artist.id=song.artistID;
		artist.name=song.artistName;
		return newInstance(artist);
	}
	/**
	 * Public no-argument constructor, which the framework uses to re-create the fragment; the
	 * arguments come from newInstance.
	 */
	public ArtistScreenFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		aq=new AQuery(getActivity());
		mProgressDialog=AppDialog.getProgressDialog(getActivity());
		bundle=getArguments();
		// Requires arguments set by newInstance; without them bundle is null and this line throws.
		artist=(Artist) bundle.getSerializable("artist");
		artistId=artist.id;
		rootView=inflater.inflate(R.layout.fragment_artist, container,false);
		View listHeaderView=inflater.inflate(R.layout.header_artist_list, null);
		// The header is inflated with no parent, so it gets explicit list layout params: full
		// width and 40% of the window height, e.g. 768 px on a 1920 px window.
		AbsListView.LayoutParams headerViewParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ((Utils.getWindowHeight(getActivity()))*0.40f));
		listHeaderView.setLayoutParams(headerViewParams);
		albumImageView=(RoundedImageView) listHeaderView.findViewById(R.id.albumImageView);
		// The header layout's album views are reused: the album-name view shows the artist name
		// and the song-count view the description.
		artistNameTextView=(TextView) listHeaderView.findViewById(R.id.albumNameTextView);
		artistDescriptionTextView=(TextView) listHeaderView.findViewById(R.id.albumSongsCountTextView);
		playLinearLayout=(LinearLayout) listHeaderView.findViewById(R.id.playLinearLayout);
		playTextView=(TextView) listHeaderView.findViewById(R.id.playTextView);
		addToQueueLinearLayout=(LinearLayout) listHeaderView.findViewById(R.id.addToQueueLinearLayout);
		addToQueueTextView=(TextView) listHeaderView.findViewById(R.id.addToQueueTextView);
		shareLinearLayout=(LinearLayout) listHeaderView.findViewById(R.id.shareLinearLayout);
		shareTextView=(TextView) listHeaderView.findViewById(R.id.shareTextView);

		artistNameTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
		artistDescriptionTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
		playTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		addToQueueTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

		expandableListView=(ExpandableListView) rootView.findViewById(R.id.expandableListView);
		// The header sits above the groups; it is added before setAdapter, which older Android
		// ListView versions require.
		expandableListView.addHeaderView(listHeaderView);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Rows exist only once albums is set; group and child positions index
				// albums.albums and its naats, the same list the adapter was built from.
				if(albums!=null){
					// Sends the tapped naat, a Serializable, as extra "song" with the play-song
					// action, then records a Play event with its title.
					Intent i=new Intent(Utils.BR_ACTION_PLAY_SONG);
					i.putExtra("song",albums.albums.get(groupPosition).naats.get(childPosition));
					getActivity().sendBroadcast(i);
					Utils.SendEvent(getActivity(),"Naat","Play",albums.albums.get(groupPosition).naats.get(childPosition).title,null);
				}
				// False leaves the click unconsumed, so the list's default child-click handling
				// still runs.
				return false;
			}
		});
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				// Consumes every group click so groups never collapse; setUpViewsWithData expands
				// them all.
				return true;
			}
		});
		// Each header handler below checks albums when clicked, so they may be set after the load
		// starts.
		loadFromInternet();
		playLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(albums==null){
					return;
				}
				// Flattens every album's naats in album order: albums with 3 and 2 naats give one
				// list of 5, first album first.
				ArrayList<Naat>songsList=new ArrayList<Naat>();
				for(int i=0;i<albums.albums.size();i++){
					for(int j=0;j<albums.albums.get(i).naats.size();j++){
						songsList.add(albums.albums.get(i).naats.get(j));
					}
				}
				Utils.playSongListAndAddToQueue(getActivity(),songsList,v);
			}
		});
		addToQueueLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(albums==null){
					return;
				}
				// Same flattening as Play, but the list is only added to the queue.
				ArrayList<Naat>songsList=new ArrayList<Naat>();
				for(int i=0;i<albums.albums.size();i++){
					for(int j=0;j<albums.albums.get(i).naats.size();j++){
						songsList.add(albums.albums.get(i).naats.get(j));
					}
				}
				Utils.addSongsListToQueue(getActivity(),songsList,v);
			}
		});
		shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(albums==null){
					return;
				}
				// The link uses albums.id from the reply, and the share dialog gets the reply's
				// name and image, with null where shareSong passes an album name.
				String shareLink="http://beta.patari.pk/#/home/artist/"+albums.id;
				ShareDialog shareDialog = new ShareDialog(shareLink,albums.name,null,albums.image);
				shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
			}
		});
		albumImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the artist picture full size; the path is built the same way as in
				// setUpViewsWithData.
				if(albums!=null){
					String imageLink="";
					// Zero-pads the id to nine digits in groups of three: "7" gives 000/000/007, "42"
					// gives 000/000/042 and "1234" gives 000/001/234.
					if(artist.id.length()==2){
						imageLink=URLManager.NAAT_MEDIA_URL + "system/artists/pics/000/000/0"+artist.id+"/original/"+artist.pic_file_name;
					}
					if(artist.id.length()==1){
						imageLink=URLManager.NAAT_MEDIA_URL + "system/artists/pics/000/000/00"+artist.id+"/original/"+artist.pic_file_name;	
					}
					if(artist.id.length()>2){
						// Prepends nine zeros and drops as many leading characters as the id has,
						// leaving nine digits; an empty id matches no branch and leaves the link
						// empty, and an id over nine digits keeps only its last nine.
						String id=("000000000"+artist.id).substring(artist.id.length());
						imageLink=URLManager.NAAT_MEDIA_URL + "system/artists/pics/"+id.substring(0,3)+"/"+id.substring(3,6)+"/"+id.substring(6)+"/original/"+artist.pic_file_name;
					}
					ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog(imageLink);
					showLargeImageDialog.show(getActivity().getSupportFragmentManager(), "showLargeImageDialog");
				}
			}
		});
		
		// The description scrolls inside the list: this listener stops the list intercepting drags
		// so the text's ScrollingMovementMethod gets them.
		artistDescriptionTextView.setOnTouchListener(interceptiveTouchHandling);
		artistDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());
		return rootView;
	}
	/**
	 * Fetches only while albums is null; otherwise rebinds the kept data at once. Offline it shows
	 * a toast and leaves the list empty.
	 */
	private void loadFromInternet(){
		if(albums==null){
			if(Utils.isOnline(getActivity())){
				GetArtistDataService getArtistDataService=new GetArtistDataService(artistId+".json");
				getArtistDataService.setDataSendCompletion(new OnDataSendCompletion() {

					@Override
					public void onStartSendingDataToServer() {
						// The check keeps a repeated start call from showing the shared dialog
						// twice.
						if (!mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}
					}
					@Override
					public void onCompleteSendingDataToServer(String string) {
						// Dismissed before the isAdded check so the dialog closes even if the
						// fragment has left.
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// left before the reply came: the data is loaded again when the screen is
						// shown again
						if(!isAdded()){
							return;
						}
						// The outer test alerts on the no-response marker or "Error"; the inner
						// one also drops replies containing "error" or "albums not found", with no
						// alert and no views, e.g. a reply saying "albums not found".
						if(!string.equals(Utils.KEY_SERVER_NO_RESPONSE)&&!string.contains("Error")){
							if(!string.equals(Utils.KEY_SERVER_NO_RESPONSE)&&!string.contains("Error")&&!string.contains("error")&&!string.contains("albums not found")){
								Gson gson=new Gson();

								try{
									// On a parse failure albums is dropped and the alert is shown,
									// so setUpViewsWithData builds no views.
									albums=gson.fromJson(string, Albums.class);
									// the picture file name comes with the artist data, as an artist opened from a song has none
									artist.pic_file_name=albums.pic_file_name;
									// For every naat of every album, attaches a new Album holding
									// that album's fields but no naats list, so a naat serialized
									// into an Intent doesn't also carry all its sibling naats.
									for(int j=0;j<albums.albums.size();j++){
										for(int k=0;k<albums.albums.get(j).naats.size();k++){
											Album ab=new Album();
											ab.artist_id=albums.albums.get(j).artist_id;
											ab.id=albums.albums.get(j).id;
											ab.title=albums.albums.get(j).title;
											ab.photo_file_name=albums.albums.get(j).photo_file_name;
											ab.photo_content_type=albums.albums.get(j).photo_content_type;
											ab.photo_file_size=albums.albums.get(j).photo_file_size;
											ab.photo_updated_at=albums.albums.get(j).photo_updated_at;
											ab.description=albums.albums.get(j).description;
											albums.albums.get(j).naats.get(k).album=ab;
											// Copies album and artist names and ids onto each
											// naat, which shareSong reads.
											albums.albums.get(j).naats.get(k).albumName=albums.albums.get(j).title;
											albums.albums.get(j).naats.get(k).albumThumb=albums.albums.get(j).photo_file_name;
											// The int album id becomes a string, e.g. 15 gives
											// "15".
											albums.albums.get(j).naats.get(k).albumID=albums.albums.get(j).id+"";
											albums.albums.get(j).naats.get(k).artistName=artist.name;
											albums.albums.get(j).naats.get(k).artistID=artist.id;
											// With no url in the reply, the audio link is built
											// under a fixed 000/000/ folder from the raw naat id,
											// e.g. id 57 and file a.mp3 give
											// 000/000/57/original/a.mp3 after the audio base URL;
											// the id is not padded as the picture paths are.
											if(albums.albums.get(j).naats.get(k).url==null||albums.albums.get(j).naats.get(k).url.equals("")){
												albums.albums.get(j).naats.get(k).url=URLManager.NAAT_AUDIO_URL + "system/naats/audios/000/000/"+albums.albums.get(j).naats.get(k).id+"/original/"+albums.albums.get(j).naats.get(k).audio_file_name;
											}
										}
									}

								}catch (Exception e) {
									e.printStackTrace();
									albums=null;
									AppDialog.showAlert(getActivity(),getString(R.string.internet_alert),getString(R.string.Ok));
								}
								setUpViewsWithData();
							}
						}else{
							AppDialog.showAlert(getActivity(),getString(R.string.internet_alert),getString(R.string.Ok));
						}
					}
				});
				getArtistDataService.execute();
			}else{
				Toast.makeText(getActivity(), getString(R.string.internet_alert),Toast.LENGTH_LONG).show();
			}
		}else{
			setUpViewsWithData();
		}
	}
	/**
	 * Binds the parsed reply: name and description, the rounded artist picture sized to the window
	 * width, the album list adapter and every group expanded. Does nothing while albums is null.
	 */
	private void setUpViewsWithData(){
		if(albums!=null){
			artistNameTextView.setText(albums.name);
			artistDescriptionTextView.setText(albums.description);
			String artistsImage="";
			if(artist.id.length()==2){
				artistsImage=URLManager.NAAT_MEDIA_URL + "system/artists/pics/000/000/0"+artist.id+"/original/"+artist.pic_file_name;
			}
			if(artist.id.length()==1){
				artistsImage=URLManager.NAAT_MEDIA_URL + "system/artists/pics/000/000/00"+artist.id+"/original/"+artist.pic_file_name;	
			}
			if(artist.id.length()>2){
				// Same padding and folder split as the picture click handler.
				String id=("000000000"+artist.id).substring(artist.id.length());
				artistsImage=URLManager.NAAT_MEDIA_URL + "system/artists/pics/"+id.substring(0,3)+"/"+id.substring(3,6)+"/"+id.substring(6)+"/original/"+artist.pic_file_name;
			}
			Utils.downloadAndShowRoundedImageInImageView(albumImageView, Utils.getWindowWidht(getActivity()), artistsImage);
			// The adapter gets the parsed album list itself and the artist name; this fragment is
			// registered for its add and share callbacks.
			adapter=new ArtistSongListAdapter(getActivity(), albums.albums,artist.name);
			adapter.setAddSongPlaylistListner(this);
			expandableListView.setAdapter(adapter);
			// Expands every album so all naats show; since group clicks are consumed, they stay
			// open.
			for(int i=0;i<albums.albums.size();i++){
				expandableListView.expandGroup(i);
			}
		}
	}
	@Override
	public void addToPlayList(Naat song) {
		showAddToPlaylistDialog(song);
	}
	private void showAddToPlaylistDialog(final Naat song) {

		// Translucent full-screen dialog stored in addToPlayListDialog so the request callbacks
		// can dismiss it.
		addToPlayListDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		addToPlayListDialog.setContentView(R.layout.dialog_add_song_to_playlist);
		addToPlayListDialog.show();
		final ScrollView mainScrollView = (ScrollView) addToPlayListDialog.findViewById(R.id.mainScrollView);
		LinearLayout dialogMainContent = (LinearLayout) addToPlayListDialog.findViewById(R.id.dialogMainContent);
		// Content height is 96.1% of the window, e.g. 1845 px on a 1920 px window.
		dialogMainContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity()) * 0.961f)));

		TextView CreateNewPlaylistTextView = (TextView) addToPlayListDialog.findViewById(R.id.CreateNewPlaylistTextView);
		final EditText playlistNameEditText = (EditText) addToPlayListDialog.findViewById(R.id.playlistNameEditText);
		final Button savePlaylistButton = (Button) addToPlayListDialog.findViewById(R.id.savePlaylistButton);
		final LinearLayout editFieldLinearLayout = (LinearLayout) addToPlayListDialog.findViewById(R.id.editFieldLinearLayout);
		ListView playListView = (ListView) addToPlayListDialog.findViewById(R.id.playlistListView);

		// Fills the playlist list asynchronously; tapping a playlist then adds this naat to it.
		loadPlayListFromServerAndPopulate(playListView, song);

		// Lets the playlist list scroll inside the outer ScrollView: down and move stop the
		// ScrollView intercepting, up hands control back, and returning false leaves the list's
		// own handling intact.
		playListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					mainScrollView.requestDisallowInterceptTouchEvent(false);
					break;

				case MotionEvent.ACTION_MOVE:
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;
				}
				return false;
			}
		});

		CreateNewPlaylistTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		playlistNameEditText.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		savePlaylistButton.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

		playlistNameEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Save is active only with a non-empty name: typing sets the active background and a
			// click listener that creates a playlist from the text; clearing the field shows a
			// red-bordered field and removes the listener.
			public void afterTextChanged(final Editable s) {
				if (s.length() > 0) {
					savePlaylistButton
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.sea_green_btn_selector));
					editFieldLinearLayout.setBackgroundDrawable(null);
					savePlaylistButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							createPlayListRequest(s.toString(), song);
						}
					});
				} else {
					savePlaylistButton
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.sea_green_btn_selected));
					editFieldLinearLayout
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.white_round_red_boder_bg));
					savePlaylistButton.setOnClickListener(null);
				}
			}
		});
	}

	/**
	 * Sends a JSON body with the stored user id (empty if none), the playlist id, a one-item songs
	 * array and remove false, so the naat is added rather than removed.
	 */
	private void AddSongToPlayListApiRequest(PlayList playList, Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userID", Prefs.getString(getActivity(), "KEY_USER_ID", ""));
				jsonObject.put("playlistID", playList.get_id());
				JSONArray jsonArrSongs = new JSONArray();
				jsonArrSongs.put(song.id);
				jsonObject.put("songs", jsonArrSongs);
				jsonObject.put("remove", false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			PLog.showLog("AddSongToPlayListApiRequest params : " + jsonObject.toString());
			ModifyPlayListService service = new ModifyPlayListService(jsonObject);
			service.setDataSendCompletion(new OnDataSendCompletion() {
				@Override
				public void onStartSendingDataToServer() {
					if (!mProgressDialog.isShowing())mProgressDialog.show();
				}
				@Override
				public void onCompleteSendingDataToServer(String response) {
					if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
					if (!isAdded())
						return;
					// Success is either a plain "OK" or JSON whose message contains "Operation
					// completed"; other JSON gives no feedback and leaves the dialog open, and
					// unparsable text shows the network alert.
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
						AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
					} else if (response.equals("OK")) {
						AppDialog.showToast(getActivity(), "Song Added Successfully");
						addToPlayListDialog.dismiss();
					} else {
						try {
							JSONObject jObj = new JSONObject(response);
							if (jObj.has("message") && jObj.getString("message").contains("Operation completed")) {
								AppDialog.showToast(getActivity(), "Song Added Successfully");
								addToPlayListDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
						}
					}
				}
			});
			service.execute();
			} else {	AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));	}
	}

	/**
	 * Creates a playlist named by the user holding only this naat, sent as form fields with the
	 * naat id as a string.
	 */
	private void createPlayListRequest(String playlistName, Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("name", playlistName));
			params.add(new BasicNameValuePair("songs", String.valueOf(song.id)));
			PLog.showLog("createPlayListRequest params : "+ params.toString());
			CreatePlayListService service = new CreatePlayListService(params);
			service.setDataSendCompletion(new OnDataSendCompletion() {

				@Override
				public void onStartSendingDataToServer() {
					if (!mProgressDialog.isShowing())mProgressDialog.show();
				}

				@Override
				public void onCompleteSendingDataToServer(String response) {
					if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
					if (!isAdded())
						return;
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
						AppDialog.showAlert(getActivity(),getString(R.string.internet_alert),getString(R.string.Ok));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// An "error" key is shown as the alert text; an "_id" key means the
							// playlist was made; a reply with neither gives no feedback.
							if (jsonObject.has("error")) {
								AppDialog.showAlert(getActivity(), jsonObject.getString("error"), getString(R.string.Ok));
							} else if (jsonObject.has("_id")) {
								AppDialog.showToast(getActivity(), "PlayList Created Successfully");
								addToPlayListDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
						}
					}
				}
			});
			service.execute();
		} else {
			AppDialog.showAlert(getActivity(),
					getString(R.string.alertTitle_Network),
					getString(R.string.Ok));
		}
	}
	
	/**
	 * Loads the user's playlists with no progress dialog, as its start callback is empty.
	 */
	private void loadPlayListFromServerAndPopulate(final ListView listView, final Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", Prefs.getString(
                    getActivity(), "KEY_USER_ID", "")));
			PLog.showLog("loadPlayListFromServer params : " + params.toString());
			GetUserPlayListService service = new GetUserPlayListService(params);
			service.setDataSendCompletion(new OnDataSendCompletion() {

				@Override
				public void onStartSendingDataToServer() {

				}

				@Override
				public void onCompleteSendingDataToServer(String response) {
					if (!isAdded())
						return;
					// Only a reply starting with "[" after trimming is parsed as a list; anything
					// else, including the no-response marker, shows the network alert.
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)||!response.trim().startsWith("[")) {
						AppDialog.showAlert(getActivity(),getString(R.string.internet_alert),getString(R.string.Ok));
					} else {
						Gson gson = new Gson();
						final ArrayList<PlayList> mPlayListArray = gson
								.fromJson(
										response,
										new TypeToken<ArrayList<PlayList>>() {
										}.getType());
						// Row positions match mPlayListArray, which the item listener indexes
						// directly because the adapter's getItem returns null.
						SimplePlaylistAdapter adapter = new SimplePlaylistAdapter(mPlayListArray, getActivity());
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								AddSongToPlayListApiRequest(
										mPlayListArray.get(position), song);
							}
						});
					}
				}
			});
			service.execute();
		} else {
			AppDialog.showAlert(getActivity(),getString(R.string.alertTitle_Network),getString(R.string.Ok));
		}
	}

	@Override
	public void shareSong(Naat song) {
		String shareLink=song.url;
		ShareDialog shareDialog = new ShareDialog(shareLink,song.title,song.albumName,song.albumThumb);
		shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
	}
	/**
	 * Minimal list adapter for playlist names; getItem and getItemId return null and 0, so callers
	 * index the list themselves.
	 */
	public class SimplePlaylistAdapter extends BaseAdapter{
		private ArrayList<PlayList>mData;
		private Context mContext;
		public SimplePlaylistAdapter(ArrayList<PlayList> data,Context context){
			mData=data;
			mContext=context;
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
			// Builds a new TextView on each call, not using convertView, styled with the app font
			// and title colour.
			TextView playListName=new TextView(mContext);
			playListName.setPadding(10, 10, 0, 10);
			playListName.setText(mData.get(position).getName());
			playListName.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
			playListName.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Medium);
			playListName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
			return playListName;
		}
	}
	/**
	 * Touch handler for the description text: down and move stop the list intercepting and return
	 * false so the text can scroll; up releases the list and, like any other action, is consumed,
	 * so the text's own handling never sees it.
	 */
	private View.OnTouchListener interceptiveTouchHandling=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed=false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: { 
				// Disallow parent views to process touch events
				expandableListView.requestDisallowInterceptTouchEvent(true);
				break;
			}

			case MotionEvent.ACTION_UP: { 
				expandableListView.requestDisallowInterceptTouchEvent(false);
				consumed=true;
				break;
			}

			case MotionEvent.ACTION_MOVE: { 	
				expandableListView.requestDisallowInterceptTouchEvent(true);
				break;
			}
			default:
				consumed=true;
				break;
			}
			return consumed;
		}
	};
}
