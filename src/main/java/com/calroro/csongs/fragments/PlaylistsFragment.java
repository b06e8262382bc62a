/*
 * Shows the signed-in user's playlists in a list. The list's header holds a round artwork, a
 * title, a count label and a create link. From here the user can open, create, delete or share a
 * playlist. All three server calls follow one path: check the network, build form pairs that start
 * with the stored user id, attach a completion callback that shows and hides the shared progress
 * dialog, then execute the service. A successful create or delete fetches the whole list again,
 * which rebuilds the adapter and the count. The list kept in mPlayListArray outlives the view, so
 * onActivityCreated fetches only while it is still null.
 */
package com.calroro.csongs.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.csongs.adapter.PlayListAdapter;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.services.CreatePlayListService;
import com.calroro.csongs.services.DeletePlayListService;
import com.calroro.csongs.services.GetUserPlayListService;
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

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the create link, and as the adapter's callback for the delete
 * and share actions on each row.
 */
public class PlaylistsFragment extends Fragment implements View.OnClickListener, PlayListAdapter.OnDeletePlaylist {

    /**
     * Bundle key under which newInstance stores the section number that onAttach passes on to
     * MainActivity.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private TextView creatPlayListTextView;
    /**
     * Stays null until the first JSON array reply arrives; while it is null, onActivityCreated
     * fetches from the server instead of reusing it. Each successful fetch replaces it with a new
     * list.
     */
    private ArrayList<PlayList> mPlayListArray = null;
    /**
     * Kept as fields so that the create and delete reply handlers can close the dialog that
     * started their request; each show call overwrites the earlier one.
     */
    private Dialog createPlayListDialog, deletePlayListDialog;
    /**
     * One progress dialog serves all three requests; the isShowing checks around show and dismiss
     * keep overlapping requests from showing it twice or dismissing it when it is hidden.
     */
    private Dialog mProgressDialog;
    private TextView playlistsTitleTextView, totalPlaylistCountTextView;
    private View rootView;
    private ImageView albumImageView;

    private ListView listView;


    /**
     * Empty public constructor that the framework calls when it recreates the fragment; callers
     * build instances through newInstance.
     */
    public PlaylistsFragment() {
    }

    /**
     * Puts the section number into the arguments that onAttach reads. An instance built with the
     * bare constructor has no arguments, so getArguments returns null there.
     */
    public static PlaylistsFragment newInstance(int sectionNumber) {
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.play_list_fragment, container, false);

        mProgressDialog = AppDialog.getProgressDialog(getActivity());

        // HeaderView...
        View listHeaderView = inflater.inflate(R.layout.header_playlist_view, null);
        // The header is 40 percent of the window height; for a 1920 pixel window that is
        // (int)(1920 * 0.4f) = 768 pixels. AbsListView.LayoutParams is used because the header
        // sits inside a ListView.
        AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (Utils
                .getWindowHeight(getActivity()) * 0.4f));
        listHeaderView.setLayoutParams(headerViewParams);
        albumImageView = (ImageView) listHeaderView.findViewById(R.id.albumImageView);
        playlistsTitleTextView = (TextView) listHeaderView.findViewById(R.id.playlistsTitleTextView);
        totalPlaylistCountTextView = (TextView) listHeaderView.findViewById(R.id.totalPlaylistCountTextView);
        creatPlayListTextView = (TextView) listHeaderView.findViewById(R.id.creatPlayListTextView);

        // ListView...
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The header becomes list position 0, so each playlist row sits one position after its
        // index in mPlayListArray.
        listView.addHeaderView(listHeaderView);

        // Set Fonts...
        playlistsTitleTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_LIGHT));
        totalPlaylistCountTextView.setTypeface(PFonts.getInstance(getActivity())
                .getFont(PFonts.FONT_LATO_REGULAR));
        creatPlayListTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        // Taps on the create link reach this fragment's onClick, which opens the create dialog.
        creatPlayListTextView.setOnClickListener(this);

        // The artwork is a bundled drawable, decoded and then cut to a circle by
        // Utils.getCircleBitmap.
        albumImageView.setImageBitmap(Utils.getCircleBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.que_header)));

        albumImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String imageLink = null;
                ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog(imageLink);
                showLargeImageDialog.show(getActivity().getSupportFragmentManager(), "showLargeImageDialog");
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Tells MainActivity which section is showing. The cast ties this fragment to
        // MainActivity, and the section number only exists if the fragment came from newInstance.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Also runs when the fragment returns from the back stack with a new view; a list that is
        // already held is then bound to the new ListView without a network call.
        super.onActivityCreated(savedInstanceState);
        if (mPlayListArray == null)
            loadPlayListFromServerAndPopulate();
        else
            setListAdapter();
    }

    /**
     * Fetches the user's playlists and, on a JSON array reply, stores them and binds the list. The
     * user id is read from preferences with an empty default, so a missing id is still sent, as an
     * empty value. With no network only an alert appears and the list is left as it was.
     */
    private void loadPlayListFromServerAndPopulate() {

        // Get PlayList from server.....
        if (NetworkManager.isNetworkAvailable(getActivity())) {

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));

            PLog.showLog("loadPlayListFromServer params : " + params.toString());

            GetUserPlayListService service = new GetUserPlayListService(params);
            service.setDataSendCompletion(new OnDataSendCompletion() {

                @Override
                public void onStartSendingDataToServer() {
                    if (!mProgressDialog.isShowing())
                        mProgressDialog.show();

                }

                @Override
                public void onCompleteSendingDataToServer(String response) {
                    // The progress dialog is closed before the isAdded check, so it does not stay
                    // on screen after the fragment has gone.
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    // left before the reply came: the list is loaded again when the screen is
                    // shown again
                    if (!isAdded())
                        return;

                    // A reply counts as a playlist list only when it is not the "NO_RESPONSE"
                    // marker and is a JSON array. Anything else shows the internet alert and
                    // leaves the current list as it is.
                    if (!response.equals(Utils.KEY_SERVER_NO_RESPONSE) && response.trim().startsWith("[")) {

                        Gson gson = new Gson();
                        // Gson decodes the reply straight into the list that the adapter, the item
                        // click handler and the count label all read.
                        mPlayListArray = gson.fromJson(response,
                                new TypeToken<ArrayList<PlayList>>() {
                                }.getType());
                        setListAdapter();

                    } else {

                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert),
                                getString(R.string.Ok));
                    }

                }
            });
            // The completion callback is attached before execute, so it is in place when the
            // service reports its start and its reply.
            service.execute();
        } else {

            AppDialog.showAlert(getActivity(), getString(R.string.alertTitle_Network), getString(R.string.Ok));
        }
    }

    /**
     * Builds a new adapter over mPlayListArray each time, registers this fragment for the rows'
     * delete and share callbacks, and refreshes the count label. Both of its callers reach it only
     * after mPlayListArray has been set.
     */
    private void setListAdapter() {

        PlayListAdapter adapter = new PlayListAdapter(mPlayListArray, getActivity());
        adapter.setDeletePlaylistListner(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header and is ignored; a row at position p maps to element p -
                // 1. For example, the third row, at position 3, opens the playlist at index 2.
                if (position != 0 && mPlayListArray != null && mPlayListArray.size() > 0) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The detail screen replaces the whole container and is pushed onto the back
                    // stack. Back therefore returns here, and onActivityCreated then reuses the
                    // list it already holds.
                    fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    fragmentTransaction.replace(R.id.container, PlayListDetailScreenFragment
                            .newInstance(mPlayListArray.get(position - 1).get_id())).addToBackStack(PlayListDetailScreenFragment.class.getName())
                            .commit();
                }
            }
        });

        // With three playlists the label reads 3, a space, then the PLAYLISTS string.
        totalPlaylistCountTextView.setText(mPlayListArray.size() + " " + getString(R.string.PLAYLISTS));
    }

    @Override
    public void onClick(View v) {
        // Only the create link is handled; any other view falls to the default case and nothing
        // happens.
        switch (v.getId()) {

            case R.id.creatPlayListTextView:

                showCreatePlayListDialog();

                break;

            default:
                break;
        }
    }

    /**
     * Opens a full-screen translucent dialog with a name field. The save button gets no click
     * listener here; it receives one only after the field holds text.
     */
    private void showCreatePlayListDialog() {
        createPlayListDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        createPlayListDialog.setContentView(R.layout.dialog_create_playlist);
        // The dialog is shown first, and its views are looked up after setContentView has inflated
        // them.
        createPlayListDialog.show();

        LinearLayout dialogMainContent = (LinearLayout) createPlayListDialog.findViewById(R.id.dialogMainContent);
        // The content takes 96.1 percent of the window height; for a 1000 pixel window that is
        // (int)(1000 * 0.961f) = 961 pixels.
        dialogMainContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils
                .getWindowHeight(getActivity()) * 0.961f)));

        final TextView CreateNewPlaylistTextView = (TextView) createPlayListDialog
                .findViewById(R.id.CreateNewPlaylistTextView);
        final EditText playlistNameEditText = (EditText) createPlayListDialog.findViewById(R.id.playlistNameEditText);
        final Button savePlaylistButton = (Button) createPlayListDialog.findViewById(R.id.savePlaylistButton);
        final LinearLayout editFieldLinearLayout = (LinearLayout) createPlayListDialog
                .findViewById(R.id.editFieldLinearLayout);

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

                if (s.length() > 0) {

                    savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.sea_green_btn_selector));
                    editFieldLinearLayout.setBackgroundDrawable(null);

                    // Each edit sets a new listener in place of the old one. The listener reads
                    // the Editable when it is clicked, so it sends the text as it stands at that
                    // moment, not as it was at this edit.
                    savePlaylistButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            createPlayListRequest(s.toString());
                        }
                    });

                } else {

                    // An empty field gives the edit area a red border and removes the button's
                    // listener, so tapping save does nothing.
                    savePlaylistButton.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.sea_green_btn_selected));
                    editFieldLinearLayout.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.white_round_red_boder_bg));

                    savePlaylistButton.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Sends the user id and the new name. A JSON reply with _id shows a toast, fetches the list
     * again and closes the create dialog. A reply with an error key shows that message and leaves
     * the dialog open for another try. A JSON object with neither key does nothing.
     */
    private void createPlayListRequest(String playlistName) {
        if (NetworkManager.isNetworkAvailable(getActivity())) {

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
            params.add(new BasicNameValuePair("name", playlistName));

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

                    // The "NO_RESPONSE" marker and a reply that is not JSON show the internet
                    // alert. Every other reply is parsed as a JSON object.
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {

                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert),
                                getString(R.string.Ok));

                    } else {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("error")) {

                                AppDialog.showAlert(getActivity(), jsonObject.getString("error"),
                                        getString(R.string.Ok));

                            } else if (jsonObject.has("_id")) {

                                AppDialog.showToast(getActivity(), "PlayList Created Successfully");

                                // The fetch only starts here and runs on its own, so the list
                                // updates when its own reply arrives, after this dialog has
                                // already closed.
                                loadPlayListFromServerAndPopulate();

                                createPlayListDialog.dismiss();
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

    @Override
    public void deletePlayList(PlayList playList) {
        showDeletePlaylistDialog(playList);
    }

    /**
     * Each call builds a new dialog and stores it in deletePlayListDialog, which the reply handler
     * later closes. The chosen playlist is held by the button listener until the tap.
     */
    private void showDeletePlaylistDialog(final PlayList playList) {

        deletePlayListDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        deletePlayListDialog.setContentView(R.layout.dialog_delete_playlist);
        deletePlayListDialog.show();

        final TextView wantToDeleteTextView = (TextView) deletePlayListDialog.findViewById(R.id.wantToDeleteTextView);
        final TextView playlistNameTextView = (TextView) deletePlayListDialog.findViewById(R.id.playlistNameTextView);
        final Button deletePlaylistButton = (Button) deletePlayListDialog.findViewById(R.id.deletePlaylistButton);

        deletePlaylistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                deletPlayListApiRequest(playList);
            }
        });

        wantToDeleteTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        playlistNameTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        deletePlaylistButton.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

        // The playlist name, followed by a question mark, appears under the confirmation text.
        playlistNameTextView.setText(playList.getName() + " ?");

    }

    /**
     * Deletes by playlist id and the stored user id. Two replies count as success: the plain text
     * OK, or a JSON object whose message contains Operation completed. Both show a toast, fetch
     * the list again and close the confirmation dialog.
     */
    private void deletPlayListApiRequest(PlayList playList) {

        if (NetworkManager.isNetworkAvailable(getActivity())) {

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userID", Prefs.getString(getActivity(), "KEY_USER_ID", "")));
            params.add(new BasicNameValuePair("playlistID", playList.get_id()));

            PLog.showLog("deletePlayList params : " + params.toString());

            DeletePlayListService service = new DeletePlayListService(params);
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

                    // The marker and the plain OK are checked before any parsing, because neither
                    // is JSON.
                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE)) {

                        AppDialog.showAlert(getActivity(), getString(R.string.internet_alert),
                                getString(R.string.Ok));

                    } else if (response.equals("OK")) {

                        AppDialog.showToast(getActivity(), "PlayList Deleted Successfully");
                        loadPlayListFromServerAndPopulate();
                        deletePlayListDialog.dismiss();

                    } else {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            // Any other JSON reply leaves the delete dialog open and shows no
                            // feedback; text that is not JSON shows the internet alert.
                            if (jObj.has("message") && jObj.getString("message").contains("Operation completed")) {

                                AppDialog.showToast(getActivity(), "PlayList Deleted Successfully");
                                loadPlayListFromServerAndPopulate();
                                deletePlayListDialog.dismiss();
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

    @Override
    public void sharePlayist(PlayList playList) {

        String shareLink = "http://beta.music-share.example/#/home/playlist/" + playList.getShareId();

        ShareDialog shareDialog = new ShareDialog(shareLink, playList.getName(), null, null);
        shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");

        // Analytics receives the same share id that ends the link.
        GoogleAnalyticsLogEvents.trackShared(getActivity(), playList.getShareId());
    }
}
