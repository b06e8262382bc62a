/*
 * Shows an artist's albums as expandable groups, with each album's Naats as its children. Group
 * rows are 22% of the window height; they load the album cover from a path built from the
 * zero-padded album id and offer play-all and queue-all buttons tagged with the group position.
 * Child rows are 12% high; they show the song title and carry the Naat itself on their queue and
 * drop-down icons. A single onClick dispatches on view id and stamps the adapter's artist name
 * onto a song before queueing it. The drop-down opens a popup whose actions go to the registered
 * OnAddSongToPlaylist listener.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.main.NaatsApplication;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;
import com.calroro.csongs.utils.URLManager;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

public class ArtistSongListAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {

	/**
	 * Stored by reference; getChildView writes isFavourite back into the Naats inside these
	 * albums.
	 */
	private ArrayList<Album> mAlbumList;
	private Context mContext;
	private PopupWindow popupWindow;
	private AbsListView.LayoutParams groupRowParams;
	private AbsListView.LayoutParams childRowParams;
	/**
	 * Must be set before a popup action is tapped, since those handlers call it directly.
	 */
	private OnAddSongToPlaylist mListnerAddSongToPlaylist;
	private Dialog progressDialog;
	private AQuery aq;
	/**
	 * Copied onto a Naat's artistName when that single song is queued from a child row.
	 */
	private String artistName;
	private ImageOptions options;

	public void setAddSongPlaylistListner(OnAddSongToPlaylist listner) {
		mListnerAddSongToPlaylist = listner;
	}

	public ArtistSongListAdapter(Context context,
			ArrayList<Album> items, String artistName) {
		this.artistName = artistName;
		this.mContext = context;
		this.mAlbumList = items;
		this.aq = new AQuery(mContext);

		progressDialog = AppDialog.getProgressDialog(mContext);
		groupRowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(mContext) * 0.22f));
		childRowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(mContext) * 0.12f));
		// Rounded corners of 15, with memory and file caching, so AQuery can reuse a cover already
		// fetched when a recycled row shows it again.
		options = new ImageOptions();
		options.round = 15;
		options.memCache = true;
		options.fileCache = true;
	}

	@Override
	public int getGroupCount() {
		return mAlbumList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the album's naats list, so an album with no songs expands
		// to nothing.
		return mAlbumList.get(groupPosition).naats.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mAlbumList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mAlbumList.get(groupPosition).naats;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Every group and child id is 0, so ids are reported as not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View row = convertView;
		GroupViewHolderItem groupViewHolderItem = null;
		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Fonts are applied only at inflation because they are the same for every group; recycled
		// rows keep them.
		if (row == null) {
			// Inflated without a parent, so groupRowParams below set the row's size.
			row = inflator.inflate(R.layout.artist_group_item_layout, null);

			groupViewHolderItem = new GroupViewHolderItem();
			groupViewHolderItem.albumImageView = (ImageView) row
					.findViewById(R.id.albumImageView);
			groupViewHolderItem.albumNameTextView = (TextView) row
					.findViewById(R.id.albumNameTextView);
			groupViewHolderItem.albumTotalTracksTextView = (TextView) row
					.findViewById(R.id.albumTotalTracksTextView);
			groupViewHolderItem.playLinearLayout = (LinearLayout) row
					.findViewById(R.id.playLinearLayout);
			groupViewHolderItem.playTextView = (TextView) row
					.findViewById(R.id.playTextView);
			groupViewHolderItem.addToQueueLinearLayout = (LinearLayout) row
					.findViewById(R.id.addToQueueLinearLayout);
			groupViewHolderItem.addToQueueTextView = (TextView) row
					.findViewById(R.id.addToQueueTextView);

			// set fonts
			groupViewHolderItem.albumNameTextView
					.setTypeface(PFonts.getInstance(mContext).getFont(
							PFonts.FONT_LATO_LIGHT));
			groupViewHolderItem.albumTotalTracksTextView
					.setTypeface(PFonts.getInstance(mContext).getFont(
							PFonts.FONT_LATO_REGULAR));
			groupViewHolderItem.playTextView.setTypeface(PFonts.getInstance(
					mContext).getFont(PFonts.FONT_LATO_REGULAR));
			groupViewHolderItem.addToQueueTextView.setTypeface(PFonts
					.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));

			row.setTag(groupViewHolderItem);
		} else {
			groupViewHolderItem = (GroupViewHolderItem) row.getTag();
		}

		row.setLayoutParams(groupRowParams);

		// Click listeners and position tags are rebound on every call, because a recycled group
		// row may have shown another album.
		groupViewHolderItem.playLinearLayout.setOnClickListener(this);
		groupViewHolderItem.playLinearLayout.setTag(groupPosition);

		groupViewHolderItem.addToQueueLinearLayout.setOnClickListener(this);
		groupViewHolderItem.addToQueueLinearLayout.setTag(groupPosition);

		String albumImage = "";

		// album ids are zero-padded to three digits in the photo path
		if (String.valueOf(mAlbumList.get(groupPosition).id).length() == 2) {
			// A two-digit id such as 42 gives ".../000/000/042/original/<photo_file_name>".
			albumImage = URLManager.MEDIA_URL + "system/albums/photos/000/000/0"
					+ mAlbumList.get(groupPosition).id
					+ "/original/"
					+ mAlbumList.get(groupPosition).photo_file_name;
		}

		if (String.valueOf(mAlbumList.get(groupPosition).id).length() == 1) {
			// An id of 7 gives ".../000/000/007/original/<photo_file_name>".
			albumImage = URLManager.MEDIA_URL + "system/albums/photos/000/000/00"
					+ mAlbumList.get(groupPosition).id
					+ "/original/"
					+ mAlbumList.get(groupPosition).photo_file_name;
		}

		if (String.valueOf(mAlbumList.get(groupPosition).id).length() > 2) {
			// Longer ids are padded to nine digits in groups of three: 1234 gives ".../000/001/234/...".
			String id = ("000000000" + mAlbumList.get(groupPosition).id).substring(String.valueOf(mAlbumList.get(groupPosition).id).length());
			albumImage = URLManager.MEDIA_URL + "system/albums/photos/" + id.substring(0, 3) + "/" + id.substring(3, 6) + "/"
					+ id.substring(6) + "/original/" + mAlbumList.get(groupPosition).photo_file_name;
		}

		// AQuery loads the cover into the image view with the rounding and caching options built
		// in the constructor.
		aq.id(groupViewHolderItem.albumImageView)
				.image(albumImage, options);

		groupViewHolderItem.albumNameTextView
				.setText(mAlbumList.get(groupPosition).title);
		groupViewHolderItem.albumTotalTracksTextView
				.setText(mAlbumList.get(groupPosition).naats.size() + " Naats");

		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		ChildViewHolderItem viewHolder = null;
		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (row == null) {
			row = inflator.inflate(R.layout.artist_song_list_item, null);
			viewHolder = new ChildViewHolderItem();
			viewHolder.songNameTextView = (TextView) row
					.findViewById(R.id.songNameTextView);
			viewHolder.dividerImageView = (ImageView) row
					.findViewById(R.id.dividerImageView);
			viewHolder.addQueueImageView = (ImageView) row
					.findViewById(R.id.addQueueImageView);
			// Child click listeners are attached once, at inflation; only the tags change per
			// bind.
			viewHolder.addQueueImageView.setOnClickListener(this);
			viewHolder.dropDownImageView = (ImageView) row
					.findViewById(R.id.dropDownImageView);
			viewHolder.dropDownImageView.setOnClickListener(this);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolderItem) row.getTag();
		}

		// Any exception while binding is printed, and the row is returned as far as it got, so a
		// recycled row may keep earlier content instead of the list crashing.
		try {

			row.setLayoutParams(childRowParams);

			// Both icons carry the Naat, so onClick reads the song directly rather than looking it
			// up by index.
			viewHolder.dropDownImageView.setTag(mAlbumList.get(groupPosition).naats.get(childPosition));
			viewHolder.addQueueImageView.setTag(mAlbumList.get(groupPosition).naats.get(childPosition));

			// set fonts
			viewHolder.songNameTextView.setTypeface(PFonts.getInstance(
					mContext).getFont(PFonts.FONT_LATO_LIGHT));

			viewHolder.songNameTextView.setText(Html.fromHtml(mAlbumList
					.get(groupPosition).naats.get(childPosition).title));

			// A song is a favourite if the shared set contains its id or its flag is already set.
			// The result is written back onto the Naat.
			if (((NaatsApplication.mFavouriteSongsIDs != null) && (NaatsApplication.mFavouriteSongsIDs
					.contains(mAlbumList.get(groupPosition).naats.get(
							childPosition).id)))
					|| mAlbumList.get(groupPosition).naats.get(childPosition).isFavourite) {
				mAlbumList.get(groupPosition).naats.get(childPosition).isFavourite = true;
			} else {
				mAlbumList.get(groupPosition).naats.get(childPosition).isFavourite = false;
			}

			// Last song no divider
			if (mAlbumList.get(groupPosition).naats.size() - 1 == childPosition) {
				viewHolder.dividerImageView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.dividerImageView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the expandable list deliver child click events.
		return true;
	}

	public interface OnAddSongToPlaylist {
		public void addToPlayList(Naat song);

		public void shareSong(Naat song);
	}

	static class ChildViewHolderItem {
		TextView songNameTextView;
		ImageView addQueueImageView, dropDownImageView, dividerImageView;
	}

	static class GroupViewHolderItem {
		ImageView albumImageView;
		TextView albumNameTextView, albumTotalTracksTextView;

		// PlayView
		LinearLayout playLinearLayout;
		TextView playTextView;

		// Add to Queue View
		LinearLayout addToQueueLinearLayout;
		TextView addToQueueTextView;
	}

	@Override
	public void onClick(View v) {
		// Group buttons carry an Integer group position, while child icons carry the Naat itself.
		int id = v.getId();
		int position = 0;
		switch (id) {
		case R.id.playLinearLayout:
			position = (Integer) v.getTag();
			Utils.playSongListAndAddToQueue(mContext,
					mAlbumList.get(position).naats, v);
			break;

		case R.id.addToQueueLinearLayout:
			position = (Integer) v.getTag();
			Utils.addSongsListToQueue(mContext,
					mAlbumList.get(position).naats, v);
			break;

		case R.id.addQueueImageView:
			Naat song = (Naat) v.getTag();
			// Writes into the Naat held in mAlbumList, so the artist name stays set on that song
			// after it is queued.
			song.artistName = artistName;
			Utils.addSongToQueue(mContext,song, v);
			break;

		case R.id.dropDownImageView:
			showDropDownPopUpWindow(v);
			break;

		default:
			break;
		}
	}

	/**
	 * The album song rows' popup, without its favourite item; the view's tag holds the Naat.
	 */
	private void showDropDownPopUpWindow(final View view) {
		// Reuses the album-song popup layout.
		View popUpView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_window_discover_album_song, null);
		TextView addToPlaylistTextView = (TextView) popUpView
				.findViewById(R.id.addToPlaylistTextView);
		TextView shareTextView = (TextView) popUpView
				.findViewById(R.id.shareTextView);
		// GONE removes the favourite item from the layout, so the popup wraps to just two entries.
		popUpView.findViewById(R.id.addToFavouriteTextView).setVisibility(View.GONE);
		addToPlaylistTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));

		addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The Naat is read from the anchor's tag at click time.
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

		// 160 dp converted to pixels for the display density, as in the album song popup.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				160, mContext.getResources().getDisplayMetrics());
		// Replaces the field on each tap; the item handlers dismiss whichever popup the field
		// holds when they run.
		popupWindow = new PopupWindow(popUpView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popup_window_bg));
		popupWindow.showAsDropDown(view);
	}
}
