/*
 * Lists the play queue as fixed-height rows, each with a menu icon. getView binds each Naat to a
 * recycled row and tags the menu icon with it. Tapping the icon opens a popup whose
 * add-to-playlist, share and delete items pass that Naat to the QueueSongsListActionListner. The
 * adapter keeps the caller's list itself rather than a copy, and remove and insert edit it
 * directly, so changes are visible to both sides and the caller refreshes the view.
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
import com.calroro.csongs.main.NaatsApplication;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

public class QueueSongsListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context mContext;
	private Dialog progressDialog;

	private ArrayList<Naat> mData;
	private AbsListView.LayoutParams rowParams;

	private AQuery aq;
	private PopupWindow popupWindow;
	
	/**
	 * Receives the popup actions. Set it through setQueueSongsListActionListner before any popup
	 * item is tapped, because the handlers call it directly.
	 */
	private QueueSongsListActionListner mListnerAddSongToPlaylist;

	public void setQueueSongsListActionListner(QueueSongsListActionListner listner) {
		mListnerAddSongToPlaylist = listner;
	}

	public interface QueueSongsListActionListner {
		public void deleteSongFromQueue(Naat song);
		public void addSongToPlayList(Naat song);
		public void shareSong(Naat song);
	}

	public QueueSongsListAdapter(Context context, ArrayList<Naat> items) {
		this.mContext = context;
		this.mData = items;
		this.aq = new AQuery(context);
		progressDialog = AppDialog.getProgressDialog(context);

		// Each row is 12% of the window height, so a 1920 px window gives 230 px.
		rowParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(context) * 0.12f));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Naat getItem(int position) {
		// Returns Naat instead of Object, so callers need no cast.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}
	
	/**
	 * Removes the first element that equals song and does nothing if it is absent. Neither this
	 * method nor insert notifies the list view.
	 */
	public void remove(Naat song){
		mData.remove(song);
	}
	
	public void insert(Naat song,int to){
		// Inserts at index to and shifts later songs down by one, so to must be between 0 and the
		// current size. For example, remove(song) followed by insert(song, 0) moves that song to
		// the head of the queue.
		mData.add(to,song);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolderItem viewHolder;

		if (row == null) {
			row = inflator.inflate(R.layout.queue_song_list_item, null);
			viewHolder = new ViewHolderItem();
			viewHolder.songNameTextView = (TextView) row
					.findViewById(R.id.songNameTextView);
			viewHolder.artistNameTextView = (TextView) row
					.findViewById(R.id.artistNameTextView);
			viewHolder.sortImageView = (ImageView) row
					.findViewById(R.id.sortImageView);
			viewHolder.dropDownImageView = (ImageView) row
					.findViewById(R.id.dropDownImageView);
			viewHolder.dividerImageView = (ImageView) row
					.findViewById(R.id.dividerImageView);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) row.getTag();
		}
		// Applied on each bind, because a row inflated with a null parent has no layout params of
		// its own.
		row.setLayoutParams(rowParams);

		// Rewritten on each bind so that a recycled row's menu opens for its current Naat.
		viewHolder.dropDownImageView.setTag(mData.get(position));
		viewHolder.dropDownImageView.setOnClickListener(this);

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
				&& NaatsApplication.mFavouriteSongsIDs.contains(mData.get(position).id)) {
			// A row only gains or keeps the favourite mark here and never loses it.
			mData.get(position).isFavourite = true;

		} else if (mData.get(position).isFavourite) {
			mData.get(position).isFavourite = true;

		} else {
			mData.get(position).isFavourite = false;
		}

		// Only the last row hides its divider; INVISIBLE keeps the divider's space.
		if (mData.size() - 1 == position) {
			viewHolder.dividerImageView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.dividerImageView.setVisibility(View.VISIBLE);
		}

		return row;
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; the menu icon opens the popup for the Naat in its tag.
		switch (view.getId()) {
		
		case R.id.artistNameTextView:
			Naat song = (Naat) view.getTag();
			
			break;
		case R.id.dropDownImageView:
			showDropDownPopUpWindow(view);
			break;
		}
	}



	/**
	 * Each tap builds a new popup with three actions, add to playlist, share and delete. The field always refers to
	 * the newest window.
	 */
	private void showDropDownPopUpWindow(View view) {

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(
				R.layout.popup_window_queue_song, null, true);

		TextView addToPlaylistTextView = (TextView) popUpView
				.findViewById(R.id.addToPlaylistTextView);
		TextView shareTextView = (TextView) popUpView
				.findViewById(R.id.shareTextView);
		TextView deleteTextView = (TextView) popUpView
				.findViewById(R.id.deleteTextView);

		addToPlaylistTextView.setTypeface(PFonts.getInstance(
				mContext).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(
				mContext).getFont(PFonts.FONT_LATO_REGULAR));
		deleteTextView.setTypeface(PFonts.getInstance(
				mContext).getFont(PFonts.FONT_LATO_REGULAR));

		addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Each handler first dismisses the current popup, then reads the Naat from the
				// anchor's tag at tap time.
				mListnerAddSongToPlaylist.addSongToPlayList((Naat) view.getTag());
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
				mListnerAddSongToPlaylist.deleteSongFromQueue((Naat) view.getTag());
			}
		});

		// Converts 160 dp to pixels for the screen's density, for example 320 px at density 2.0.
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 160, mContext.getResources()
						.getDisplayMetrics());
		// The final true makes the popup focusable, and together with outside touch and the
		// background below, a tap outside dismisses it.
		popupWindow = new PopupWindow(popUpView, width,
				AbsListView.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popup_window_bg));

		popupWindow.showAsDropDown(view);

	}

	/**
	 * Holds a row's child views so that rebinding a recycled row skips the findViewById lookups.
	 */
	static class ViewHolderItem {
		ImageView dropDownImageView,dividerImageView,sortImageView;
		TextView songNameTextView, artistNameTextView;
	}
}
