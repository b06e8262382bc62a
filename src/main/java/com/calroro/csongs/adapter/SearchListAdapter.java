/*
 * Shows search results in an expandable list with three fixed groups: position 0 holds songs, 1
 * holds artists and 2 holds albums. mGroupList supplies only the header text for those positions.
 * Child rows load a rounded thumbnail through AQuery. Because rows are recycled across groups,
 * each bind shows or hides a row's widgets for its group. Only song rows show the queue icon, and
 * tapping it copies the Song into a Naat and adds it to the queue.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;
import com.calroro.csongs.utils.URLManager;
import com.google.gson.Gson;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

public class SearchListAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {
	private Context mContext;
	private ArrayList<String> mGroupList;
	private ArrayList<Artist> mArtistList;
	private ArrayList<Song> mSongList;
	private ArrayList<Album> mAlbumList;

	private AbsListView.LayoutParams groupRowParams,childRowParams;

	private AQuery aq;

	private ImageOptions options;

	public SearchListAdapter(Context context,
			ArrayList<String> arrayListGroup, ArrayList<Song> arrayListSong,  
			ArrayList<Artist> arrayListArtist, ArrayList<Album> arrayListAlbums) {
		this.mContext = context;
		this.mGroupList = arrayListGroup;
		this.mSongList = arrayListSong;
		this.mArtistList = arrayListArtist;
		this.mAlbumList = arrayListAlbums;
		this.aq = new AQuery(context);

		// Headers are 8% and child rows 11% of the window height, which on a 1920 px window gives
		// (int) 153.6 = 153 px and (int) 211.2 = 211 px.
		groupRowParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(context) * 0.08f));
		
		childRowParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) (Utils.getWindowHeight(context) * 0.11f));
		
		 // Thumbnails get a corner rounding of 15 and are kept in both the memory and the file
		 // cache.
		 options = new ImageOptions();
	     options.round = 15;
		 options.memCache = true;
		 options.fileCache = true;	
	}

	@Override
	public int getGroupCount() {
		return mGroupList != null ? mGroupList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group position selects the list. A null list, or any position above 2, gives no
		// children.
		if(groupPosition==0){
			if(mSongList != null)
				return mSongList.size();
			else 
				return 0;
		}else if(groupPosition==1){
			if(mArtistList != null)
				return mArtistList.size();
			else 
				return 0;
		}else if(groupPosition==2){
			if(mAlbumList != null)
				return mAlbumList.size();
			else 
				return 0;
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Uses the same position mapping as getChildrenCount; any other position returns null.
		if(groupPosition==0){
			return mSongList.get(childPosition);
		}else if(groupPosition==1){
			return mArtistList.get(childPosition);
		}else if(groupPosition==2){
			return mAlbumList.get(childPosition);
		}
		return null;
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
		// Every id is 0, so ids are declared unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View row = convertView;

		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Group rows keep no holder, so the label is looked up on every bind.
		if (row == null) {
			row = inflator.inflate(R.layout.search_group_list_item_layout, null);
		}
		TextView groupNameTextView = (TextView) row.findViewById(R.id.groupNameTextView);
		groupNameTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
	
		row.setLayoutParams(groupRowParams);
		groupNameTextView.setText(mGroupList.get(groupPosition));
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;

		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ChildViewHolder viewHolder;

		if (row == null) {
			row = inflator.inflate(R.layout.search_child_list_item_layout,
					null);
			
			viewHolder = new ChildViewHolder();
			viewHolder.thumbImageView = (ImageView) row
					.findViewById(R.id.thumbImageView);
			viewHolder.nameTextView = (TextView) row
					.findViewById(R.id.nameTextView);
			viewHolder.artistTextView = (TextView) row
					.findViewById(R.id.artistTextView);
			viewHolder.addQueueImageView = (ImageView) row
					.findViewById(R.id.addQueueImageView);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) row.getTag();
		}

		// Applied on each bind, because a row inflated with a null parent has no layout params of
		// its own.
		row.setLayoutParams(childRowParams);

		// A recycled row may last have shown another group, so each case sets the visibility of
		// both the artist line and the queue icon.
		switch (groupPosition) {
		case 0:
			// The thumbnail URL is MEDIA_FILES_URL + "files/" + the item's file name. The tag
			// hands onClick the Song itself.
			aq.id(viewHolder.thumbImageView).image(URLManager.MEDIA_FILES_URL + "files/" + mSongList.get(childPosition).albumThumb,options);
			viewHolder.nameTextView.setText(mSongList.get(childPosition).songName);
			viewHolder.artistTextView.setText(mSongList.get(childPosition).artistName);
			viewHolder.addQueueImageView.setOnClickListener(this);
			viewHolder.addQueueImageView.setTag(mSongList.get(childPosition));
			
			viewHolder.artistTextView.setVisibility(View.VISIBLE);
			viewHolder.addQueueImageView.setVisibility(View.VISIBLE);
			break;
		case 1:
			// Artist rows show only a name and a picture.
			aq.id(viewHolder.thumbImageView).image(URLManager.MEDIA_FILES_URL + "files/" + mArtistList.get(childPosition).pic_file_name,options);
			viewHolder.nameTextView.setText(mArtistList.get(childPosition).name);
			viewHolder.artistTextView.setVisibility(View.GONE);
			viewHolder.addQueueImageView.setVisibility(View.GONE);
			break;
		case 2:
			aq.id(viewHolder.thumbImageView).image(URLManager.MEDIA_FILES_URL + "files/" + mAlbumList.get(childPosition).photo_file_name,options);
			viewHolder.nameTextView.setText(mAlbumList.get(childPosition).title);
			viewHolder.artistTextView.setText(artistName(mAlbumList.get(childPosition)));
			viewHolder.artistTextView.setVisibility(View.VISIBLE);
			viewHolder.addQueueImageView.setVisibility(View.GONE);
			break;
		}

		return row;
	}
	
	// The album's artist, from the artists or the songs found with it.
	private String artistName(Album album) {
		// Artist ids are Strings, so the album's artist_id is turned into text before comparing:
		// artist_id 7 matches an artist whose id is "7". Both this list and mSongList must be
		// non-null here.
		for (Artist artist : mArtistList) {
			if (artist.id.equals(album.artist_id + "")) {
				return artist.name;
			}
		}
		// As a fallback, the first found song whose albumID equals the album's id as text supplies
		// the name. With no match, the artist line is blank.
		for (Song song : mSongList) {
			if ((album.id + "").equals(song.albumID)) {
				return song.artistName;
			}
		}
		return "";
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns true so that taps on child rows reach the list's child click listener.
		return true;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.addQueueImageView:
			// Turns the Song into a Naat through a Gson round trip. Fields whose JSON names match
			// in both classes are copied, and the rest keep Naat's defaults.
			Utils.addSongToQueue(mContext, new Gson().fromJson(new Gson().toJson(view.getTag()), Naat.class), view);
			break;
		}
	}
	/**
	 * Holds a child row's views so that rebinding a recycled row skips the findViewById lookups.
	 */
	public class ChildViewHolder {
		private TextView nameTextView, artistTextView;
		private ImageView thumbImageView, addQueueImageView;

	}
}
