/*
 * Shows the play queue kept in the local queue table as a drag-sortable list under a header, and
 * lets the user play, reorder, remove, clear, share and save queued songs. Songs load from the
 * table in onActivityCreated and again on each songs-list-update broadcast, through a receiver
 * registered in onCreateView and unregistered in onDestroyView. Edits change the table, songsList
 * and the adapter together, and playback is redirected by broadcasts or by stopping MusicService.
 * Saving opens a dialog that fetches the user's playlists from the server, then either adds songs
 * to a chosen playlist or creates a new one. One set of methods sends the whole queue and a
 * parallel set sends one song chosen from a row. The add and create requests share one progress
 * dialog, and every server callback checks isAdded before it touches the activity.
 */
package com.calroro.csongs.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.androidquery.AQuery;
import com.calroro.csongs.adapter.QueueSongsListAdapter;
import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.services.CreatePlayListService;
import com.calroro.csongs.services.GetUserPlayListService;
import com.calroro.csongs.services.ModifyPlayListService;
import com.calroro.csongs.services.MusicService;
import com.calroro.csongs.utils.AppDialog;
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
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the queue adapter's action listener, so a row's add-to-playlist, delete and share
 * actions call back into addSongToPlayList, deleteSongFromQueue and shareSong here.
 */
public class QueueFragment extends Fragment implements View.OnClickListener, QueueSongsListAdapter.QueueSongsListActionListner {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private QueueSongsListAdapter listAdapter;
    /**
     * Songs in queue order, as read from the queue table. Item clicks, removals, the track count
     * label and both playlist requests read this list, and each reload from the table replaces the
     * reference.
     */
    private ArrayList<Naat> songsList = new ArrayList<Naat>();
    private ImageView albumImageView;
    private TextView albumNameTextView;
    private TextView albumSongsCountTextView;
    private LinearLayout clearQueueLinearLayout;
    private LinearLayout saveQueueLinearLayout;
    private TextView clearQueueTextView;
    private TextView saveQueueTextView;
    private View rootView;
    private AQuery aq;
    /**
     * One progress dialog shared by the add and create requests, which show it on start and
     * dismiss it on completion.
     */
    private Dialog mProgressDialog;
    private DragSortListView mDslv;
    private DragSortController mController;
    /**
     * Drag and remove settings, read only in onCreateView and buildController, so a change takes
     * effect only if made before the view is created.
     */
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = true;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    /**
     * Holds the add-to-playlist dialog opened most recently. Success callbacks dismiss whatever
     * dialog this field holds when the reply arrives.
     */
    private Dialog addToPlayListDialog;

    /**
     * Puts the section number into the arguments bundle, which Android keeps and restores when it
     * recreates the fragment.
     */
    public static QueueFragment newInstance(int sectionNumber) {
        QueueFragment fragment = new QueueFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the list, its header and the drag controller, and starts listening for queue updates.
     * Songs are not loaded here but in onActivityCreated, which runs after this method has set the
     * fields it needs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        aq = new AQuery(getActivity());
        // The progress dialog is created once per view and reused by every request.
        mProgressDialog = AppDialog.getProgressDialog(getActivity());
        rootView = inflater.inflate(R.layout.queue_fragment, container, false);
        // The header is inflated with no parent, so it has no list layout params of its own and
        // they are set explicitly below.
        View listHeaderView = inflater.inflate(R.layout.header_queue_list, null);
        // Makes the header 40% of the window height. With a 1920 px window that is 1920 * 0.40 =
        // 768 px, truncated to an int.
        AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity()) * 0.40f));
        listHeaderView.setLayoutParams(headerViewParams);

        mDslv = (DragSortListView) rootView.findViewById(R.id.dragSortListView);
        // The same controller serves as float view manager and touch listener, so a drag that
        // starts on the handle moves the floating row this controller supplies.
        mController = buildController(mDslv);
        // Gives the floating copy of a dragged row a dark gray background.
        mController.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);
        mDslv.setDrawingCacheBackgroundColor(getResources().getColor(android.R.color.transparent));

        albumImageView = (ImageView) listHeaderView.findViewById(R.id.albumImageView);
        albumNameTextView = (TextView) listHeaderView.findViewById(R.id.albumNameTextView);
        albumSongsCountTextView = (TextView) listHeaderView.findViewById(R.id.albumSongsCountTextView);
        clearQueueLinearLayout = (LinearLayout) listHeaderView.findViewById(R.id.clearQueueLinearLayout);
        clearQueueTextView = (TextView) listHeaderView.findViewById(R.id.clearQueueTextView);
        saveQueueLinearLayout = (LinearLayout) listHeaderView.findViewById(R.id.saveQueueLinearLayout);
        saveQueueTextView = (TextView) listHeaderView.findViewById(R.id.saveQueueTextView);
        albumNameTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));

        albumSongsCountTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        clearQueueTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        saveQueueTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        // The header is added here, before the adapter is set in getSongsFromDatabase. Older
        // ListView versions reject addHeaderView once an adapter is present.
        mDslv.addHeaderView(listHeaderView);
        // Shows the bundled app image cropped to a circle as the header artwork.
        albumImageView.setImageBitmap(Utils.getCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.app_image)));
        albumImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String imageLink = null;
                ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog(imageLink);
                showLargeImageDialog.show(QueueFragment.this.getActivity().getSupportFragmentManager(), "showLargeImageDialog");
            }
        });

        clearQueueLinearLayout.setOnClickListener(this);
        saveQueueLinearLayout.setOnClickListener(this);
        // Registered once per view creation and paired with the unregister in onDestroyView. A
        // second register without an unregister would leave a duplicate registration.
        initBroadCastReciever();
        return rootView;
    }

    /**
     * Listens only for the update-songs-list action. Its receiver reloads the queue from the
     * table.
     */
    private void initBroadCastReciever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Utils.BR_ACTION_UPDATE_SONGS_LIST);
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onResume() {
        // The drop and remove listeners are fields created with the fragment, so setting them on
        // every resume attaches the same instances again.
        super.onResume();
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);
    }

    /**
     * Drags start from the row view with id sortImageView. ON_DOWN starts a drag as soon as the
     * handle is touched, and FLING_REMOVE removes a row when it is flung sideways. Every setting
     * is copied from the public fields at call time.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.sortImageView);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Loading here rather than in onCreate ensures the list view and count label from
        // onCreateView already exist.
        super.onActivityCreated(savedInstanceState);

        getSongsFromDatabase();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in onCreateView, so broadcasts stop reaching a
        // fragment that has no view.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Reads every queued song from the table, updates the track count and installs a fresh adapter
     * and click listener. The receiver calls it again on each update broadcast.
     */
    private void getSongsFromDatabase() {
        QueueTableDataManager QueueDAO = new QueueTableDataManager();
        // Replaces the list reference, so anything holding the old list keeps the old contents.
        songsList = QueueDAO.getAllRecord();
        // The label is the plain count plus " Tracks": 5 songs gives "5 Tracks", an empty table
        // gives "0 Tracks".
        albumSongsCountTextView.setText(songsList.size() + " Tracks");

        // A new adapter is built on each reload and registers this fragment as its action
        // listener.
        listAdapter = new QueueSongsListAdapter(getActivity(), songsList);
        listAdapter.setQueueSongsListActionListner(this);
        mDslv.setAdapter(listAdapter);

        mDslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position != 0) {
                    // List positions count the header, so position 3 maps to songsList index 2.
                    // Rows whose albumID is null are ignored and start no playback.
                    if (songsList.get(position - 1).albumID == null) {
                        return;
                    }
                    // Asks the player to play the tapped song by broadcast. The Naat goes in as an
                    // Intent extra, so it travels as a Serializable or Parcelable value.
                    Intent intent = new Intent(Utils.BR_ACTION_PLAY_SONG);
                    intent.putExtra("song", songsList.get(position - 1));
                    getActivity().sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * Handles the header's clear and save buttons, and both show a "Queue is empty" alert when
     * songsList has no entries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearQueueLinearLayout:
                if (songsList.size() > 0) {
                    // Clearing wipes the table and the on-screen list first, then stops
                    // MusicService and broadcasts a reset so the player layout stops showing the
                    // cleared queue.
                    clearQueueFromDatabase();
                    Intent intent = new Intent(getActivity(), MusicService.class);
                    getActivity().stopService(intent);
                    getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_RESET_PLAYER_LAYOUT));
                } else
                    AppDialog.showAlert(getActivity(), "Queue is empty",
                            getString(R.string.Ok));
                break;
            case R.id.saveQueueLinearLayout:
                // Saving opens the dialog that sends the whole queue to a playlist.
                if (songsList.size() > 0)
                    saveQueueToPlaylist();
                else
                    AppDialog.showAlert(getActivity(), "Queue is empty",
                            getString(R.string.Ok));
                break;
        }
    }

    /**
     * Called by the adapter for one row, and opens the single-song variant of the playlist dialog.
     */
    @Override
    public void addSongToPlayList(Naat song) {
        showAddToPlaylistDialog(song);
    }

    @Override
    public void deleteSongFromQueue(Naat song) {
        if (songsList.size() == 1) {
            clearQueueFromDatabase();
            Intent intent = new Intent(getActivity(), MusicService.class);
            getActivity().stopService(intent);
            getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_RESET_PLAYER_LAYOUT));
        } else {
            QueueTableDataManager queue = new QueueTableDataManager();

            // The song is deleted from the table before the player check and the list update.
            queue.delete(song);
            MusicService service = MusicService.getInstance();
            if (service != null) {
                Naat playingSng = MusicService.getPlayingSong();

                // Both ids are compared by their string forms, so an id of 42 becomes "42" on both
                // sides. If the removed song is the one playing, a broadcast asks the player to
                // move on.
                if (playingSng != null && (song.id + "").equals(playingSng.id + "")) {
                    //play next song
                    getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM));
                }
            }
            // Removes by object, so the entry must be the same instance or equal to one in
            // songsList.
            songsList.remove(song);
            listAdapter.notifyDataSetChanged();
            albumSongsCountTextView.setText(songsList.size() + " Tracks");

            // Tells other listeners that the queue table changed.
            getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_DB_DATA_SET_CHANGED));
        }
    }

    private void saveQueueToPlaylist() {
        showAddToPlaylistDialog();
    }

    /**
     * Deletes every row of the queue table, empties songsList and sets the label to "0 Tracks".
     * Callers that also stop playback do so after this returns.
     */
    private void clearQueueFromDatabase() {
        QueueTableDataManager queDAO = new QueueTableDataManager();
        queDAO.deleteTableData();
        songsList.clear();

        listAdapter.notifyDataSetChanged();
        albumSongsCountTextView.setText(songsList.size() + " Tracks");
    }

    /**
     * Called when a drag ends. from and to are positions among the adapter's items, and the same
     * move is applied to the adapter, to songsList and then to the table.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // A drop back onto its own position changes nothing and is skipped.
            if (from != to) {
                PLog.showLog("from : " + from + " : to : " + to);
                // Moves the item inside the adapter. Moving from 1 to 3 takes out the item at 1,
                // so the items that were at 2 and 3 shift to 1 and 2, and the moved item lands at
                // 3.
                Naat item = listAdapter.getItem(from);
                listAdapter.remove(item);
                listAdapter.insert(item, to);
                listAdapter.notifyDataSetChanged();

                // songsList is given the same move, and the reordered list is then written back
                // through Utils.syncQueueWithDatabase so the table keeps the new order.
                songsList.remove(item);
                songsList.add(to, item);
                Utils.syncQueueWithDatabase(getActivity(), songsList);
            }
        }

    };

    /**
     * Called when a row is flung away. Its steps match deleteSongFromQueue, except the song is
     * looked up by the adapter position which.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int which) {
            // Removing the only song clears the whole queue, stops MusicService and resets the
            // player layout.
            if (songsList.size() == 1) {
                clearQueueFromDatabase();
                Intent intent = new Intent(getActivity(), MusicService.class);
                getActivity().stopService(intent);
                getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_RESET_PLAYER_LAYOUT));
            } else {
                // which is an adapter position, so the song is fetched from the adapter before it
                // is deleted from the table and from songsList.
                Naat remob = listAdapter.getItem(which);
                QueueTableDataManager queue = new QueueTableDataManager();

                queue.delete(remob);
                MusicService service = MusicService.getInstance();
                if (service != null) {
                    Naat playingSng = MusicService.getPlayingSong();

                    // String forms of both ids are compared. When the removed song is playing, the
                    // player is asked to continue with other songs.
                    if (playingSng != null && (remob.id + "").equals(playingSng.id + "")) {
                        //play next song
                        getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM));
                    }
                }
                songsList.remove(remob);
                listAdapter.notifyDataSetChanged();
                albumSongsCountTextView.setText(songsList.size() + " Tracks");

                getActivity().sendBroadcast(new Intent(Utils.BR_ACTION_DB_DATA_SET_CHANGED));
            }
        }
    };


    /**
     * Reloads the queue from the table when the update-songs-list action arrives. It is active
     * only between onCreateView and onDestroyView.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Utils.BR_ACTION_UPDATE_SONGS_LIST)) {
                PLog.showLog("Songs List Updated Queue list");
                getSongsFromDatabase();
            }
        }
    };

    /**
     * Opens the playlist dialog for the whole queue. Choosing an existing playlist adds every
     * queued song, and typing a name then saving creates a playlist holding them all.
     */
    private void showAddToPlaylistDialog() {
        // A translucent, title-less theme lets the layout draw the whole dialog.
        addToPlayListDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        addToPlayListDialog.setContentView(R.layout.dialog_add_song_to_playlist);

        addToPlayListDialog.show();

        final ScrollView mainScrollView = (ScrollView) addToPlayListDialog.findViewById(R.id.mainScrollView);
        LinearLayout dialogMainContent = (LinearLayout) addToPlayListDialog.findViewById(R.id.dialogMainContent);
        // The dialog content is 96.1% of the window height. With 1920 px that is 1920 * 0.961 =
        // 1845.12, truncated to 1845 px.
        dialogMainContent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity()) * 0.961f)));
        TextView CreateNewPlaylistTextView = (TextView) addToPlayListDialog.findViewById(R.id.CreateNewPlaylistTextView);
        final EditText playlistNameEditText = (EditText) addToPlayListDialog.findViewById(R.id.playlistNameEditText);
        final Button savePlaylistButton = (Button) addToPlayListDialog.findViewById(R.id.savePlaylistButton);
        final LinearLayout editFieldLinearLayout = (LinearLayout) addToPlayListDialog.findViewById(R.id.editFieldLinearLayout);
        final ListView playListView = (ListView) addToPlayListDialog.findViewById(R.id.playlistListView);
        // The playlist request runs asynchronously, so the list fills in after the dialog is
        // already showing.
        loadPlayListFromServerAndPopulate(playListView);

        // The playlist ListView sits inside a ScrollView. On down and move the ScrollView is told
        // not to intercept, so vertical drags scroll the list, and on up the ScrollView may
        // intercept again. Returning false lets the ListView still handle each event.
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

                // Handle ListView touch events.

                return false;
            }
        });

        CreateNewPlaylistTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        playlistNameEditText.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        savePlaylistButton.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

        // Until the first edit this code sets no click listener on the save button. Each change
        // re-evaluates the name and swaps the button's look and listener.
        playlistNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // A non-empty name enables saving, clears the red border and installs a click
                // listener.
                if (s.length() > 0) {
                    savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selector));
                    editFieldLinearLayout.setBackgroundDrawable(null);
                    savePlaylistButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Each edit installs a new listener, so the click uses the Editable
                            // passed to the most recent change.
                            createPlayListRequest(s.toString());
                        }
                    });
                } else {
                    // An empty name shows the disabled button drawable, adds a red border to the
                    // field and removes the click listener, so no request can be sent with an
                    // empty name.
                    savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selected));
                    editFieldLinearLayout.setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.white_round_red_boder_bg));
                    savePlaylistButton.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Fetches the user's playlists and fills the dialog list. A tap on a row adds the whole queue
     * to that playlist. With no network, an alert is shown and no request is made.
     */
    private void loadPlayListFromServerAndPopulate(final ListView listView) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // The user id is read from preferences under KEY_USER_ID and sent as a form parameter.
            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(),
                    "KEY_USER_ID", "")));
            PLog.showLog("loadPlayListFromServer params : " + params.toString());
            GetUserPlayListService service = new GetUserPlayListService(params);
            // The callback is attached before execute so the reply is delivered to it.
            service.setDataSendCompletion(new OnDataSendCompletion() {

                @Override
                public void onStartSendingDataToServer() {


                }

                @Override
                public void onCompleteSendingDataToServer(String response) {
                    // The reply can arrive after the fragment is detached, when getActivity and
                    // getString are no longer usable, so the callback stops there.
                    if (!isAdded())
                        return;
                    // A reply of "NO_RESPONSE", or any reply that is not a JSON array, is treated
                    // as failure. Anything else is parsed as a JSON array of playlists.
                    if (!response.equals(Utils.KEY_SERVER_NO_RESPONSE) && response.trim().startsWith("[")) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // PlayList objects rather than untyped maps.
                        final ArrayList<PlayList> mPlayListArray = gson.fromJson(response, new TypeToken
                                <ArrayList<PlayList>>() {
                        }.getType());

                        SimplePlaylistAdapter adapter = new SimplePlaylistAdapter
                                (mPlayListArray, getActivity());
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                // The dialog list has no header, so the row position indexes
                                // mPlayListArray directly.
                                AddSongToPlayListApiRequest(mPlayListArray.get(position));
                            }


                        });
                    } else {
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    }
                }
            });
            service.execute();
        } else {
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
        }
    }


    /**
     * Minimal adapter for the dialog list that shows each playlist's name. Rows are matched to
     * playlists by position in the list captured by the click listener, not through getItem.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call and convertView is not reused.
            TextView playListName = new TextView(mContext);
            playListName.setPadding(10, 10, 0, 10);
            playListName.setText(mData.get(position).getName());
            playListName.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
            playListName.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Medium);
            // The color is set after setTextAppearance so it overrides the color that the
            // appearance style applies.
            playListName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
            return playListName;
        }
    }

    /**
     * Adds every queued song to the chosen playlist with one JSON request.
     */
    private void AddSongToPlayListApiRequest(PlayList playList) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {

            JSONObject jsonObject = new JSONObject();

            try {
                // The body carries userID, playlistID, the song ids as an array and a remove flag
                // set to false.
                jsonObject.put("userID", Prefs.getString(getActivity(), "KEY_USER_ID", ""));


                jsonObject.put("playlistID", playList.get_id());
                JSONArray jsonArrSongs = new JSONArray();
                // Ids go in queue order. A queue of songs 11, 12 and 13 gives the array
                // [11,12,13].
                for (int i = 0; i < songsList.size(); i++) {
                    jsonArrSongs.put(songsList.get(i).id);
                }
                jsonObject.put("songs", jsonArrSongs);

                jsonObject.put("remove", false);
            } catch (JSONException e1) {
                // If a put throws, the trace is printed and the request still goes out with the
                // fields added so far.
                e1.printStackTrace();
            }
            PLog.showLog("AddSongToPlayListApiRequest params : " + jsonObject.toString());

            ModifyPlayListService service = new ModifyPlayListService(jsonObject);
            service.setDataSendCompletion(new OnDataSendCompletion() {

                @Override
                public void onStartSendingDataToServer() {

                    // The progress dialog is shown only when it is not already showing, so
                    // overlapping requests share one instance.
                    if (!mProgressDialog.isShowing())
                        mProgressDialog.show();
                }

                @Override
                public void onCompleteSendingDataToServer(String response) {

                    // The progress dialog is dismissed before the isAdded check, so it closes even
                    // when the fragment has been detached.
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    if (!isAdded())
                        return;
                    // Success is a plain "OK" or a JSON message containing "Operation completed".
                    // Only then is the dialog closed. Any other JSON reply leaves the dialog open
                    // with no message, and one that is not JSON shows the internet alert.
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE))
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    else if (response.equals("OK")) {
                        AppDialog.showToast(getActivity(), "Naat Added Successfully");
                        addToPlayListDialog.dismiss();
                    } else {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.has("message") && jObj.getString("message").contains("Operation completed")) {
                                AppDialog.showToast(getActivity(), "Naat Added Successfully");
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
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
        }
    }

    /**
     * Creates a playlist with the typed name that holds every queued song, sent as form
     * parameters.
     */
    private void createPlayListRequest(String playlistName) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
            params.add(new BasicNameValuePair("name", playlistName));
            // Repeats the "songs" key once per song. Three queued songs with ids 11, 12 and 13 add
            // songs=11, songs=12 and songs=13 in queue order.
            for (int i = 0; i < songsList.size(); i++) {
                params.add(new BasicNameValuePair("songs", songsList.get(i).id + ""));
            }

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
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE))
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    else {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A JSON reply with "error" shows the server's error text. One with
                            // "_id" means the playlist was created and closes the dialog. A JSON
                            // reply with neither key changes nothing and leaves the dialog open.
                            if (jsonObject.has("error")) {
                                AppDialog.showAlert(getActivity(), jsonObject.getString("error"), getString(R.string.Ok));
                            } else if (jsonObject.has("_id")) {
                                AppDialog.showToast(getActivity(), "PlayList Created Successfully");
                                addToPlayListDialog.dismiss();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            // A reply that is not valid JSON is reported with the internet alert.
                            AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                        }

                    }
                }


            });
            service.execute();
        } else {
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
        }
    }

    /**
     * Opens the same playlist dialog for one song. Every action it offers sends only that song's
     * id, never the queue.
     */
    private void showAddToPlaylistDialog(final Naat song) {
        addToPlayListDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        addToPlayListDialog.setContentView(R.layout.dialog_add_song_to_playlist);

        addToPlayListDialog.show();

        final ScrollView mainScrollView = (ScrollView) addToPlayListDialog.findViewById(R.id.mainScrollView);
        LinearLayout dialogMainContent = (LinearLayout) addToPlayListDialog.findViewById(R.id.dialogMainContent);
        dialogMainContent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(getActivity()) * 0.961f)));
        TextView CreateNewPlaylistTextView = (TextView) addToPlayListDialog.findViewById(R.id.CreateNewPlaylistTextView);
        final EditText playlistNameEditText = (EditText) addToPlayListDialog.findViewById(R.id.playlistNameEditText);
        final Button savePlaylistButton = (Button) addToPlayListDialog.findViewById(R.id.savePlaylistButton);
        final LinearLayout editFieldLinearLayout = (LinearLayout) addToPlayListDialog.findViewById(R.id.editFieldLinearLayout);
        final ListView playListView = (ListView) addToPlayListDialog.findViewById(R.id.playlistListView);
        // The song is passed on, so a tap on an existing playlist adds only this song.
        loadPlayListFromServerAndPopulate(playListView, song);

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
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.length() > 0) {
                    savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selector));
                    editFieldLinearLayout.setBackgroundDrawable(null);
                    savePlaylistButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Creates a playlist holding only the row's song, using the name typed
                            // at the time of the latest edit.
                            createPlayListRequest(s.toString(), song);
                        }
                    });
                } else {
                    savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selected));
                    editFieldLinearLayout.setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.white_round_red_boder_bg));
                    savePlaylistButton.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Same request and reply handling as the queue version, but the songs array holds this one
     * song's id.
     */
    private void AddSongToPlayListApiRequest(PlayList playList, Naat song) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("userID", Prefs.getString(getActivity(), "KEY_USER_ID", ""));


                jsonObject.put("playlistID", playList.get_id());
                JSONArray jsonArrSongs = new JSONArray();
                // The array has exactly one entry, for example [42] for a song with id 42.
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

                    if (!mProgressDialog.isShowing())
                        mProgressDialog.show();
                }

                @Override
                public void onCompleteSendingDataToServer(String response) {

                    // Dismissed before the isAdded check, so the spinner closes even if the
                    // fragment is gone.
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    if (!isAdded())
                        return;
                    // The plain "OK" reply and a JSON message containing "Operation completed"
                    // both count as success and close the dialog. Any other JSON reply leaves it
                    // open with no message.
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE))
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    else if (response.equals("OK")) {
                        AppDialog.showToast(getActivity(), "Naat Added Successfully");
                        addToPlayListDialog.dismiss();
                    } else {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.has("message") && jObj.getString("message").contains("Operation completed")) {
                                AppDialog.showToast(getActivity(), "Naat Added Successfully");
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
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
        }
    }

    /**
     * Creates a playlist named playlistName holding just this song, with the same reply handling
     * as the queue version.
     */
    private void createPlayListRequest(String playlistName, Naat song) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
            params.add(new BasicNameValuePair("name", playlistName));
            // Only one "songs" pair is sent, carrying this song's id as text.
            params.add(new BasicNameValuePair("songs", song.id + ""));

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
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE))
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    else {
                        try {
                            // An "error" key shows the server's text, an "_id" key means success,
                            // and a reply that is not valid JSON shows the internet alert.
                            JSONObject jsonObject = new JSONObject(response);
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
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
        }
    }

    /**
     * Same fetch and failure handling as the queue loader. A tap on a row here adds only the given
     * song to the playlist at that position.
     */
    private void loadPlayListFromServerAndPopulate(final ListView listView, final Naat song) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(),
                    "KEY_USER_ID", "")));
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
                    // The same failure test as the queue loader: "NO_RESPONSE" or any reply
                    // that is not a JSON array.
                    if (!response.equals(Utils.KEY_SERVER_NO_RESPONSE) && response.trim().startsWith("[")) {
                        Gson gson = new Gson();
                        final ArrayList<PlayList> mPlayListArray = gson.fromJson(response, new TypeToken
                                <ArrayList<PlayList>>() {
                        }.getType());

                        SimplePlaylistAdapter adapter = new SimplePlaylistAdapter
                                (mPlayListArray, getActivity());
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                // The row position indexes mPlayListArray directly and pairs that
                                // playlist with the captured song.
                                AddSongToPlayListApiRequest(mPlayListArray.get(position), song);
                            }


                        });
                    } else {
                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
                    }
                }
            });
            service.execute();
        } else {
            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
        }
    }

    @Override
    public void shareSong(Naat song) {
        // The share link is built from the song id alone. The dialog also receives the song's
        // title, album name and album thumbnail for display.
        String shareLink = "http://beta.share.example" + "/#/" + "home" + "/"
                + "song" + "/" + song.id;
        // Shown through the activity's support fragment manager under the tag "shareDialog".
        ShareDialog shareDialog = new ShareDialog(shareLink, song.title,song.albumName, song.albumThumb);
        shareDialog.show(getActivity().getSupportFragmentManager(),
                "shareDialog");
    }

}
