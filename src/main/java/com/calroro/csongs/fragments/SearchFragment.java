/*
 * A search screen fragment. Each edit of the header text field is sent as a JSON search command
 * over a WebSocket, and each reply is parsed into song, artist and album lists that replace the
 * expandable list's adapter, with every group expanded. Tapping a child either broadcasts a play
 * intent for a song or swaps in an artist or album screen. The socket is opened in onCreateView
 * and rebuilds itself after a close or an error while the view lives. It is closed in
 * onDestroyView, where the viewDestroyed flag stops that rebuilding. Replies arrive on the
 * socket's own thread, so the list rebuild is posted to the UI thread.
 */
package com.calroro.csongs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.calroro.csongs.adapter.SearchListAdapter;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.URLManager;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranonor.famous.qadri.naats.R;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

	private ExpandableListView expandableListView;
	private EditText searchFieldEditText;
	private View rootView;
	private SearchListAdapter searchAdapter;
	private WebSocketClient mWebSocketClient;

	/**
	 * Set false on each view creation and true in onDestroyView; the socket's onClose and onError
	 * read it to decide whether to reconnect.
	 */
	private boolean viewDestroyed = false;

	private ArrayList<String> mGroupData = new ArrayList<String>();
	private ArrayList<Song> mSongList = new ArrayList<Song>();
	private ArrayList<Artist> mArtistList = new ArrayList<Artist>();
	private ArrayList<Album> mAlbumList = new ArrayList<Album>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A fragment returning from the back stack gets onCreateView again on the same instance,
		// so the flag and lists are reset here rather than relying on the field initialisers.
		viewDestroyed = false;
		mGroupData = new ArrayList<String>();
		mSongList = new ArrayList<Song>();
		mArtistList = new ArrayList<Artist>();
		mAlbumList = new ArrayList<Album>();

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.search_fragment, container, false);

		// /////////////////////////
		// Initialize expandable list view
		// /////////////////////////
		View listHeaderView = inflater.inflate(R.layout.header_search_list, null);
		searchFieldEditText = (EditText) listHeaderView.findViewById(R.id.searchFieldEditText);
		searchFieldEditText.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
		searchFieldEditText.setPadding(Utils.getDpiFromPixel(getActivity(), 40), Utils.getDpiFromPixel(getActivity(), 10), Utils.getDpiFromPixel(getActivity(), 40), Utils.getDpiFromPixel(getActivity(), 10));
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
		// /////////////////////////

		// /////////////////////////
		// Add Header to list
		// /////////////////////////
		expandableListView.addHeaderView(listHeaderView);

		// /////////////////////////
		// Create Expandable Adapter
		// /////////////////////////
		searchAdapter = new SearchListAdapter(getActivity(), mGroupData, mSongList, mArtistList, mAlbumList);
		expandableListView.setAdapter(searchAdapter);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Group positions are fixed: 0 songs, 1 artists, 2 albums, matching the order
				// parseResponse adds group titles in.
				if (groupPosition == 0) {
					Intent intent = new Intent(Utils.BR_ACTION_PLAY_SONG);
					// The Song child is serialised to JSON and read back as a Naat, so fields with
					// matching names are copied into the object the player receives.
					intent.putExtra("song", new Gson().fromJson(new Gson().toJson(searchAdapter.getChild(groupPosition, childPosition)), Naat.class));
					getActivity().sendBroadcast(intent);
				} else if (groupPosition == 1) {
					getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.container, ArtistScreenFragment.newInstance((Artist) searchAdapter.getChild(groupPosition, childPosition))).addToBackStack(ArtistScreenFragment.class.getName()).commit();
				} else if (groupPosition == 2) {
					getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.container, SongAlbumScreenFragment.newInstance(((Album) searchAdapter.getChild(groupPosition, childPosition)).id + "")).addToBackStack(SongAlbumScreenFragment.class.getName()).commit();
				}

				// Returning false leaves the click unconsumed, so the list's default child
				// handling still runs.
				return false;
			}
		});

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming every group click keeps the auto-expanded groups from being collapsed
				// by a tap.
				return true;
			}
		});

		// Add text watcher to searchField
		searchFieldEditText.addTextChangedListener(searchFieldTextWatcher);

		// connect to the web socket to get search results
		connectWebSocket();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		viewDestroyed = true;
		// The flag must be set before closing, because close leads to onClose, which reconnects
		// while viewDestroyed is false.
		mWebSocketClient.close();
	}

	private TextWatcher searchFieldTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit sends a query, with no delay or deduplication; clearing the field sends
			// an empty message.
			sendMessage(s.toString());
		}
	};

	/**
	 * Builds {"command":"search","message":searchString}; if the socket is not connected yet, the
	 * exception is printed and this query is dropped, not retried.
	 */
	public void sendMessage(String searchString) {
		/*
		 * { "command" : "search", "message" : "Panjabi Song" }
		 */
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("command", "search");
			jObj.put("message", searchString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			mWebSocketClient.send(jObj.toString());
		} catch (WebsocketNotConnectedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects {"data":{"album":[...],"song":[...],"artist":[...]}}; a missing key throws
	 * JSONException, which is printed, and the list on screen is not updated.
	 */
	private void parseResponse(String message) {
		try {
			JSONObject jObj = new JSONObject(message);
			JSONObject jObjData = jObj.getJSONObject("data");
			Gson gson = new Gson();

			// get album list from root json
			JSONArray jsonAlbum = jObjData.getJSONArray("album");
			String albumJsonStr = jsonAlbum.toString();
			// Gson builds a new list, so the field is replaced rather than filled, and the adapter
			// in use keeps its old lists until a new adapter is set below.
			mAlbumList = gson.fromJson(albumJsonStr, new TypeToken<ArrayList<Album>>() {
			}.getType());
			PLog.showLog("albumList.size() : " + mAlbumList.size());

			// get song list from root json
			JSONArray jsonSong = jObjData.getJSONArray("song");
			String songJsonStr = jsonSong.toString();
			mSongList = gson.fromJson(songJsonStr, new TypeToken<ArrayList<Song>>() {
			}.getType());
			PLog.showLog("songList.size() : " + mSongList.size());

			// get artist list from root json
			JSONArray jsonArtist = jObjData.getJSONArray("artist");
			String artistJsonStr = jsonArtist.toString();
			mArtistList = gson.fromJson(artistJsonStr, new TypeToken<ArrayList<Artist>>() {
			}.getType());
			PLog.showLog("artistList.size() : " + mArtistList.size());

			// the adapter takes group 0 as songs, 1 as artists and 2 as albums, so a group is
			// listed while it or a later one has results
			mGroupData = new ArrayList<String>();
			// For example, 0 songs, 0 artists and 2 albums still list SONGS and ARTISTS, so ALBUMS
			// lands at index 2; 3 songs and nothing else list only SONGS.
			if (mSongList.size() + mArtistList.size() + mAlbumList.size() > 0) {
				mGroupData.add("SONGS");
			}
			if (mArtistList.size() + mAlbumList.size() > 0) {
				mGroupData.add("ARTISTS");
			}
			if (mAlbumList.size() > 0) {
				mGroupData.add("ALBUMS");
			}

			// onMessage runs on the socket thread, and views may only be changed on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A new adapter is built because the fields now point at new lists. Setting it
					// resets expansion, which is why the loop below expands each group again.
					searchAdapter = new SearchListAdapter(getActivity(), mGroupData, mSongList, mArtistList, mAlbumList);
					expandableListView.setAdapter(searchAdapter);
					// Resetting the adapter rebuilds the header row, so focus is put back in the
					// search field to let typing continue.
					searchFieldEditText.requestFocus();
					for (int i = 0; i < mGroupData.size(); i++)
						expandableListView.expandGroup(i);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void connectWebSocket() {
		URI uri;
		try {
			uri = new URI(URLManager.SEARCH_SOCKET_URL);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}

		mWebSocketClient = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake serverHandshake) {
				Log.i("Websocket", "Opened");
			}

			@Override
			public void onMessage(String message) {
				PLog.showLog("Websocket", "Response : " + message);

				parseResponse(message);
			}

			@Override
			public void onClose(int i, String s, boolean b) {
				Log.i("Websocket", "Closed " + s);

				// reconnect unless the view is gone
				if (!viewDestroyed) {
					// Each reconnect builds a fresh client and overwrites mWebSocketClient, so
					// sendMessage and onDestroyView always act on the latest one.
					connectWebSocket();
				}
			}

			@Override
			public void onError(Exception e) {
				Log.i("Websocket", "Error " + e.getMessage());

				// closing (if not closed yet) leads to onClose, which reconnects
				if (!viewDestroyed) {
					close();
				}
			}
		};
		// connect returns without waiting for the handshake; searches sent before onOpen hit the
		// not-connected case in sendMessage.
		mWebSocketClient.connect();
	}
}
