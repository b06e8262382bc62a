/*
 * Shows queued Naat entries as rows with a title and an artist name, each row 10% of the window
 * height tall. remove and insert change the list in place, and setNewData swaps it for another.
 * None of these calls notifyDataSetChanged, so the caller has to call it before the list view
 * shows the change.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

public class NavigationQueueSongsListAdapter extends BaseAdapter
{
	private Context						mContext;
	private ArrayList<Naat>				mData	= null;
	private AbsListView.LayoutParams	rowParams;

	public NavigationQueueSongsListAdapter(Context context, ArrayList<Naat> items)
	{

		mContext = context;
		mData = items;
		// On a window 1920 px tall, (int)(1920 * 0.10f) gives rows 192 px tall.
		rowParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) ((Utils.getWindowHeight(context)) * 0.10f));

	}

	public void setNewData(ArrayList<Naat> songsList)
	{
		// Only the reference is stored, so later changes the caller makes to songsList show up in
		// this adapter.
		this.mData = songsList;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Naat getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public void remove(Naat item)
	{

		// ArrayList.remove(Object) removes the first element equal to item by equals; if there is
		// none, the list stays as it was.
		mData.remove(item);
	}

	public void insert(Naat item, int to)
	{
		// to must be between 0 and the list size inclusive, or ArrayList throws
		// IndexOutOfBoundsException; the items from to onward move one place along.
		mData.add(to, item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		ViewHolderItem viewHolder;
		View row = convertView;
		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (row == null)
		{
			row = inflator.inflate(R.layout.navigation_queue_song_list_item, null);
			viewHolder = new ViewHolderItem();

			viewHolder.songNameTextView = (TextView) row.findViewById(R.id.songNameTextView);
			viewHolder.artistNameTextView = (TextView) row.findViewById(R.id.artistNameTextView);
			viewHolder.sortImageView = (ImageView) row.findViewById(R.id.sortImageView);

			row.setTag(viewHolder);

		}
		else
		{
			viewHolder = (ViewHolderItem) row.getTag();
		}

		row.setLayoutParams(rowParams);

		viewHolder.songNameTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
		viewHolder.artistNameTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));

		// Binding errors are printed, and the recycled row keeps the text it showed before.
		try
		{

			viewHolder.songNameTextView.setText(Html.fromHtml(mData.get(position).title));
			viewHolder.artistNameTextView.setText(Html.fromHtml(mData.get(position).artistName));
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return row;
	}

	static class ViewHolderItem
	{
		TextView	songNameTextView;
		TextView	artistNameTextView;
		ImageView	sortImageView;

	}
	

}
