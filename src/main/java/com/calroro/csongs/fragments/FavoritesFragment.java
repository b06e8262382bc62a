/*
 * Shows the signed-in user's favourite songs in a list whose header holds a round image, a track
 * count and two buttons that play or queue the whole list, and lets each row add its song to a
 * playlist, drop it from the list or share it. The favourites are fetched once, after the activity
 * is created, and kept in mFavouriteSongsList; later loads reuse that list and only rebuild the
 * adapter for the current views. Row actions come back through the adapter's
 * OnAddDeleteSongToPlaylist callbacks, and adding to a playlist opens a dialog that loads the
 * user's playlists and sends either a modify request for a picked playlist or a create request for
 * a typed name. Every request sends the user id stored in Prefs under "KEY_USER_ID", and each
 * reply callback returns early once the fragment is no longer added.
 */
package com.calroro.csongs.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.calroro.csongs.adapter.FavouriteSongsListAdapter;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.services.CreatePlayListService;
import com.calroro.csongs.services.GetFavouriteSongService;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranonor.famous.qadri.naats.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's row callbacks, so every row action (add to playlist, delete, share)
 * ends up in one of the three overriding methods below.
 */
public class FavoritesFragment extends Fragment implements FavouriteSongsListAdapter.OnAddDeleteSongToPlaylist{

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Kept so the fragment holds the view it returned from onCreateView.
     */
    private View rootView;

    private AQuery aq;


    private ListView listView;

    /**
     * Null until the first successful load, and loadPlayListDataFromInternet treats null as "not
     * fetched yet". Row i of this list is shown at ListView position i + 1 because the header
     * takes position 0.
     */
    private ArrayList<Song> mFavouriteSongsList;

    /**
     * Built anew on every load, since each load may be filling a freshly inflated listView.
     */
    private FavouriteSongsListAdapter listAdapter;

    /**
     * Shared by the favourites load, the add-to-playlist request and the create-playlist request;
     * each one shows it only when it is not already showing and dismisses it only when it is, so
     * overlapping requests do not stack dialogs.
     */
    private Dialog mProgressDialog;

    /**
     * Holds the dialog opened most recently by showAddToPlaylistDialog; the success paths of the
     * add and create requests dismiss it through this field.
     */
    private Dialog addToPlayListDialog;

    /**
     * header views
     */
    private ImageView albumImageView;

    private TextView albumNameTextView;

    private TextView albumSongsCountTextView;

    private LinearLayout playLinearLayout;

    private TextView playTextView;

    private LinearLayout addToQueueLinearLayout;

    private TextView addToQueueTextView;


    /**
     * Returns a new instance of this fragment.
     */
    public static FavoritesFragment newInstance() {
        // Takes no arguments, so nothing is put into a Bundle for the new fragment.
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay even though it is empty.
     */
    public FavoritesFragment() {
    }

    /**
     * Builds the list and its header, wires the header buttons and row clicks, and leaves the list
     * without an adapter; the data is bound later by loadPlayListDataFromInternet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        aq = new AQuery(getActivity());
        mProgressDialog = AppDialog.getProgressDialog(getActivity());
        rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
        // Inflated with no parent, so the inflated layout has no usable layout params; the next
        // two lines give it AbsListView params, which a ListView header needs.
        View listHeaderView = inflater.inflate(R.layout.header_favourite_list, null);
        // The header takes 40% of the window height from Utils.getWindowHeight, cast down to whole
        // pixels: a 1920 px window gives a 768 px header.
        AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity()) * 0.4f));
        listHeaderView.setLayoutParams(headerViewParams);
        albumImageView = (ImageView) listHeaderView.findViewById(R.id.albumImageView);
        albumNameTextView = (TextView) listHeaderView.findViewById(R.id.albumNameTextView);
        albumSongsCountTextView = (TextView) listHeaderView.findViewById(R.id.albumSongsCountTextView);

        playLinearLayout = (LinearLayout) listHeaderView.findViewById(R.id.playLinearLayout);
        playTextView = (TextView) listHeaderView.findViewById(R.id.playTextView);
        addToQueueLinearLayout = (LinearLayout) listHeaderView.findViewById(R.id.addToQueueLinearLayout);
        addToQueueTextView = (TextView) listHeaderView.findViewById(R.id.addToQueueTextView);
        albumNameTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
        albumSongsCountTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        playTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        addToQueueTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The header is added here, before any adapter is set, keeping the order that older
        // ListView versions require for addHeaderView.
        listView.addHeaderView(listHeaderView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so a click there is ignored and the && stops before
                // get(-1) is called; any other position p maps to list index p - 1 (position 3 is
                // index 2). Rows whose songID is null are ignored too.
                if (position != 0&&mFavouriteSongsList.get(position - 1).songID != null) {
                    Intent intent = new Intent(Utils.BR_ACTION_PLAY_SONG);
                    // Song is copied into a Naat by writing it to JSON and reading it back, so
                    // fields with matching names carry over and the rest keep their defaults; the
                    // copy is sent in a broadcast with action Utils.BR_ACTION_PLAY_SONG under the
                    // extra "song".
                    intent.putExtra("song", new Gson().fromJson(new Gson().toJson(mFavouriteSongsList.get(position - 1)), Naat.class));
                    getActivity().sendBroadcast(intent);
                }
            }
        });
        albumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageLink = null;
                ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog(imageLink);
                showLargeImageDialog.show(getActivity().getSupportFragmentManager(), "showLargeImageDialog");
            }
        });

        playLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole favourites list, converted by favouritesAsNaats, is handed to Utils
                // together with the clicked view.
                Utils.playSongListAndAddToQueue(getActivity(), favouritesAsNaats(), v);
            }
        });


        addToQueueLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same conversion as the play button, but the list is only appended to the queue.
                Utils.addSongsListToQueue(getActivity(), favouritesAsNaats(), v);
            }
        });
        // The header image is always the bundled que_header drawable, cut into a circle by
        // Utils.getCircleBitmap.
        albumImageView.setImageBitmap(Utils.getCircleBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.que_header)));
        return rootView;
    }

    /**
     * Loading starts here rather than in onCreateView; by now listView and the count text exist
     * for the reply callback to fill.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPlayListDataFromInternet();
    }

    /**
     * Fetches the favourites only while mFavouriteSongsList is null. Fragment fields outlive its
     * views, so when the view is rebuilt the kept list is rebound straight away to the new
     * listView and header, with no request.
     */
    private void loadPlayListDataFromInternet() {
        if (mFavouriteSongsList == null) {
            if (NetworkManager.isNetworkAvailable(getActivity())) {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                // A missing user id is sent as an empty string rather than stopping the request.
                params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
                PLog.showLog("GetFavouriteSongService params : " + params.toString());
                GetFavouriteSongService service = new GetFavouriteSongService(params);
                service.setDataSendCompletion(new OnDataSendCompletion() {
                    @Override
                    public void onStartSendingDataToServer() {
                        if (!mProgressDialog.isShowing())
                            mProgressDialog.show();
                    }

                    @Override
                    public void onCompleteSendingDataToServer(String response) {
                        // The progress dialog is closed before the isAdded check below, so it is
                        // not left showing when the reply arrives after the fragment has gone.
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        // left before the reply came: the list is loaded again when the screen is
                        // shown again
                        if (!isAdded())
                            return;
                        // A reply of "NO_RESPONSE" or one that is not a JSON array counts as a
                        // failed request.
                        if (response.equals(Utils.KEY_SERVER_NO_RESPONSE) || !response.trim().startsWith("[")) {
                            AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                        } else {
                            Gson gson = new Gson();
                            // Gson builds a new ArrayList of Song from the JSON array; a reply of
                            // "[]" gives an empty list and the header then reads "0 Tracks".
                            mFavouriteSongsList = gson.fromJson(response, new TypeToken<ArrayList<Song>>() {
                            }.getType());
                            // The count is the list size with " Tracks" appended, e.g. 12 songs
                            // give "12 Tracks".
                            albumSongsCountTextView.setText(mFavouriteSongsList.size() + " Tracks");
                            listAdapter = new FavouriteSongsListAdapter(getActivity(), mFavouriteSongsList);
                            // Registers this fragment so that row buttons call addToPlayList,
                            // deleteFromFavourites and shareSong here.
                            listAdapter.setAddDeleteSongPlaylistListner(FavoritesFragment.this);
                            listView.setAdapter(listAdapter);
                        }
                    }
                });
                // Starts the request set up above; the two callbacks handle the progress dialog
                // and the reply.
                service.execute();
            } else
                Toast.makeText(getActivity(), getString(R.string.internet_alert), Toast.LENGTH_LONG).show();
        } else {
            // Cached path: the same steps as a successful reply, applied to the list already held.
            albumSongsCountTextView.setText(mFavouriteSongsList.size() + " Tracks");
            listAdapter = new FavouriteSongsListAdapter(getActivity(), mFavouriteSongsList);
            listAdapter.setAddDeleteSongPlaylistListner(this);
            listView.setAdapter(listAdapter);
        }
    }

    // the queue holds Naat; the favourites carry the same fields
    private ArrayList<Naat> favouritesAsNaats() {
        // Writes the Song list to JSON and reads it back as a new list of new Naat objects, so the
        // favourites themselves are not touched. Before the first load the list is null; Gson
        // writes that as "null" and reads it back as null, so callers then receive null.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(mFavouriteSongsList), new TypeToken<ArrayList<Naat>>() {
        }.getType());
    }

    @Override
    public void addToPlayList(Song song) {
        // Each call opens a new dialog for the given song.
        showAddToPlaylistDialog(song);
    }

    @Override
    public void deleteFromFavourites(Song song) {
        // ArrayList.remove(Object) drops only the first element that equals the song, and does
        // nothing if none matches. This method changes only the local list and the header; it
        // sends no request itself.
        mFavouriteSongsList.remove(song);
        listAdapter.notifyDataSetChanged();
        // The count follows the new size, e.g. 5 songs become "4 Tracks".
        albumSongsCountTextView.setText(mFavouriteSongsList.size() + " Tracks");
    }

    /**
     * Builds and shows a full-screen translucent dialog for one song. The upper part lists the
     * user's playlists once they load, and a tap sends an add request; the lower part creates a
     * new playlist, named by the user, that holds the song.
     */
    private void showAddToPlaylistDialog(final Song song) {
        addToPlayListDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        addToPlayListDialog.setContentView(R.layout.dialog_add_song_to_playlist);
        addToPlayListDialog.show();
        final ScrollView mainScrollView = (ScrollView) addToPlayListDialog.findViewById(R.id.mainScrollView);
        final LinearLayout dialogMainContent = (LinearLayout) addToPlayListDialog.findViewById(R.id.dialogMainContent);
        // The content is sized to 96.1% of the window height, truncated to whole pixels: a 2000 px
        // window gives 1922 px.
        dialogMainContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity()) * 0.961f)));
        final TextView CreateNewPlaylistTextView = (TextView) addToPlayListDialog.findViewById(R.id.CreateNewPlaylistTextView);
        final EditText playlistNameEditText = (EditText) addToPlayListDialog.findViewById(R.id.playlistNameEditText);
        final Button savePlaylistButton = (Button) addToPlayListDialog.findViewById(R.id.savePlaylistButton);
        final LinearLayout editFieldLinearLayout = (LinearLayout) addToPlayListDialog.findViewById(R.id.editFieldLinearLayout);
        final ListView playListView = (ListView) addToPlayListDialog.findViewById(R.id.playlistListView);
        // The playlist request starts while the dialog is already showing; the list stays empty
        // until the reply arrives.
        loadPlayListFromServerAndPopulate(playListView, song);


        // The playlist ListView sits inside a ScrollView. While a finger is down or moving on the
        // list, the ScrollView is told not to take the gesture, so the list scrolls itself;
        // lifting the finger gives control back. Returning false lets the ListView still handle
        // every event.
        playListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // A non-empty name shows the enabled button style, clears the red border and arms
                // the button. The click reads s at click time; s is the EditText's live Editable,
                // so the name sent is the text showing when the button is pressed.
                if (s.length() > 0) {
                    savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selector));
                    editFieldLinearLayout.setBackgroundDrawable(null);
                    savePlaylistButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createPlayListRequest(s.toString(), song);
                        }
                    });

                } else {
                    // An empty name shows the disabled style, a red border around the field, and
                    // removes the click listener, so an empty name can never be sent. Until the
                    // first edit this code sets no listener at all.
                    savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selected));
                    editFieldLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_round_red_boder_bg));
                    savePlaylistButton.setOnClickListener(null);
                }
            }
        });


    }

    /**
     * Sends a modify request whose JSON body is userID, playlistID, a one-item "songs" array
     * holding the song's id, and "remove" false. The body is logged before sending.
     */
    private void AddSongToPlayListApiRequest(String playlistID, Song song) {

        if (NetworkManager.isNetworkAvailable(getActivity())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userID", Prefs.getString(getActivity(), "KEY_USER_ID", ""));
                jsonObject.put("playlistID", playlistID);
                JSONArray jsonArrSongs = new JSONArray();
                jsonArrSongs.put(song.songID);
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
                    // Shares mProgressDialog with the other requests, under the same show guard as
                    // the favourites load.
                    if (!mProgressDialog.isShowing())
                        mProgressDialog.show();
                }

                @Override
                public void onCompleteSendingDataToServer(String response) {
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    if (!isAdded())
                        return;
                    // Success is either the plain reply "OK" or a JSON object whose "message"
                    // contains "Operation completed"; any other JSON reply produces no feedback and
                    // leaves the dialog open, and unparseable text shows the internet alert.
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    } else if (response.equals("OK")) {
                        AppDialog.showToast(getActivity(), "Song Added Successfully");
                        // Closing the dialog after a success means another add needs a new dialog
                        // from addToPlayList.
                        addToPlayListDialog.dismiss();
                    } else {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.has("message")) {
                                if (jObj.getString("message").contains("Operation completed")) {
                                    AppDialog.showToast(getActivity(), "Song Added Successfully");
                                    addToPlayListDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                        }
                    }
                }
            });
            service.execute();
        } else
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
    }

    /**
     * Builds the same JSON body as the add request but with "remove" true. This request shows no
     * progress dialog, and only the exact reply "OK" gives feedback; any other reply besides
     * "NO_RESPONSE" is ignored.
     */
    private void deleteSongFromPlayListApiRequest(String playlistID, Song song) {

        if (NetworkManager.isNetworkAvailable(getActivity())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userID", Prefs.getString(getActivity(), "KEY_USER_ID", ""));
                jsonObject.put("playlistID", playlistID);
                JSONArray jsonArrSongs = new JSONArray();
                jsonArrSongs.put(song.songID);
                jsonObject.put("songs", jsonArrSongs);
                jsonObject.put("remove", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PLog.showLog("deleteSongFromPlayListApiRequest params : " + jsonObject.toString());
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
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    } else if (response.equals("OK")) {
                        AppDialog.showToast(getActivity(), "Song Deleted Successfully");
                    }
                }
            });
            service.execute();
        } else
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));

    }

    /**
     * Creates a playlist from form parameters: userID, the typed name and "songs" set to the
     * single song id as plain text, so the new playlist starts with that song.
     */
    private void createPlayListRequest(String playlistName, final Song song) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
            params.add(new BasicNameValuePair("name", playlistName));
            params.add(new BasicNameValuePair("songs", song.songID));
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
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    if (!isAdded())
                        return;
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A JSON reply with an "error" key shows that text as the alert; one
                            // with "_id" counts as created; a JSON reply with neither gives no
                            // feedback and leaves the dialog open. Text that is not JSON at all
                            // shows the internet alert.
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
        } else
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
    }


    /**
     * Fetches the user's playlists and fills the dialog's list. No progress dialog is shown for
     * this request; the empty list is the only sign of loading.
     */
    private void loadPlayListFromServerAndPopulate(final ListView listView, final Song song) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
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

                    // "NO_RESPONSE" or any reply that is not a JSON array of playlists shows the
                    // internet alert.
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE) || !response.trim().startsWith("[")) {
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    } else {
                        Gson gson = new Gson();
                        // Parsed into a final local list so that the click handler below can index
                        // it by position.
                        final ArrayList<PlayList> mPlayListArray = gson.fromJson(response, new TypeToken<ArrayList<PlayList>>() {
                        }.getType());
                        SimplePlaylistAdapter adapter = new SimplePlaylistAdapter(mPlayListArray, getActivity());
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // This list has no header, so the clicked position is used as the
                                // index directly: position 2 sends the id of the third playlist.
                                AddSongToPlayListApiRequest(mPlayListArray.get(position).get_id(), song);
                            }
                        });
                    }
                }
            });
            service.execute();
        } else
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
    }

    /**
     * Shows each playlist name as one text row. getItem returns null and getItemId returns 0, so
     * row clicks go through the position into the playlist list, as done above.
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
            // One row per playlist; an empty list shows no rows.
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
            // A new TextView is built for each row and convertView is never reused, so every row
            // gets a fresh view.
            TextView playListName = new TextView(mContext);
            // setPadding takes pixels: 10 px on the left, top and bottom, none on the right.
            playListName.setPadding(10, 10, 0, 10);
            playListName.setText(mData.get(position).getName());
            playListName.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
            // setTextAppearance runs before setTextColor, so the color set just below overrides
            // the medium text style's own.
            playListName.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Medium);
            playListName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
            return playListName;
        }
    }

    /**
     * Builds a share link from a fixed web address ending in the song id, opens a ShareDialog with
     * the song name, album name and thumbnail, then logs the share through
     * GoogleAnalyticsLogEvents.trackShared.
     */
    @Override
    public void shareSong(Song song) {
        String shareLink = "http://beta.patari.pk/#/home/song/" + song.songID;
        ShareDialog shareDialog = new ShareDialog(shareLink, song.songName, song.albumName, song.albumThumb);
        shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
        GoogleAnalyticsLogEvents.trackShared(getActivity(), song);
    }
}
