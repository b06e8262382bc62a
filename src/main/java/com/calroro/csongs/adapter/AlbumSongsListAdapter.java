/*
 * Binds a list of Naat entries to rows showing song and artist names, each row 12% of the window
 * height. Each row's queue icon carries its position as a view tag, and its drop-down icon carries
 * the Naat itself, so the shared onClick handler can tell which song was tapped. The drop-down
 * opens a popup whose actions either go to the registered OnAddSongToPlaylist listener or toggle
 * the song's favourite state. That state is kept both on the Naat and in the application-wide set
 * of favourite id strings. The listener must be set before the add-to-playlist or share action is
 * tapped.
 */
package com.calroro.csongs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calroro.csongs.entity.Naat;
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

public class AlbumSongsListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The caller's list is stored by reference, and getView writes isFavourite back into its
	 * items, so the caller sees those flags change.
	 */
	private ArrayList<Naat> mData = null;
	private Context mContext;
	/**
	 * Replaced on every drop-down tap; the popup item handlers dismiss whichever window this field
	 * holds at click time.
	 */
	private PopupWindow popupWindow;
	/**
	 * Built once in the constructor and shared by every row, so a later change in window size does
	 * not resize rows.
	 */
	private AbsListView.LayoutParams rowParams;
	/**
	 * Null until setAddSongPlaylistListner is called; the popup's add-to-playlist and share
	 * handlers call it directly.
	 */
	private OnAddSongToPlaylist mListnerAddSongToPlaylist;
	private Dialog progressDialog;
	private AQuery aq;

	public void setAddSongPlaylistListner(OnAddSongToPlaylist listner) {
		mListnerAddSongToPlaylist = listner;
	}

	public AlbumSongsListAdapter(Context context, ArrayList<Naat> items) {
		this.mContext = context;
		this.mData = items;
		this.aq = new AQuery(mContext);

		progressDialog = AppDialog.getProgressDialog(mContext);
		// Height is 12% of the window height, cast to int: a 1920-pixel window gives 230 pixels,
		// since 1920 * 0.12 = 230.4.
		rowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(mContext) * 0.12f));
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolderItem viewHolder = null;
		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (row == null) {
			// Inflated with no parent, so the layout root's own size attributes are not applied;
			// the rowParams set below give the row its size instead.
			row = inflator.inflate(R.layout.album_song_list_item, null);
			viewHolder = new ViewHolderItem();
			viewHolder.songNameTextView = (TextView) row
					.findViewById(R.id.songNameTextView);
			viewHolder.artistNameTextView = (TextView) row
					.findViewById(R.id.artistNameTextView);
			viewHolder.addQueueImageView = (ImageView) row
					.findViewById(R.id.addQueueImageView);
			viewHolder.dropDownImageView = (ImageView) row
					.findViewById(R.id.dropDownImageView);
			viewHolder.dividerImageView = (ImageView) row
					.findViewById(R.id.dividerImageView);
			// The holder is stored on the row so a recycled row skips the findViewById lookups.
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) row.getTag();
		}

		row.setLayoutParams(rowParams);

		// Tags are rewritten on every bind because a recycled row may have shown another position.
		// The queue icon holds an Integer position, while the drop-down and artist name hold the
		// Naat.
		viewHolder.addQueueImageView.setTag(position);
		viewHolder.addQueueImageView.setOnClickListener(this);

		viewHolder.dropDownImageView.setTag(mData.get(position));
		viewHolder.dropDownImageView.setOnClickListener(this);

		viewHolder.artistNameTextView.setOnClickListener(this);
		viewHolder.artistNameTextView.setTag(mData.get(position));

		// set Fonts
		viewHolder.songNameTextView.setTypeface(PFonts.getInstance(mContext)
				.getFont(PFonts.FONT_LATO_LIGHT));
		viewHolder.artistNameTextView.setTypeface(PFonts.getInstance(mContext)
				.getFont(PFonts.FONT_LATO_REGULAR));

		viewHolder.songNameTextView.setText(Html.fromHtml(mData.get(position).audio_file_name));
		viewHolder.artistNameTextView.setText(Html.fromHtml(mData.get(position).artistName));

		// The item is a favourite if its id, as a string, is in the shared set or it is already
		// flagged. By operator precedence a null set still leaves an existing true flag in place.
		// The result is written back so the popup can read it later.
		if ((NaatsApplication.mFavouriteSongsIDs != null)
				&& (NaatsApplication.mFavouriteSongsIDs
						.contains(String.valueOf(mData.get(position).id)))
				|| mData.get(position).isFavourite) {
			mData.get(position).isFavourite = true;
		} else {
			mData.get(position).isFavourite = false;
		}

		// Only the last row hides its divider; INVISIBLE keeps the space it takes.
		if (mData.size() - 1 == position) {
			viewHolder.dividerImageView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.dividerImageView.setVisibility(View.VISIBLE);
		}

		return row;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id, and the tag type differs by case: Integer for the queue icon and
		// Naat for the drop-down.
		int id = v.getId();
		int position = 0;
		switch (id) {
		case R.id.addQueueImageView:
			// Unboxes the position tag set in getView for this icon.
			position = (Integer) v.getTag();
			Utils.addSongToQueue(mContext,mData.get(position),v);
			break;
		case R.id.dropDownImageView:
			showDropDownPopUpWindow(v);
			break;
		case R.id.artistNameTextView:
			Naat song = (Naat) v.getTag();
			break;
		}

	}

	static class ViewHolderItem {
		TextView songNameTextView, artistNameTextView;
		ImageView addQueueImageView, dropDownImageView, dividerImageView;
	}

	/**
	 * Flips the local flag and the shared id set before the request is sent. The completion
	 * callback ignores the response, so local state is kept whatever the server answers.
	 */
	private void toogleFavourite(Naat song) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		if (song.isFavourite) {
			// Both branches send the same three parameters and differ only in the isFavorited
			// value and the direction of the local update.
			params.add(new BasicNameValuePair("userID", Prefs.getString(mContext, "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("songID", String.valueOf(song.id)));
			params.add(new BasicNameValuePair("isFavorited", "0"));
			song.isFavourite = false;

			// remove from NaatsApplication.mFavouriteSongsIDs
			if (NaatsApplication.mFavouriteSongsIDs != null) {
				// The shared set holds ids as strings, matching the String.valueOf form used in
				// getView.
				NaatsApplication.mFavouriteSongsIDs.remove(String.valueOf(song.id));
			}

		} else {
			// Add song to Favourite
			params.add(new BasicNameValuePair("userID", Prefs.getString(mContext, "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("songID", String.valueOf(song.id)));
			params.add(new BasicNameValuePair("isFavorited", "1"));
			song.isFavourite = true;
			// add to NaatsApplication.mFavouriteSongsIDs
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
			public void onCompleteSendingDataToServer(String response) {
			}
		});

		service.execute();
	}

	/**
	 * Builds a new popup on every tap. The tapped view's tag must be a Naat, which getView
	 * guarantees for the drop-down icon.
	 */
	private void showDropDownPopUpWindow(final View view) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(
				R.layout.popup_window_discover_album_song, null);

		TextView addToPlaylistTextView = (TextView) popUpView
				.findViewById(R.id.addToPlaylistTextView);
		TextView shareTextView = (TextView) popUpView
				.findViewById(R.id.shareTextView);
		TextView addToFavouriteTextView = (TextView) popUpView
				.findViewById(R.id.addToFavouriteTextView);

		addToPlaylistTextView.setTypeface(PFonts.getInstance(mContext)
				.getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(mContext).getFont(
				PFonts.FONT_LATO_REGULAR));
		addToFavouriteTextView.setTypeface(PFonts.getInstance(mContext)
				.getFont(PFonts.FONT_LATO_REGULAR));

		Naat song = (Naat) view.getTag();

		// The label follows the flag settled in getView: removal is offered for favourites, adding
		// otherwise.
		if (song.isFavourite) {
			addToFavouriteTextView.setText(mContext
					.getString(R.string.remove_from_favourites));
		} else {
			addToFavouriteTextView.setText(mContext
					.getString(R.string.Add_to_Favourites));
		}

		addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The Naat is read from the anchor view's tag at click time, not captured when the
				// popup was built.
				mListnerAddSongToPlaylist.addToPlayList((Naat)view.getTag());
			}
		});

		shareTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				mListnerAddSongToPlaylist.shareSong((Naat)view.getTag());
			}
		});

		addToFavouriteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Toggling updates only the Naat and the shared set; rows pick it up the next time
				// getView binds them.
				toogleFavourite((Naat)view.getTag());
			}
		});

		// 160 dp is converted to pixels for the screen's density; at density 2.0 this gives 320
		// pixels.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				160, mContext.getResources().getDisplayMetrics());
		// Passing true makes the popup focusable, so it takes input such as the back key while
		// shown.
		popupWindow = new PopupWindow(popUpView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Closes the popup window when touch outside of it - when looses focus
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popup_window_bg));
		// Anchored just below the tapped drop-down icon.
		popupWindow.showAsDropDown(view);
	}

	public interface OnAddSongToPlaylist {
		public void addToPlayList(Naat song);
		public void shareSong(Naat song);
	}
}
