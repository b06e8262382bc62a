/*
 * Shows one album's songs in a list and lets the user play, queue or share them, or add one song
 * to a playlist kept on the server. onCreateView builds the list with a header sized from the
 * window height. loadFromInternet then fetches the album JSON, or reuses an album already parsed,
 * and setUpViewsWithData fills the header and installs the song adapter. The adapter calls back
 * through addToPlayList and shareSong. addToPlayList opens a dialog that fetches the user's
 * playlists; tapping a playlist or saving a new name sends a request, and a successful reply
 * dismisses that dialog. The album field, the shared progress dialog and the current playlist
 * dialog carry state between these asynchronous callbacks, and each completion callback returns
 * early once the fragment is no longer added.
 */
package com.calroro.csongs.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calroro.csongs.adapter.AlbumSongsListAdapter;
import com.calroro.csongs.entity.Albums;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.services.CreatePlayListService;
import com.calroro.csongs.services.GetSongAlbumDataService;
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
import com.calroro.csongs.utils.URLManager;
import com.calroro.csongs.utils.Utils;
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
 * Receives the song adapter's add-to-playlist and share callbacks through OnAddSongToPlaylist,
 * which setUpViewsWithData registers when it sets the adapter.
 */
public class SongAlbumScreenFragment extends Fragment implements
		AlbumSongsListAdapter.OnAddSongToPlaylist {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Holds the dialog built by the latest showAddToPlaylistDialog call. The add-song and
	 * create-playlist callbacks dismiss whichever dialog this field holds when their reply
	 * arrives, so opening a second dialog redirects those dismissals to the new one.
	 */
	private Dialog addToPlayListDialog;
	private AlbumSongsListAdapter adapter;
	private ListView list;
	private RoundedImageView albumImageView;
	private TextView albumNameTextView;
	private TextView artistNameTextView;
	private TextView albumSongsCountTextView;
	private LinearLayout playLinearLayout;
	private TextView playTextView;
	private LinearLayout addToQueueLinearLayout;
	private TextView addToQueueTextView;
	private LinearLayout shareLinearLayout;
	private TextView shareTextView;
	/**
	 * One progress dialog is shared by the album, add-song and create-playlist requests. Each
	 * request shows it only if it is not already showing and dismisses it on its reply, so
	 * overlapping requests share one spinner and the first reply hides it.
	 */
	private Dialog mProgressDialog;
	private String albumId;
	private AQuery aq;
	private Bundle bundle;
	/**
	 * Stays null until a reply passes the checks in loadFromInternet. Once set, later
	 * loadFromInternet calls skip the network and rebind the views from it.
	 */
	private Albums album;
	private View rootView;


	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them; the
	 * album id travels in the arguments Bundle instead of a constructor parameter.
	 */
	public SongAlbumScreenFragment() {
	}

	/**
	 * Returns a new instance of this fragment for the given album id.
	 */
	public static SongAlbumScreenFragment newInstance(String albumId) {
		SongAlbumScreenFragment fragment = new SongAlbumScreenFragment();
		Bundle args = new Bundle();
		// Stored under the same key that onCreateView reads back. The argument Bundle is kept when
		// the fragment is re-created, which constructor parameters are not.
		args.putString("albumId", albumId);
		fragment.setArguments(args);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		aq = new AQuery(getActivity());
		mProgressDialog = AppDialog.getProgressDialog(getActivity());
		bundle = getArguments();
		// Needs the arguments set by newInstance; a fragment created any other way has no
		// arguments, and this line would then throw.
		albumId = bundle.getString("albumId");

		rootView = inflater.inflate(R.layout.fragment_discover_album, container, false);
		View listHeaderView = inflater.inflate(R.layout.header_song_album_list, null);
		// The header height is 40% of the window height, truncated to an int; a 1920 px window
		// gives 768 px.
		AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity())*0.40f));
		listHeaderView.setLayoutParams(headerViewParams);

        /*
         * view initialization of header_song_album_list
         */
		albumImageView = ((RoundedImageView) listHeaderView.findViewById(R.id.albumImageView));
		albumNameTextView = ((TextView) listHeaderView.findViewById(R.id.albumNameTextView));
		artistNameTextView = ((TextView) listHeaderView.findViewById(R.id.artistNameTextView));
		albumSongsCountTextView = ((TextView) listHeaderView.findViewById(R.id.albumSongsCountTextView));
		playLinearLayout = ((LinearLayout) listHeaderView.findViewById(R.id.playLinearLayout));
		playTextView = ((TextView) listHeaderView.findViewById(R.id.playTextView));
		addToQueueLinearLayout = ((LinearLayout) listHeaderView.findViewById(R.id.addToQueueLinearLayout));
		addToQueueTextView = ((TextView) listHeaderView.findViewById(R.id.addToQueueTextView));
		shareLinearLayout = ((LinearLayout) listHeaderView.findViewById(R.id.shareLinearLayout));
		shareTextView = ((TextView) listHeaderView.findViewById(R.id.shareTextView));
		// setting fonts
		albumNameTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
		artistNameTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
		albumSongsCountTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		playTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		addToQueueTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

        /*
         * initializing the content listview
         */
		list = (ListView) rootView.findViewById(R.id.detail_list);
		// addHeaderView is called before any adapter is set, which older platform versions
		// require.
		list.addHeaderView(listHeaderView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											// Taps on the header row are ignored.
											if (position == 0) {

											} else {
												// Position 0 is the header view added via
												// addHeaderView, so row indexes are shifted by one;
												// position - 1 maps a tapped row back to a song of
												// album.albums.get(0), the list setUpViewsWithData shows.
												if(album.albums.get(0).naats!=null){
													// The tapped song is broadcast rather than played
													// here; whichever receiver is registered for this
													// action handles playback.
													Intent intent = new Intent(Utils.BR_ACTION_PLAY_SONG);
													intent.putExtra("song",
															album.albums.get(0).naats.get(position -1));
													getActivity().sendBroadcast(intent);
												}
											}
										}
									}
		);
		// Starts the album fetch. On a view rebuilt after album was already set, this only rebinds
		// the views.
		loadFromInternet(URLManager.GET_ALBUM_SONG_LIST_URL+albumId);

		// image zoom
        albumImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (album != null) {
					// The path puts a fixed "00" before the id, so album id 7 gives
					// .../000/000/007/original/ followed by the picture file name.
					String imageLink = URLManager.IMAGES_URL + "system/albums/photos/000/000/00"+album.id+"/original/"+album.pic_file_name;
					ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog(imageLink);
					showLargeImageDialog.show(getActivity().getSupportFragmentManager(), "showLargeImageDialog");
				}
			}
		});

        // play button functionality
        playLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Play, queue and share read album without a null check. They can only be tapped
				// once the header is visible, which needs the adapter that setUpViewsWithData sets
				// only for a non-null album.
				Utils.playSongListAndAddToQueue(getActivity(),
						album.albums.get(0).naats, v);
			}
		});

        // add to queue button functionality
        addToQueueLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same song list as the play button, together with the clicked view.
				Utils.addSongsListToQueue(getActivity(),
						album.albums.get(0).naats, v);
			}
		});

        // share button functionality
        shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album share link is built from the album id alone; a song's share uses its
				// own url instead.
				String shareLink = "http://share.example/#/home/album/"+album.id;
				ShareDialog shareDialog = new ShareDialog(shareLink, album.name, album.pic_file_name, album.image);
				shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
			}
		});

        return rootView;
    }

    // function overridde to tell the current tab to the main activity
	public void onAttach(Activity activity) {
		// The host must be MainActivity or the cast throws. newInstance stores no section number,
		// so getInt falls back to Bundle's default of 0, and that value is what gets reported.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

    // function calling the GetSongAlbumDataService for sending request to Server.
	private void loadFromInternet(String type) {
	    // A non-null album means a reply was parsed earlier, for example when the view is rebuilt
	    // on returning from the back stack, so only the views are refilled.
	    if(album == null) {
            if (Utils.isOnline(getActivity())) {
                GetSongAlbumDataService service = new GetSongAlbumDataService(albumId);
                service.setDataSendCompletion(new OnDataSendCompletion() {
                    @Override
                    public void onStartSendingDataToServer() {
                        // The dialog is shown only if it is not already up, because the playlist
                        // requests share it.
                        if (!mProgressDialog.isShowing()) mProgressDialog.show();
                    }

                    @Override
                    public void onCompleteSendingDataToServer(String response) {
                        // Dismissed before the isAdded check, so the spinner does not stay up
                        // after the user has left.
                        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        // left before the reply came: the album is loaded again when the screen is
                        // shown again
                        if (!isAdded()) return;

                        // check for response error from server
                        if (response.equals(Utils.KEY_SERVER_NO_RESPONSE) || response.contains("Error")) {
                            AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                        } else {
                            if (!response.equals(Utils.KEY_SERVER_NO_RESPONSE)  && !response.contains("Error") &&
                                    !response.contains("error") && !response.contains("album not found")) {
                                Gson gson = new Gson();
                                // Gson maps JSON fields onto Albums by name. A reply that passes
                                // the text checks but is not valid JSON makes fromJson throw
                                // JsonSyntaxException here.
                                album = gson.fromJson(response, Albums.class);
                                setUpViewsWithData();
                            }
                        }
                    }
                });
                service.execute();
            } else Toast.makeText(getActivity(), getString(R.string.internet_alert), Toast.LENGTH_LONG).show();
        } else    setUpViewsWithData();
	}

    // seting the views with the corresponding gitem from album objects
    private void setUpViewsWithData() {
        if (album != null && album.albums != null && !album.albums.isEmpty()) {
            // Title, adapter and play/queue actions all use the first entry of album.albums, so an
            // album with an empty or null albums list sets up no views (and the list header with
            // play, queue and share stays hidden without an adapter).
            albumNameTextView.setText(album.albums.get(0).title);
            artistNameTextView.setText(album.name);
            if (album.albums == null)   albumSongsCountTextView.setText("0 Tracks");
            else  albumSongsCountTextView.setText(album.albums.size() + " Albums");
            // AQuery loads the picture asynchronously with memory and file caching on, no target
            // width and an aspect ratio of 1.0.
            aq.id(albumImageView).image(URLManager.MEDIA_FILES_URL + "files/"+album.pic_file_name, true, true, 0, 0, null, 0, 1.0f);
            // The adapter gets the first entry's naats, the same list that the row-click handler
            // indexes with position - 1.
            adapter = new AlbumSongsListAdapter(getActivity(), album.albums.get(0).naats);
            // Registers this fragment so the adapter's addToPlayList and shareSong calls reach it.
            adapter.setAddSongPlaylistListner(this);
            list.setAdapter(adapter);
        }

    }

    // on AddToPlaylist button in adapetr
	@Override
	public void addToPlayList(Naat song) {
		showAddToPlaylistDialog(song);
	}

    // showing AddToPlaylistDialog
	private void showAddToPlaylistDialog(final Naat song) {

		// Builds a new translucent dialog on every call and stores it in the field, so the request
		// callbacks can dismiss it on success.
		addToPlayListDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		addToPlayListDialog.setContentView(R.layout.dialog_add_song_to_playlist);
		addToPlayListDialog.show();
		final ScrollView mainScrollView = (ScrollView) addToPlayListDialog.findViewById(R.id.mainScrollView);
		LinearLayout dialogMainContent = (LinearLayout) addToPlayListDialog.findViewById(R.id.dialogMainContent);
		// The content height is 96.1% of the window height, truncated; a 1920 px window gives 1845
		// px.
		dialogMainContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity()) * 0.961f)));

		TextView CreateNewPlaylistTextView = (TextView) addToPlayListDialog.findViewById(R.id.CreateNewPlaylistTextView);
		final EditText playlistNameEditText = (EditText) addToPlayListDialog.findViewById(R.id.playlistNameEditText);
		final Button savePlaylistButton = (Button) addToPlayListDialog.findViewById(R.id.savePlaylistButton);
		final LinearLayout editFieldLinearLayout = (LinearLayout) addToPlayListDialog.findViewById(R.id.editFieldLinearLayout);
		ListView playListView = (ListView) addToPlayListDialog.findViewById(R.id.playlistListView);

		// Playlists are fetched after the dialog is shown, so the list starts empty and fills in
		// when the reply arrives.
		loadPlayListFromServerAndPopulate(playListView, song);

		playListView.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				int action = event.getAction();
				// The ListView sits inside a ScrollView. On down and move the ScrollView is told
				// not to intercept, so the list scrolls itself; on up interception is allowed
				// again. Returning false leaves the event to the ListView's own handling.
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

		// setting ttf fonts ro texts of playlist dialoge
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

			public void afterTextChanged(final Editable s) {
				// The save button has a click listener only while the field holds text, and none
				// at all until the first edit.
				if (s.length() > 0) {
					savePlaylistButton
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.sea_green_btn_selector));
					editFieldLinearLayout.setBackgroundDrawable(null);
					savePlaylistButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// s is the live Editable, so the name sent is the text in the field at
							// click time, not at the time the listener was set.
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
					// With the listener removed, taps on an empty name do nothing, and the red
					// border marks the field.
					savePlaylistButton.setOnClickListener(null);
				}
			}
		});
	}

    // creating the addsong to playlist request
	private void AddSongToPlayListApiRequest(PlayList playList, Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The user id comes from prefs and is empty when none is stored. The body asks the
				// server to add one song, since remove is false, to the chosen playlist.
				jsonObject.put("userID", Prefs.getString(getActivity(), "KEY_USER_ID", ""));
				jsonObject.put("playlistID", playList.get_id());
				JSONArray jsonArrSongs = new JSONArray();
				jsonArrSongs.put(song.id);
				jsonObject.put("songs", jsonArrSongs);
				jsonObject.put("remove", false);
			} catch (JSONException e1) {
				// A failed put is only logged; the request still goes out with whatever keys were
				// already set.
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

    // creating the create playlist request
	private void createPlayListRequest(String playlistName, Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("name", playlistName));
			// Only the one song is sent, as its id in string form, so the new playlist starts with
			// that song.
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
							// A JSON error field is shown to the user as it stands, and an _id
							// field marks the created playlist. A reply with neither field does
							// nothing.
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
	
    // getting the all the playlist from server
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
					// The fixed marker or a body that is not a JSON array is treated as a failure
					// here; any other body is parsed as a JSON array of playlists.
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)||!response.trim().startsWith("[")) {
						AppDialog.showAlert(getActivity(),getString(R.string.internet_alert),getString(R.string.Ok));
					} else {
						Gson gson = new Gson();
						// The TypeToken keeps the element type, so Gson builds PlayList objects
						// rather than generic maps.
						final ArrayList<PlayList> mPlayListArray = gson
								.fromJson(
										response,
										new TypeToken<ArrayList<PlayList>>() {
										}.getType());
						SimplePlaylistAdapter adapter = new SimplePlaylistAdapter(mPlayListArray, getActivity());
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// The playlist list has no header, so position indexes the parsed
								// array directly.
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
	public void shareSong(Naat naat) {
		// The song's own url is shared, unlike the album link built in onCreateView.
		String shareLink = naat.url;
		ShareDialog shareDialog = new ShareDialog(shareLink, naat.title, naat.albumName, naat.albumThumb);
		shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
	}

	// Custom Adapter of PlayList
	public class SimplePlaylistAdapter extends BaseAdapter {

		/**
		 * The list is kept as passed and backs getCount and getView; the dialog's click handler
		 * reads the same array by position.
		 */
		private ArrayList<PlayList> mData;
		private Context mContext;

		public SimplePlaylistAdapter(ArrayList<PlayList> data, Context context) {
			this.mData = data;
			this.mContext = context;

		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; clicks are resolved through the outer
			// mPlayListArray by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made for each row and convertView is not reused. The padding is 10
			// px on the left, top and bottom.
			TextView playListName = new TextView(mContext);
			playListName.setPadding(10, 10, 0, 10);
			playListName.setText(mData.get(position).getName());
			playListName.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
			// setTextAppearance runs before the color is set, so the title color below overrides
			// the appearance's own text color.
			playListName
					.setTextAppearance(mContext,
							android.R.style.TextAppearance_DeviceDefault_Medium);
			playListName.setTextColor(mContext.getResources().getColor(
					R.color.title_text_color));
			return playListName;
		}

	}

}
