/*
 * Fetches one playlist by the id given to newInstance and shows its songs in a list whose header
 * holds the cover image, name, track count and play, queue and share buttons. onCreateView builds
 * the views, and onActivityCreated starts the fetch. The reply fills the shared playListDetail,
 * which every header button and row callback then reads. The song adapter calls back into this
 * fragment to share a song, delete it (local list first, then the server) or add it to a playlist
 * through a dialog. That dialog loads the user's playlists into SimplePlaylistAdapter, then adds
 * the song to a tapped playlist or creates a new one named from its text field; every server reply
 * handler returns early once the fragment is no longer added.
 */
package com.calroro.csongs.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calroro.csongs.adapter.PlayListDetailAdapter;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.entity.PlayListDetail;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.services.CreatePlayListService;
import com.calroro.csongs.services.GetPlayListDataService;
import com.calroro.csongs.services.GetUserPlayListService;
import com.calroro.csongs.services.ModifyPlayListService;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.GoogleAnalyticsLogEvents;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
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
 * Implements the adapter's row callbacks so per-song actions come back here, where the loaded
 * playListDetail and the shared progress dialog are kept.
 */
public class PlayListDetailScreenFragment extends Fragment implements
		PlayListDetailAdapter.OnAddDeleteSongToPlaylist {
	/**
	 * Read in onAttach; newInstance stores only "playlistID", so unless the arguments get this key
	 * some other way, Bundle.getInt yields its default of 0.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private Bundle bundle;
	private AQuery aq;
	private View rootView;
	private PlayListDetailAdapter playListDetailAdapter;
	private String playlistID;
	/**
	 * mProgressDialog is shared by the playlist load, add and create requests; addToPlayListDialog
	 * is replaced on each showAddToPlaylistDialog call, so reply handlers dismiss the most recent
	 * one.
	 */
	private Dialog mProgressDialog, addToPlayListDialog;
	/**
	 * Null until the first successful load reply; the play, queue and share handlers read it
	 * directly.
	 */
	private PlayListDetail playListDetail;
	private ListView listView;
	private ImageView albumImageView;
	private TextView albumNameTextView, albumSongsCountTextView, playTextView,
			addToQueueTextView, shareTextView;
	private LinearLayout playLinearLayout, addToQueueLinearLayout,
			shareLinearLayout;

	/**
	 * Puts the id under "playlistID", the same key onCreateView reads back from getArguments.
	 */
	public static PlayListDetailScreenFragment newInstance(String playlistID) {
		PlayListDetailScreenFragment fragment = new PlayListDetailScreenFragment();
		Bundle args = new Bundle();
		args.putString("playlistID", playlistID);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Inflates the root layout, builds the list header and wires all click listeners; no data is
	 * loaded here, so the header texts stay empty until loadPlayListDataFromInternet fills them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		aq = new AQuery(getActivity());
		mProgressDialog = AppDialog.getProgressDialog(getActivity());
		bundle = getArguments();
		// The arguments must be present, which holds when the fragment is made through
		// newInstance.
		playlistID = bundle.getString("playlistID");
		GoogleAnalyticsLogEvents.playlistDetailPageOpened(getActivity(),
				playlistID);
		rootView = inflater.inflate(R.layout.fragment_discover_album,
				container, false);
		View listHeaderView = inflater.inflate(
				R.layout.header_discover_album_list, null);
		// Header height is 40% of the window height, truncated to int: a 1920-pixel window gives
		// 768 pixels.
		AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(getActivity()) * 0.40f));

		listHeaderView.setLayoutParams(headerViewParams);
		albumImageView = (ImageView) listHeaderView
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
		albumSongsCountTextView.setTypeface(PFonts.getInstance(getActivity())
				.getFont(PFonts.FONT_LATO_REGULAR));
		playTextView
				.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		addToQueueTextView
				.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView
				.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		listView = (ListView) rootView.findViewById(R.id.detail_list);
		// Adding the header makes it row 0 of the list, which shifts every song row down by one.
		listView.addHeaderView(listHeaderView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header; song rows map to index position - 1, so tapping the
				// first song (position 1) broadcasts songs[0] to the player through
				// BR_ACTION_PLAY_SONG.
				if (position != 0) {
					if (playListDetail.getSongs().get(position - 1) != null) {
						Intent intent = new Intent(Utils.BR_ACTION_PLAY_SONG);
						intent.putExtra("song", playListDetail.getSongs()
								.get(position - 1));
						getActivity().sendBroadcast(intent);
					}
				}
			}
		});
		albumImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The large image is the first song's album thumbnail, the same one setAlbumPic
				// loads; nothing opens while the playlist is unloaded or empty.
				if (playListDetail != null) {
					if (playListDetail.getSongs().size() > 0) {
						String imageLink = URLManager.CDN_URL + "media/"
								+ playListDetail.getSongs().get(0).albumThumb;
						ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog(
								imageLink);
						showLargeImageDialog.show(getActivity()
								.getSupportFragmentManager(),
								"showLargeImageDialog");
					}
				}
			}
		});
		// Replaces the play queue with the whole playlist, while the next handler appends to it;
		// both log the playlist's share id rather than its _id.
		playLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.playSongListAndAddToQueue(getActivity(),
						playListDetail.getSongs(), v);
				GoogleAnalyticsLogEvents.listReplaceQueue(getActivity(),
						playListDetail.getShareId());
			}
		});

		addToQueueLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.addSongsListToQueue(getActivity(),
						playListDetail.getSongs(), v);
				GoogleAnalyticsLogEvents.listAddToQueue(getActivity(),
						playListDetail.getShareId());
			}
		});
		shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The public link is built from the share id, not the _id used for modify
				// requests.
				String shareLink = "http://beta.musicapp.example/#/home/playlist/"
						+ playListDetail.getShareId();
				ShareDialog shareDialog = new ShareDialog(shareLink,
						playListDetail.getName(), null, null);
				shareDialog.show(getActivity().getSupportFragmentManager(),
						"shareDialog");
				GoogleAnalyticsLogEvents.playlistShared(getActivity(),
						playListDetail.getShareId());
			}
		});

		return rootView;
	}

	/**
	 * Tells the host which section is shown; the cast means the host activity must be a
	 * MainActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the header views and listView that the reply handler writes
		// to already exist.
		loadPlayListDataFromInternet();
	}

	/**
	 * Sends the stored user id (empty string when none is stored) and playlistID to the service;
	 * without a network only a toast appears and the screen stays empty.
	 */
	private void loadPlayListDataFromInternet() {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", Prefs.getString(
					getActivity(), "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("playlistID", playlistID));
			PLog.showLog("GetPlayListDataService params : " + params.toString());
			GetPlayListDataService service = new GetPlayListDataService(params);
			service.setDataSendCompletion(new OnDataSendCompletion() {

				@Override
				public void onStartSendingDataToServer() {
					// Checked first because the add and create requests use the same dialog and
					// may already have it showing.
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}

				@Override
				public void onCompleteSendingDataToServer(String response) {
					// Dismissed before the isAdded check so the dialog closes even when the
					// fragment has left.
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// left before the reply came: the playlist is loaded again when the screen
					// is shown again
					if (!isAdded()) {
						return;
					}
					// The service reports failure either as the literal "NO_RESPONSE" or as a body
					// without the playlist's songs; a body with them is parsed with Gson.
					if (!response.equals(Utils.KEY_SERVER_NO_RESPONSE) && response.contains("\"songs\"")) {// success
						Gson gson = new Gson();
						playListDetail = gson.fromJson(response,
								PlayListDetail.class);
						albumNameTextView.setText(playListDetail.getName());
						// The count is the parsed song list size, e.g. 12 songs shows "12 Tracks";
						// it is set only here.
						albumSongsCountTextView.setText(playListDetail
								.getSongs().size() + " Tracks");
						setAlbumPic();
						// A new adapter is built on each successful load and given this fragment
						// as its listener, so row actions arrive at addToPlayList, shareSong and
						// deleteFromPlayList.
						playListDetailAdapter = new PlayListDetailAdapter(
								getActivity(), playListDetail.getSongs());
						playListDetailAdapter
								.setAddDeleteSongPlaylistListner(PlayListDetailScreenFragment.this);
						listView.setAdapter(playListDetailAdapter);
					} else {// fail
						AppDialog
								.showAlert(
										getActivity(),
										getString(R.string.internet_alert),
										getString(R.string.Ok));
					}
				}
			});
			service.execute();
		} else {// internet is not available
			Toast.makeText(getActivity(),
					getString(R.string.internet_alert), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Loads the first song's thumbnail into the header through AQuery with memory and file caching
	 * and a ratio of 1.0, so height follows width; with no songs the image is left as it was.
	 */
	private void setAlbumPic() {
		if (playListDetail.getSongs().size() > 0) {
			aq.id(albumImageView)
					.image(URLManager.CDN_URL + "media/"
							+ playListDetail.getSongs().get(0).albumThumb,
							true, true, 0, 0, null, 0, 1.0f);
		}
	}

	@Override
	public void addToPlayList(Naat song) {
		// Each call builds a fresh dialog tied to the row's song.
		showAddToPlaylistDialog(song);
	}

	@Override
	public void shareSong(Naat song) {
		// Builds the share link from the song id and passes title, album name and thumbnail to
		// ShareDialog; analytics receives the id as text.
		String shareLink = "http://beta.musicapp.example/#/home/song/" + song.id;
		ShareDialog shareDialog = new ShareDialog(shareLink, song.title,
				song.albumName, song.albumThumb);
		shareDialog.show(getActivity().getSupportFragmentManager(),
				"shareDialog");
		GoogleAnalyticsLogEvents.trackShared(getActivity(), String.valueOf(song.id));
	}

	@Override
	public void deleteFromPlayList(Naat song) {
		// The song is removed from the shared list and the list redrawn before the server call,
		// and the header picture is reloaded because the removed song may have been the first; if
		// the request then fails only an alert appears and the local list stays changed.
		playListDetail.getSongs().remove(song);
		playListDetailAdapter.notifyDataSetChanged();
		setAlbumPic();
		deleteSongFromPlayListApiRequest(playListDetail.get_id(), song);
	}

	/**
	 * Shows a full-screen translucent dialog, starts loading the user's playlists into its list,
	 * and enables the save button only while the name field has text.
	 */
	private void showAddToPlaylistDialog(final Naat song) {
		addToPlayListDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		addToPlayListDialog.setContentView(R.layout.dialog_add_song_to_playlist);
		addToPlayListDialog.show();
		final ScrollView mainScrollView = (ScrollView) addToPlayListDialog
				.findViewById(R.id.mainScrollView);
		LinearLayout dialogMainContent = (LinearLayout) addToPlayListDialog
				.findViewById(R.id.dialogMainContent);
		// Content height is 96.1% of the window height: a 1920-pixel window gives 1845 pixels
		// after truncation.
		dialogMainContent
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (Utils.getWindowHeight(getActivity()) * 0.961f)));
		TextView CreateNewPlaylistTextView = (TextView) addToPlayListDialog
				.findViewById(R.id.CreateNewPlaylistTextView);
		final EditText playlistNameEditText = (EditText) addToPlayListDialog
				.findViewById(R.id.playlistNameEditText);
		final Button savePlaylistButton = (Button) addToPlayListDialog
				.findViewById(R.id.savePlaylistButton);
		final LinearLayout editFieldLinearLayout = (LinearLayout) addToPlayListDialog
				.findViewById(R.id.editFieldLinearLayout);
		ListView playListView = (ListView) addToPlayListDialog
				.findViewById(R.id.playlistListView);
		loadPlayListFromServerAndPopulate(playListView, song);

		playListView.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disables the scroll view to receive any
				// touch
				// events if the user scrolls
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch
					// events.
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch
					// events.
					mainScrollView.requestDisallowInterceptTouchEvent(false);
					break;

				case MotionEvent.ACTION_MOVE:
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;
				}
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles item clicks itself.
				return false;
			}
		});

		CreateNewPlaylistTextView.setTypeface(PFonts.getInstance(getActivity())
				.getFont(PFonts.FONT_LATO_REGULAR));
		playlistNameEditText.setTypeface(PFonts.getInstance(getActivity())
				.getFont(PFonts.FONT_LATO_REGULAR));
		savePlaylistButton.setTypeface(PFonts.getInstance(getActivity())
				.getFont(PFonts.FONT_LATO_REGULAR));
		playlistNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// With text, the button gets the active background and a listener that reads the
				// Editable when tapped, so the current text is sent rather than the text when the
				// listener was set; empty text shows the red-bordered field and removes the
				// listener, so taps do nothing.
				if (s.length() > 0) {
					savePlaylistButton
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.sea_green_btn_selector));
					editFieldLinearLayout.setBackgroundDrawable(null);
					savePlaylistButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									createPlayListRequest(s.toString(), song);
								}
							});
				} else {
					savePlaylistButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.sea_green_btn_selected));
					editFieldLinearLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.white_round_red_boder_bg));
					savePlaylistButton.setOnClickListener(null);
				}
			}
		});
	}

	/**
	 * Posts a JSON body such as {"userID":"u1","playlistID":"p1","songs":[42],"remove":false} to
	 * ModifyPlayListService; the delete request builds the same body with remove true.
	 */
	private void AddSongToPlayListApiRequest(String playlistID, Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userID", Prefs.getString(getActivity(),
						"KEY_USER_ID", ""));
				jsonObject.put("playlistID", playlistID);
				JSONArray jsonArrSongs = new JSONArray();
				jsonArrSongs.put(song.id);
				jsonObject.put("songs", jsonArrSongs);
				jsonObject.put("remove", false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			PLog.showLog("AddSongToPlayListApiRequest params : "
					+ jsonObject.toString());
			ModifyPlayListService service = new ModifyPlayListService(jsonObject);
			service.setDataSendCompletion(new OnDataSendCompletion() {

				@Override
				public void onStartSendingDataToServer() {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}

				@Override
				public void onCompleteSendingDataToServer(String response) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (!isAdded())
						return;
					// Success is shown either for a plain "OK" or for a JSON body whose message
					// contains "Operation completed"; any other JSON reply is ignored without
					// feedback and leaves the dialog open, and a reply that cannot be parsed shows
					// the internet alert.
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
						AppDialog
								.showAlert(
										getActivity(),
										getString(R.string.internet_alert),
										getString(R.string.Ok));
					} else if (response.equals("OK")) {
						AppDialog.showToast(getActivity(),
								"Song Added Successfully");
						addToPlayListDialog.dismiss();
					} else {
						try {
							JSONObject jObj = new JSONObject(response);
							if (jObj.has("message")
									&& jObj.getString("message").contains(
											"Operation completed")) {
								AppDialog.showToast(getActivity(),
										"Song Added Successfully");
								addToPlayListDialog.dismiss();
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
	 * Same body as the add request with "remove" true; it shows no progress dialog, and a reply
	 * other than the no-response marker or "OK" gets no feedback.
	 */
	private void deleteSongFromPlayListApiRequest(String playlistID, Naat song) {
		if (NetworkManager.isNetworkAvailable(getActivity())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userID", Prefs.getString(getActivity(),
						"KEY_USER_ID", ""));
				jsonObject.put("playlistID", playlistID);
				JSONArray jsonArrSongs = new JSONArray();
				jsonArrSongs.put(song.id);
				jsonObject.put("songs", jsonArrSongs);
				jsonObject.put("remove", true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			PLog.showLog("deleteSongFromPlayListApiRequest params : "
					+ jsonObject.toString());
			ModifyPlayListService service = new ModifyPlayListService(jsonObject);
			service.setDataSendCompletion(new OnDataSendCompletion() {

				@Override
				public void onStartSendingDataToServer() {

				}

				@Override
				public void onCompleteSendingDataToServer(String response) {
					if (!isAdded())
						return;
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
						AppDialog
								.showAlert(
										getActivity(),
										getString(R.string.internet_alert),
										getString(R.string.Ok));
					} else if (response.equals("OK")) {
						AppDialog.showToast(getActivity(),
								"Song Deleted Successfully");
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
	 * Sends the user id, the typed name and the single song id as form fields, so the new playlist
	 * starts with that song.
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
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}

				@Override
				public void onCompleteSendingDataToServer(String response) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (!isAdded())
						return;
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
						AppDialog
								.showAlert(
										getActivity(),
										getString(R.string.internet_alert),
										getString(R.string.Ok));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// An "error" key shows the server's own message, "_id" means the
							// playlist was created and closes the dialog, any other JSON object
							// does nothing, and unparseable text shows the internet alert.
							if (jsonObject.has("error")) {
								AppDialog.showAlert(getActivity(),
										jsonObject.getString("error"),
										getString(R.string.Ok));
							} else if (jsonObject.has("_id")) {
								AppDialog.showToast(getActivity(),
										"PlayList Created Successfully");
								addToPlayListDialog.dismiss();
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
	 * Fetches the user's playlists without the progress dialog; a reply counts as success only if
	 * it starts with '[' after trimming, and is then parsed by Gson into PlayList objects.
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
					if (!response.equals(Utils.KEY_SERVER_NO_RESPONSE)
							&& response.trim().startsWith("[")) {// success
						Gson gson = new Gson();
						final ArrayList<PlayList> mPlayListArray = gson
								.fromJson(
										response,
										new TypeToken<ArrayList<PlayList>>() {
										}.getType());
						SimplePlaylistAdapter adapter = new SimplePlaylistAdapter(
								mPlayListArray, getActivity());
						listView.setAdapter(adapter);
						// This list has no header, so position indexes mPlayListArray directly;
						// tapping a row adds the song to that playlist's _id.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								AddSongToPlayListApiRequest(mPlayListArray.get(
										position).get_id(), song);
							}
						});
					} else {// fail
						AppDialog
								.showAlert(
										getActivity(),
										getString(R.string.internet_alert),
										getString(R.string.Ok));
					}
				}
			});
			service.execute();
		} else {// internet is not available
			AppDialog.showAlert(getActivity(),
					getString(R.string.alertTitle_Network),
					getString(R.string.Ok));
		}
	}

	/**
	 * Shows each playlist's name as a text row; getItem returns null and getItemId 0, so the click
	 * handler reads the captured list instead.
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
			// A new TextView is made for every row, ignoring convertView, with 10-pixel left, top
			// and bottom padding and none on the right.
			TextView playListName = new TextView(mContext);
			playListName.setPadding(10, 10, 0, 10);
			playListName.setText(mData.get(position).getName());
			playListName.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
			// setTextAppearance runs before setTextColor, so title_text_color overrides the
			// appearance's colour.
			playListName.setTextAppearance(mContext,
					android.R.style.TextAppearance_DeviceDefault_Medium);
			playListName.setTextColor(mContext.getResources().getColor(
					R.color.title_text_color));
			return playListName;
		}
	}

}
