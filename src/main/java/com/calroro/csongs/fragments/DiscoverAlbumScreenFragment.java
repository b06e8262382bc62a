/*
 * Shows one album's songs in a list under a header with the album art, name, text and play, queue
 * and share buttons, and lets the user add a song to a new or existing server playlist.
 * onCreateView builds the header and listeners, then loadFromInternet fetches the album JSON,
 * parses it into genresDetails and installs an AlbumSongsListAdapter. That adapter's row actions
 * come back through addToPlayList and shareSong. Most actions read genresDetails, which stays null
 * until the reply arrives, and convert its songs with songsAsNaats because playback, queueing and
 * the row adapter take Naat objects. The playlist dialog loads the user's playlists first; picking
 * one or saving a new name sends a request whose successful reply dismisses the dialog.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calroro.csongs.adapter.AlbumSongsListAdapter;
import com.calroro.csongs.entity.GenresDetail;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.interfaces.ApiResultListener;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.services.CreatePlayListService;
import com.calroro.csongs.services.GetUserPlayListService;
import com.calroro.csongs.services.ModifyPlayListService;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.GoogleAnalyticsLogEvents;
import com.calroro.csongs.utils.JsonFetecher;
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
 * Implements the adapter's OnAddSongToPlaylist callbacks so each song row can open the playlist
 * dialog or the share dialog hosted here.
 */
public class DiscoverAlbumScreenFragment extends Fragment implements
		AlbumSongsListAdapter.OnAddSongToPlaylist {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private LinearLayout playLinearLayout, addToQueueLinearLayout,
			shareLinearLayout;
	private ListView list;
	private AlbumSongsListAdapter adapter;
	/**
	 * Parsed album reply; null until the first successful load, which is why the image click and
	 * loadFromInternet test it before use.
	 */
	private GenresDetail genresDetails;
	private RoundedImageView albumImageView;
	private TextView albumNameTextView, playTextView, addToQueueTextView,
			shareTextView;
	/**
	 * One progress dialog shared by the add-song and create-playlist requests; their callbacks
	 * check isShowing before showing or dismissing it.
	 */
	private Dialog mProgressDialog;
	/**
	 * Holds the most recently shown playlist dialog; the success branches of both playlist
	 * requests dismiss whatever this field references at that moment.
	 */
	private Dialog addToPlayListDialog;
	private Bundle bundle;
	private View rootView;
	private AQuery aq;
	/**
	 * Read from the arguments set by newInstance and appended to the album song list URL.
	 */
	private String albumId;
	private TextView albumSongsCountTextView;

	/**
	 * Returns a new instance of this fragment for the given album.
	 */
	public static DiscoverAlbumScreenFragment newInstance(String albumId) {
		// onCreateView reads albumId back from getArguments, so the fragment needs the arguments
		// bundle set here.
		DiscoverAlbumScreenFragment fragment = new DiscoverAlbumScreenFragment();
		Bundle args = new Bundle();
		args.putString("albumId", albumId);
		fragment.setArguments(args);
		return fragment;
	}

	public DiscoverAlbumScreenFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		aq = new AQuery(getActivity());
		mProgressDialog = AppDialog.getProgressDialog(getActivity());
		bundle = getArguments();
		albumId = bundle.getString("albumId");
		// The layout and header are built before the load starts because the load's reply writes
		// into the header views and the list.
		rootView = inflater.inflate(R.layout.fragment_discover_album,
				container, false);

		View listHeaderView = inflater.inflate(
				R.layout.header_discover_album_list, null);
		// The header takes 40% of the window height, e.g. 640 px on a 1600 px tall window, with
		// the float product truncated to int.
		AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(getActivity()) * .40f));

		listHeaderView.setLayoutParams(headerViewParams);
		albumImageView = (RoundedImageView) listHeaderView
				.findViewById(R.id.albumImageView);
		albumNameTextView = (TextView) listHeaderView
				.findViewById(R.id.albumNameTextView);
		albumSongsCountTextView = (TextView) listHeaderView
				.findViewById(R.id.albumSongsCountTextView);

		playLinearLayout = (LinearLayout) listHeaderView
				.findViewById(R.id.playLinearLayout);
		playTextView = (TextView) listHeaderView
				.findViewById(R.id.playTextView);
		addToQueueLinearLayout = (LinearLayout) listHeaderView
				.findViewById(R.id.addToQueueLinearLayout);
		addToQueueTextView = (TextView) listHeaderView
				.findViewById(R.id.addToQueueTextView);
		shareLinearLayout = (LinearLayout) listHeaderView
				.findViewById(R.id.shareLinearLayout);
		shareTextView = (TextView) listHeaderView
				.findViewById(R.id.shareTextView);

		albumNameTextView
				.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
		albumSongsCountTextView
				.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		playTextView
				.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		addToQueueTextView.setTypeface(PFonts.getInstance(getActivity())
				.getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

		list = (ListView) rootView.findViewById(R.id.detail_list);
		// The header becomes list position 0, so every song position in this class is shifted by
		// one.
		list.addHeaderView(listHeaderView);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clicks on the header row are ignored.
				if (position == 0) {
					return;
				}
				// position - 1 maps back to the song index; e.g. the first song row is position 1
				// and song 0.
				Song song = genresDetails.songs.get(position - 1);
				// Songs without an albumID are not played; the broadcast carries the Naat at the
				// same index, built afresh from the current songs list.
				if (song.albumID != null) {
					Intent intent = new Intent(Utils.BR_ACTION_PLAY_SONG);
					intent.putExtra("song",
							songsAsNaats().get(position - 1));
					getActivity().sendBroadcast(intent);
				}

			}
		});

		// The list gets its adapter only when this reply is handled; until then it shows just the
		// header.
		loadFromInternet(URLManager.GET_ALBUM_SONG_LIST_URL
				+ albumId);

		albumImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens before the album has loaded.
				if (genresDetails != null) {
					// Uses thumbBig under the media path, the same address the header image is
					// loaded from.
					String imageLink = URLManager.IMAGES_MEDIA_URL + "media/"
							+ genresDetails.thumbBig;

					ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog(
							imageLink);
					showLargeImageDialog
							.show(getActivity().getSupportFragmentManager(),
									"showLargeImageDialog");
				}
			}
		});

		playLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the queue with all album songs as Naat copies.
				Utils.playSongListAndAddToQueue(getActivity(), songsAsNaats(), v);
				GoogleAnalyticsLogEvents.listReplaceQueue(getActivity(),
						genresDetails._id);
			}
		});
		addToQueueLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends the album songs to the queue; it logs the same listReplaceQueue event as
				// the play button.
				Utils.addSongsListToQueue(getActivity(), songsAsNaats(), v);
				GoogleAnalyticsLogEvents.listReplaceQueue(getActivity(),
						genresDetails._id);
			}
		});
		shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share link ends in the album's _id, and the dialog shows its name and thumb
				// rather than thumbBig.
				String shareLink = "http://web.example/#/home/playlist/"
						+ genresDetails._id;
				ShareDialog shareDialog = new ShareDialog(shareLink,
						genresDetails.name, null, genresDetails.thumb);
				shareDialog.show(getActivity().getSupportFragmentManager(),
						"shareDialog");
				GoogleAnalyticsLogEvents.curatedPlaylistShared(getActivity(),
						genresDetails._id);
			}
		});

		// The description text scrolls inside the list header, so the touch listener below keeps
		// the list from taking over its drags.
		albumSongsCountTextView
				.setOnTouchListener(interceptiveTouchHandling);
		// Make the text view scrollable
		albumSongsCountTextView.setMovementMethod(new ScrollingMovementMethod());
		return rootView;
	}

	/**
	 * While a finger is down or moving on the text view the list may not intercept the gesture, so
	 * the text view's ScrollingMovementMethod gets the drag; on release interception is allowed
	 * again.
	 */
	private View.OnTouchListener interceptiveTouchHandling = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false for DOWN and MOVE lets the text view's own touch handling run and
			// scroll the text; UP and any other action return true and are consumed here.
			boolean returnvalue = false;

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Disallow the touch request for parent scroll on touch of child
				// view
				list.requestDisallowInterceptTouchEvent(true);
				break;

			case MotionEvent.ACTION_UP:
				// Allow the touch request for parent scroll on touch of child
				// view
				list.requestDisallowInterceptTouchEvent(false);
				returnvalue = true;
				break;

			case MotionEvent.ACTION_MOVE:
				list.requestDisallowInterceptTouchEvent(true);
				break;
			default:
				returnvalue = true;
			}

			return returnvalue;

		}
	};

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity for the cast below; it is told the section number stored
		// under ARG_SECTION_NUMBER in the arguments.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	/**
	 * The type parameter is the full request URL. A fetch only happens while genresDetails is
	 * null; once an album has been parsed, for example when the view is recreated while this
	 * instance lives on, the stored data is shown again without a network call.
	 */
	private void loadFromInternet(String type) {
		if (genresDetails == null) {
			// When offline, only a toast is shown and the list keeps just its header.
			if (Utils.isOnline(getActivity())) {
				Bundle b = new Bundle();

				JsonFetecher dataLoader = new JsonFetecher(getActivity(),
						"get", b);
				dataLoader.setOnApiLIstner(new ApiResultListener() {

					@Override
					public void onTimeOut() {
					}

					@Override
					public void onBackgroundProcess(String result) {
					}

					@Override
					public void onApiResult(String result) {
						// left before the reply came: the album is loaded again when the screen
						// is shown again
						if (!isAdded())
							return;
						// Gson maps the reply onto GenresDetail; a null result leaves the screen
						// as it is.
						genresDetails = paserResponse(result);
						if (genresDetails != null) {
							GoogleAnalyticsLogEvents
									.curatedPlaylistPageOpened(getActivity(),
											genresDetails._id);
							albumNameTextView.setText(genresDetails.name);
							// A fresh load shows the album description here; the stored-data path
							// below shows a track count instead.
							albumSongsCountTextView
									.setText(genresDetails.description);
							// AQuery loads thumbBig with its memory and file caches enabled by the
							// two true flags.
							aq.id(albumImageView)
									.image(URLManager.IMAGES_MEDIA_URL + "media/"
											+ genresDetails.thumbBig, true,
											true, 0, 0, null, 0, 1.0f);
							// The adapter receives Naat copies of the songs; its row actions call
							// back into addToPlayList and shareSong on this fragment.
							adapter = new AlbumSongsListAdapter(getActivity(), songsAsNaats());
							adapter.setAddSongPlaylistListner(DiscoverAlbumScreenFragment.this);
							list.setAdapter(adapter);
						}
					}
				});
				// JsonFetecher receives the URL and an encoded credential pair built by
				// Utils.getBase64Encoded.
				dataLoader.execute(type,
						Utils.getBase64Encoded("YOUR_API_USER", "YOUR_API_PASSWORD"));
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.internet_alert), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			albumNameTextView.setText(genresDetails.name);
			// Shows e.g. "12 Tracks" for an album with twelve songs.
			albumSongsCountTextView.setText(genresDetails.songs.size() + " Tracks");
			aq.id(albumImageView)
					.image(URLManager.IMAGES_MEDIA_URL + "media/"
							+ genresDetails.thumbBig, true, true, 0, 0, null,
							0, 1.0f);
			adapter = new AlbumSongsListAdapter(getActivity(), songsAsNaats());
			adapter.setAddSongPlaylistListner(DiscoverAlbumScreenFragment.this);
			list.setAdapter(adapter);
		}
	}

	// the list rows show Naat; the section's songs carry the same fields
	private ArrayList<Naat> songsAsNaats() {
		// Round-trips the songs through JSON so each Song becomes a Naat holding the fields whose
		// JSON names match. A new list is built on every call in the same order as
		// genresDetails.songs, so row positions map one to one.
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(genresDetails.songs), new TypeToken<ArrayList<Naat>>() {
		}.getType());
	}

	/**
	 * Logs the raw reply before parsing it into a GenresDetail.
	 */
	private GenresDetail paserResponse(String result) {
		PLog.showLog("Discover Album response : " + result);
		Gson gson = new Gson();
		GenresDetail items = gson.fromJson(result, GenresDetail.class);
		return items;
	}

	@Override
	public void addToPlayList(Naat song) {
		// Called by the row adapter; opens the playlist dialog for that song.
		showAddToPlaylistDialog(song);
	}

	private void showAddToPlaylistDialog(final Naat song) {
		// A new dialog is created on every call and stored in addToPlayListDialog, replacing the
		// reference to any earlier one.
		addToPlayListDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		addToPlayListDialog.setContentView(R.layout.dialog_add_song_to_playlist);

		// The dialog is shown before the findViewById calls below, which look up views in the
		// content set above.
		addToPlayListDialog.show();

		final ScrollView mainScrollView = (ScrollView) addToPlayListDialog
				.findViewById(R.id.mainScrollView);
		LinearLayout dialogMainContent = (LinearLayout) addToPlayListDialog
				.findViewById(R.id.dialogMainContent);

		// The content gets 96.1% of the window height, e.g. 1537 px for a 1600 px window after
		// truncation, so it fills nearly the whole screen inside the scroll view.
		dialogMainContent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils
						.getWindowHeight(getActivity()) * .961f)));

		// find the views of the dialog
		TextView CreateNewPlaylistTextView = (TextView) addToPlayListDialog
				.findViewById(R.id.CreateNewPlaylistTextView);
		final EditText playlistNameEditText = (EditText) addToPlayListDialog
				.findViewById(R.id.playlistNameEditText);
		final Button savePlaylistButton = (Button) addToPlayListDialog
				.findViewById(R.id.savePlaylistButton);

		final LinearLayout editFieldLinearLayout = (LinearLayout) addToPlayListDialog
				.findViewById(R.id.editFieldLinearLayout);
		final ListView playListView = (ListView) addToPlayListDialog
				.findViewById(R.id.playlistListView);

		// The playlist request starts before the listeners are set; its reply installs the adapter
		// and item click handler on playListView.
		loadPlayListFromServerAndPopulate(playListView, song);

		// The playlist list sits inside mainScrollView, so touches on it stop the scroll view from
		// intercepting until the finger lifts; returning false lets the list still scroll and
		// handle clicks itself.
		playListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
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

				return false;
			}
		});

		// Set typeface here
		CreateNewPlaylistTextView.setTypeface(PFonts.getInstance(getActivity())
				.getFont(PFonts.FONT_LATO_REGULAR));
		playlistNameEditText.setTypeface(PFonts.getInstance(getActivity())
				.getFont(PFonts.FONT_LATO_REGULAR));
		savePlaylistButton.setTypeface(PFonts.getInstance(getActivity())
				.getFont(PFonts.FONT_LATO_REGULAR));

		// The save button is only wired while the name is non-empty.
		playlistNameEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// With text, the button gets the active selector, the field border is cleared and a
			// click creates a playlist. When the text is cleared, the click listener is removed
			// and the field gets a red-bordered background.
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
							// s is the live Editable, so the name sent is the text at click time,
							// not the text when the listener was set.
							createPlayListRequest(s.toString(), song);
						}
					});
				} else {
					savePlaylistButton
							.setBackgroundDrawable(
									getResources()
											.getDrawable(R.drawable.sea_green_btn_selected));
					editFieldLinearLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.white_round_red_boder_bg));
					savePlaylistButton.setOnClickListener(null);
				}
			}
		});
	}

	/**
	 * Sends a JSON body that adds one song to an existing playlist: userID from Prefs (empty
	 * string if unset), playlistID, a one-element songs array and remove set to false.
	 */
	private void AddSongToPlayListApiRequest(PlayList playList, Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userID",
						Prefs.getString(getActivity(), "KEY_USER_ID",
								""));
				jsonObject.put("playlistID", playList.get_id());
				JSONArray jsonArrSongs = new JSONArray();
				jsonArrSongs.put(song.id);
				jsonObject.put("songs", jsonArrSongs);
				jsonObject.put("remove", false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			PLog.showLog("AddSongToPlayListApiRequest params : "
					+ jsonObject.toString());
			ModifyPlayListService service = new ModifyPlayListService(
					jsonObject);
			// The progress dialog is hidden first on completion, before the isAdded check, so it
			// is dismissed even when the fragment has been detached.
			service.setDataSendCompletion(new OnDataSendCompletion() {
				@Override
				public void onStartSendingDataToServer() {
					if (!mProgressDialog.isShowing())
						mProgressDialog.show();
				}

				@Override
				public void onCompleteSendingDataToServer(String response) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (!isAdded())
						return;
					// "NO_RESPONSE" is the service's marker for a failed request. Success is
					// either a plain "OK" or a JSON reply whose message contains "Operation
					// completed". Any other JSON reply leaves the dialog open without feedback;
					// a reply that is not JSON shows the internet alert.
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
						AppDialog.showAlert(getActivity(),
								getString(R.string.internet_alert),
								getString(R.string.Ok));
					} else if (response.equals("OK")) {
						AppDialog.showToast(getActivity(),
								"Song Added Successfully");
						addToPlayListDialog.dismiss();
					} else {
						try {
							JSONObject jObj = new JSONObject(response);
							if (jObj.has("message")) {
								String message = jObj.getString("message");
								if (message
										.contains("Operation completed")) {
									AppDialog.showToast(
											getActivity(),
											"Song Added Successfully");
									addToPlayListDialog.dismiss();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppDialog.showAlert(getActivity(),
									getString(R.string.internet_alert),
									getString(R.string.Ok));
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
	 * Creates a new playlist with the user's name that already holds the chosen song, sent as form
	 * fields; songs carries the single id as a string.
	 */
	private void createPlayListRequest(String playlistName, Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", Prefs.getString(
					getActivity(), "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("name", playlistName));
			params.add(new BasicNameValuePair("songs", String.valueOf(song.id)));
			PLog.showLog("createPlayListRequest params : " + params.toString());
			CreatePlayListService service = new CreatePlayListService(params);
			service.setDataSendCompletion(new OnDataSendCompletion() {
				@Override
				public void onStartSendingDataToServer() {
					if (!mProgressDialog.isShowing())
						mProgressDialog.show();
				}

				@Override
				public void onCompleteSendingDataToServer(String response) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (!isAdded())
						return;
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
						AppDialog.showAlert(getActivity(),
								getString(R.string.internet_alert),
								getString(R.string.Ok));
					} else {
						// A reply with an error key shows the server's own error text; one with an
						// _id counts as created and closes the dialog; any other JSON object does
						// nothing; text that is not JSON shows the internet alert.
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("error")) {
								String error = jsonObject.getString("error");
								AppDialog.showAlert(getActivity(), error,
										getString(R.string.Ok));
							} else {
								if (jsonObject.has("_id")) {
									AppDialog.showToast(getActivity(),
											"PlayList Created Successfully");
									addToPlayListDialog.dismiss();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppDialog.showAlert(getActivity(),
									getString(R.string.internet_alert),
									getString(R.string.Ok));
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
	 * Fetches the user's playlists with only the userID and fills the dialog's list; unlike the
	 * other two requests it shows no progress dialog.
	 */
	private void loadPlayListFromServerAndPopulate(final ListView listView,
			final Naat song) {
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
					// Any reply that is not a JSON array is treated like a network failure.
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)
							|| !response.trim().startsWith("[")) {
						AppDialog.showAlert(getActivity(),
								getString(R.string.internet_alert),
								getString(R.string.Ok));
					} else {
						// The reply array is parsed into PlayList objects, which back both the
						// rows and the click handler.
						Gson gson = new Gson();
						final ArrayList<PlayList> mPlayListArray = gson
								.fromJson(
										response,
										new TypeToken<ArrayList<PlayList>>() {
										}.getType());

						SimplePlaylistAdapter adapter = new SimplePlaylistAdapter(
								mPlayListArray, getActivity());

						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								// This list has no header, so position indexes mPlayListArray
								// directly.
								AddSongToPlayListApiRequest(
										mPlayListArray.get(position), song);
							}
						});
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



	@Override
	public void shareSong(Naat song) {
		// The share dialog gets the song's own url and its title, album name and album thumb.
		String shareLink = song.url;
		ShareDialog shareDialog = new ShareDialog(shareLink, song.title,
				song.albumName, song.albumThumb);
		shareDialog.show(getActivity().getSupportFragmentManager(),
				"shareDialog");
	}


	/**
	 * Minimal adapter for the dialog's playlist names; the click handler above picks playlists by
	 * position from its own list, so it does not rely on getItem or getItemId.
	 */
	public class SimplePlaylistAdapter extends BaseAdapter {

		private ArrayList<PlayList> mData;
		private Context mContext;

		public SimplePlaylistAdapter(ArrayList<PlayList> data, Context context) {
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
			// A new TextView is built for every row without using convertView; padding is in
			// pixels, 10 on the left, top and bottom.
			TextView playListName = new TextView(mContext);
			playListName.setPadding(10,10,0,10);
			playListName.setText(mData.get(position).getName());
			playListName.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
			// setTextAppearance is applied before setTextColor, so the color set just below
			// replaces the appearance's own.
			playListName.setTextAppearance(mContext,
					android.R.style.TextAppearance_DeviceDefault_Medium);
			playListName.setTextColor(mContext.getResources().getColor(
					R.color.title_text_color));
			return playListName;
		}
	};



}
