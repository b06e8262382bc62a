/*
 * Shows a list of Song objects as rows, each with a queue button, a drop-down menu button and a
 * divider line. Taps on row views come back to this adapter's own onClick, which tells them apart
 * by view id and finds the song through the tag set in getView. The queue button turns the song
 * into a Naat and adds it to the queue. The drop-down opens a popup whose add-to-playlist, share
 * and delete items go to the OnAddDeleteSongToPlaylist listener, which must be set before any
 * popup item is tapped. Delete also marks the song as not a favourite, both locally and on the
 * server.
 */
package com.calroro.csongs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavouriteSongsListAdapter extends BaseAdapter implements OnClickListener
{
	private Context						mContext;

	private ArrayList<Song>				mData	= null;
	private AQuery						aq;
	private AbsListView.LayoutParams	rowParams;
	private Dialog						progressDialog;
	private WindowManager				windowManager;
	/**
	 * Holds the popup shown most recently; each drop-down tap replaces it, and the item handlers
	 * dismiss whichever popup this field holds at the time of the tap.
	 */
	private PopupWindow					popupWindow;
	/**
	 * The popup handlers call this without a null check, so setAddDeleteSongPlaylistListner must
	 * run before the user can open a popup.
	 */
	private OnAddDeleteSongToPlaylist	mListnerAddSongToPlaylist;

	public interface OnAddDeleteSongToPlaylist
	{
		public void addToPlayList(Song song);

		public void deleteFromFavourites(Song song);

		public void shareSong(Song song);
	}

	public void setAddDeleteSongPlaylistListner(OnAddDeleteSongToPlaylist listner)
	{
		this.mListnerAddSongToPlaylist = listner;
	}

	public FavouriteSongsListAdapter(Context context, ArrayList<Song> items)
	{

		mContext = context;
		mData = items;
		this.aq = new AQuery(context);
		progressDialog = AppDialog.getProgressDialog(mContext);
		// Every row shares one params object whose height is 12% of the window height; for a
		// window 1920 px tall, (int)(1920 * 0.12f) gives rows 230 px tall.
		rowParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) ((Utils.getWindowHeight(context)) * 0.12f));

	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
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
			row = inflator.inflate(R.layout.album_song_list_item, null);
			viewHolder = new ViewHolderItem();

			viewHolder.songNameTextView = (TextView) row.findViewById(R.id.songNameTextView);
			viewHolder.artistNameTextView = (TextView) row.findViewById(R.id.artistNameTextView);
			viewHolder.addQueueImageView = (ImageView) row.findViewById(R.id.addQueueImageView);
			viewHolder.dropDownImageView = (ImageView) row.findViewById(R.id.dropDownImageView);
			viewHolder.dividerImageView = (ImageView) row.findViewById(R.id.dividerImageView);

			row.setTag(viewHolder);

		}
		else
		{
			viewHolder = (ViewHolderItem) row.getTag();
		}

		row.setLayoutParams(rowParams);
		// Tags and listeners are set again on every call because a recycled row still carries the
		// tags of its previous position. The queue button's tag is an index into mData, while the
		// drop-down and artist views carry the Song itself.
		viewHolder.addQueueImageView.setTag(position);
		viewHolder.addQueueImageView.setOnClickListener(this);
		viewHolder.dropDownImageView.setTag(mData.get(position));
		viewHolder.dropDownImageView.setOnClickListener(this);
		viewHolder.artistNameTextView.setOnClickListener(this);
		viewHolder.artistNameTextView.setTag(mData.get(position));

		viewHolder.songNameTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_LIGHT));
		viewHolder.artistNameTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));

		viewHolder.songNameTextView.setText(Html.fromHtml(mData.get(position).songName));
		viewHolder.artistNameTextView.setText(Html.fromHtml(mData.get(position).artistName));

		// A song is flagged as a favourite if its ID is in the shared favourite-ID collection or
		// if it is already flagged, and the flag is written back into the Song. A flag that is
		// already true therefore stays true here; only toogleFavourite clears it.
		if ((NaatsApplication.mFavouriteSongsIDs != null && NaatsApplication.mFavouriteSongsIDs
				.contains(mData.get(position).songID)) || mData.get(position).isFavourite)
		{
			mData.get(position).isFavourite = true;
		}
		else
		{
			mData.get(position).isFavourite = false;
		}

		// Only the last row hides its divider. The else branch is needed because a recycled row
		// may have been the last row earlier.
		if ((mData.size() - 1) == position)
		{
			viewHolder.dividerImageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			viewHolder.dividerImageView.setVisibility(View.VISIBLE);
		}

		return row;
	}

	static class ViewHolderItem
	{
		TextView	songNameTextView;
		TextView	artistNameTextView;
		ImageView	addQueueImageView;
		ImageView	dropDownImageView;
		ImageView	dividerImageView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.addQueueImageView:
				int index = (Integer) v.getTag();
				// Gson writes the Song to JSON and reads that JSON back as a Naat, so only fields
				// whose JSON names match in both classes are carried over.
				Utils.addSongToQueue(mContext, new Gson().fromJson(new Gson().toJson(mData.get(index)), Naat.class), v);
				break;

			case R.id.dropDownImageView:

				showDropDownPopUpWindow(v);
				break;

			case R.id.artistNameTextView:

				Song song = (Song) v.getTag();
				break;

		}
	}

	/**
	 * Always sends isFavorited "0", so this only ever removes a favourite. The song's flag and the
	 * shared ID collection change before the request starts and are not restored, because the
	 * completion callback ignores the result.
	 */
	private void toogleFavourite(Song song)
	{

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// When no user ID is stored, an empty string is sent.
		params.add(new BasicNameValuePair("userID", Prefs.getString(mContext, "KEY_USER_ID", "")));
		params.add(new BasicNameValuePair("songID", song.songID));
		params.add(new BasicNameValuePair("isFavorited", "0"));
		song.isFavourite = false;
		if (NaatsApplication.mFavouriteSongsIDs != null)
		{
			NaatsApplication.mFavouriteSongsIDs.remove(song.songID);
		}
		PLog.showLog("ToggleFavouriteSongService params : " + params.toString());
		ToggleFavouriteSongService service = new ToggleFavouriteSongService(params);
		service.setDataSendCompletion(new OnDataSendCompletion()
		{

			@Override
			public void onStartSendingDataToServer()
			{

			}

			@Override
			public void onCompleteSendingDataToServer(String result)
			{

			}
		});
		service.execute();
	}

	/**
	 * v is the drop-down icon that was tapped; its tag is the row's Song, and each item handler
	 * reads that Song when it is tapped.
	 */
	private void showDropDownPopUpWindow(final View v)
	{

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(R.layout.popup_window_favourites_listing, null); // inflating popup layout

		TextView addToPlaylistTextView = (TextView) popUpView
				.findViewById(R.id.addToPlaylistTextView);
		TextView shareTextView = (TextView) popUpView.findViewById(R.id.shareTextView);
		TextView deleteTextView = (TextView) popUpView.findViewById(R.id.deleteTextView);
		addToPlaylistTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
		deleteTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));

		addToPlaylistTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				popupWindow.dismiss();
				mListnerAddSongToPlaylist.addToPlayList((Song) v.getTag());
			}
		});

		shareTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				popupWindow.dismiss();
				mListnerAddSongToPlaylist.shareSong((Song) v.getTag());
			}
		});

		deleteTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The listener is told first, then the favourite is removed both locally and on
				// the server with the same Song.
				popupWindow.dismiss();
				mListnerAddSongToPlaylist.deleteFromFavourites((Song) v.getTag());
				toogleFavourite((Song) v.getTag());

			}
		});

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// The popup is 130 dp wide, converted to pixels for this screen; at a density of 2.0 that
		// is 260 px.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, metrics);
		// The popup is focusable and touchable outside its bounds. The background drawable is also
		// set because older platform versions need one before an outside touch will dismiss a
		// PopupWindow.
		popupWindow = new PopupWindow(popUpView, width, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popup_window_bg));

		popupWindow.showAsDropDown(v);

	}

}
