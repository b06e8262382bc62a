/*
 * Shows the songs of one playlist as fixed-height rows and turns taps on them into actions.
 * getView binds each Naat to a recycled row. It tags the artist label and the menu icon with that
 * Naat and the queue icon with its position, so onClick can recover the item from the tapped view
 * alone. The menu icon opens a popup with four items: three hand the tagged Naat to the
 * OnAddDeleteSongToPlaylist listener. The favourite item instead flips the Naat's flag, updates
 * the shared NaatsApplication.mFavouriteSongsIDs set and sends the change through
 * ToggleFavouriteSongService.
 */
package com.calroro.csongs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.fragments.ArtistScreenFragment;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.main.NaatsApplication;
import com.calroro.csongs.services.ToggleFavouriteSongService;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.GoogleAnalyticsLogEvents;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adapter for one playlist's songs. Row actions open a popup menu, and the menu forwards each
 * action to the listener with the Naat that was tagged on the tapped view.
 */
public class PlayListDetailAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context mContext;
	private Dialog progressDialog;

	private ArrayList<Naat> mData;
	private AbsListView.LayoutParams rowParams;

	private AQuery aq;
	private PopupWindow popupWindow;
	private WindowManager windowManager;

	/**
	 * Set this through setAddDeleteSongPlaylistListner before any popup item is tapped, because
	 * the popup handlers call it directly.
	 */
	private OnAddDeleteSongToPlaylist mListnerAddSongToPlaylist;

	public void setAddDeleteSongPlaylistListner(OnAddDeleteSongToPlaylist listner) {
		mListnerAddSongToPlaylist = listner;
	}

	/**
	 * Implemented by the host screen. Each method gets the Naat that is tagged on the row's menu
	 * icon at the moment the popup item is tapped.
	 */
	public interface OnAddDeleteSongToPlaylist {
		public void addToPlayList(Naat song);
		public void deleteFromPlayList(Naat song);
		public void shareSong(Naat song);
	}

	public PlayListDetailAdapter(Context context, ArrayList<Naat> items) {
		this.mContext = context;
		this.mData = items;
		this.aq = new AQuery(context);
		progressDialog = AppDialog.getProgressDialog(context);

		// Every row is 12% of the window height, so a 1920 px window gives (int) 230.4 = 230 px.
		// All rows share these params, and getView applies them again on each bind.
		rowParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(context) * 0.12f));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolderItem viewHolder;

		// Only a new row is inflated and searched for its child views; a recycled row already
		// carries its holder in its tag.
		if (row == null) {
			row = inflator.inflate(R.layout.album_song_list_item, null);
			viewHolder = new ViewHolderItem();
			viewHolder.songNameTextView = (TextView) row
					.findViewById(R.id.songNameTextView);
			viewHolder.artistNameTextView = (TextView) row
					.findViewById(R.id.artistNameTextView);
		
			viewHolder.addQueueImageView = (ImageView) row
					.findViewById(R.id.addQueueImageView);

		
			viewHolder.dropDownImageView = (ImageView) row.findViewById(R.id.dropDownImageView);
			viewHolder.dividerImageView = (ImageView) row.findViewById(R.id.dividerImageView);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) row.getTag();
		}
		// Applied on every bind, because a row inflated with a null parent has no layout params of
		// its own.
		row.setLayoutParams(rowParams);

		// Tags are rewritten on every bind because a recycled row still holds the previous item's
		// Naat or position. The menu icon and the artist label get the Naat, and the queue icon
		// gets the Integer position that onClick casts back.
		viewHolder.dropDownImageView.setTag(mData.get(position));
		viewHolder.dropDownImageView.setOnClickListener(this);
		
		viewHolder.addQueueImageView.setTag(position);
		viewHolder.addQueueImageView.setOnClickListener(this);

		viewHolder.artistNameTextView.setOnClickListener(this);
		viewHolder.artistNameTextView.setTag(mData.get(position));

		// applying fonts
		viewHolder.songNameTextView.setTypeface(PFonts
				.getInstance(mContext).getFont(PFonts.FONT_LATO_LIGHT));
		viewHolder.artistNameTextView.setTypeface(PFonts
				.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));

		// setting data
		viewHolder.songNameTextView.setText(Html
				.fromHtml(mData.get(position).title));
		viewHolder.artistNameTextView.setText(Html
				.fromHtml(mData.get(position).artistName));


		// checking for favaourite song
		if (NaatsApplication.mFavouriteSongsIDs != null
				&& NaatsApplication.mFavouriteSongsIDs
						.contains(String.valueOf(mData.get(position).id))) {
			// The net rule is flag = (id in the shared set) || flag, with the set holding ids as
			// Strings. For example, id 42 with "42" in the set marks the row, and a Naat already
			// marked stays marked, so binding never clears a favourite; only toogleFavourite does.
			mData.get(position).isFavourite = true;

		} else if (mData.get(position).isFavourite) {
			mData.get(position).isFavourite = true;

		} else {
			mData.get(position).isFavourite = false;
		}

		// Only the last row hides its divider, so with 5 items position 4 hides it. INVISIBLE
		// keeps the divider's space, so the row's layout does not shift.
		if (mData.size() - 1 == position) {
			viewHolder.dividerImageView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.dividerImageView.setVisibility(View.VISIBLE);
		}

		return row;
	}

	@Override
	public void onClick(View view) {
		// One listener serves all rows and dispatches by view id; the item comes from the tag that
		// getView set.
		switch (view.getId()) {
		
		case R.id.artistNameTextView:
			// Needs mContext to be a FragmentActivity whose layout has R.id.container. The artist
			// screen replaces that container and goes on the back stack, so Back returns to this
			// list.
			Naat song = (Naat) view.getTag();
			((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, ArtistScreenFragment.newInstance(song))
					.addToBackStack(ArtistScreenFragment.class.getName()).commit();
			break;
		case R.id.addQueueImageView:
			// The position tag is resolved against mData when the tap happens, not when the row
			// was bound.
			int position = (Integer) view.getTag();
			Utils.addSongToQueue(mContext, mData.get(position), view);
			break;
		case R.id.dropDownImageView:
			showDropDownPopUpWindow(view);
			break;
		}
	}

	/**
	 * Flips the Naat's favourite flag and the shared id set together, then sends the stored user
	 * id, the song id and the new state. A song that was a favourite sends isFavorited "0", and
	 * one that was not sends "1". The local change is made before the service runs.
	 */
	private void toogleFavourite(Naat song) {
		final Naat song1 = song;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		if (song1.isFavourite) {
			params.add(new BasicNameValuePair("userID", Prefs.getString(
					mContext, "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("songID", String.valueOf(song1.id)));
			params.add(new BasicNameValuePair("isFavorited", "0"));
			song1.isFavourite = false;

			// When the shared set is null, only the Naat's own flag changes.
			if (NaatsApplication.mFavouriteSongsIDs != null) {
				NaatsApplication.mFavouriteSongsIDs.remove(String.valueOf(song.id));
			}
		} else {

			params.add(new BasicNameValuePair("userID", Prefs.getString(
					mContext, "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("songID", String.valueOf(song1.id)));
			params.add(new BasicNameValuePair("isFavorited", "1"));
			song1.isFavourite = true;

			if (NaatsApplication.mFavouriteSongsIDs != null) {
				NaatsApplication.mFavouriteSongsIDs.add(String.valueOf(song.id));
			}
		}
		PLog.showLog("ToggleFavouriteSongService params : " + params.toString());

		ToggleFavouriteSongService service = new ToggleFavouriteSongService(
				params);
		service.setDataSendCompletion(new OnDataSendCompletion() {

			@Override
			public void onStartSendingDataToServer() {
			}

			@Override
			public void onCompleteSendingDataToServer(String output) {

			}
		});
		service.execute();
	}

	/**
	 * Builds a fresh popup under the tapped menu icon on each tap and stores it in popupWindow,
	 * which each item handler dismisses before acting. The favourite item's label is chosen from
	 * the Naat's flag at the moment the popup opens.
	 */
	private void showDropDownPopUpWindow(View view) {

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(
				R.layout.popup_window_user_playlist_song, null, true);

		TextView addToPlaylistTextView = (TextView) popUpView
				.findViewById(R.id.addToPlaylistTextView);
		TextView shareTextView = (TextView) popUpView
				.findViewById(R.id.shareTextView);
		TextView deleteTextView = (TextView) popUpView
				.findViewById(R.id.deleteTextView);
		TextView addToFavouriteTextView = (TextView) popUpView
				.findViewById(R.id.addToFavouriteTextView);

		addToPlaylistTextView.setTypeface(PFonts.getInstance(
				mContext).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(
				mContext).getFont(PFonts.FONT_LATO_REGULAR));
		deleteTextView.setTypeface(PFonts.getInstance(
				mContext).getFont(PFonts.FONT_LATO_REGULAR));
		addToFavouriteTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
		
		final Naat song = (Naat) view.getTag();
		if(song.isFavourite){
			addToFavouriteTextView.setText(mContext.getString(R.string.remove_from_favourites));
		}else{
			addToFavouriteTextView.setText(mContext.getString(R.string.Add_to_Favourites));
		}
		
		addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Every handler reads the Naat from the anchor's tag when the item is tapped, not
				// when the popup was built.
				mListnerAddSongToPlaylist.addToPlayList((Naat) view.getTag());

			}
		});
		shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				mListnerAddSongToPlaylist.shareSong((Naat) view.getTag());

			}
		});
		deleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				mListnerAddSongToPlaylist.deleteFromPlayList((Naat) view.getTag());

			}
		});
		addToFavouriteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Unlike the other three items, the favourite toggle is handled inside this
				// adapter instead of by the listener.
				toogleFavourite((Naat) view.getTag());

			}
		});

		// Converts 160 dp to pixels for the screen's density, for example 320 px at density 2.0.
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 160, mContext.getResources()
						.getDisplayMetrics());
		// The final true makes the popup focusable, so it takes touch and key input until it is
		// dismissed.
		popupWindow = new PopupWindow(popUpView, width,
				AbsListView.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Together with outside touch, a background drawable lets a tap outside the popup dismiss
		// it.
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popup_window_bg));

		popupWindow.showAsDropDown(view);

	}

	/**
	 * Holds a row's child views so that rebinding a recycled row skips the findViewById lookups.
	 */
	static class ViewHolderItem {
		ImageView dropDownImageView,dividerImageView;
		TextView songNameTextView, artistNameTextView;
		ImageView addQueueImageView;
	}
}
