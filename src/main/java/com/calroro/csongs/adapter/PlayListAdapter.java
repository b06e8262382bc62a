/*
 * Shows PlayList entries as rows with a name, a queue button, a menu button and a divider line.
 * The queue button and the popup's add-to-queue item both fetch the playlist's songs from the
 * server. Those songs replace the whole local queue table, and then broadcasts ask for the song
 * list to be refreshed and for everything to play. Share and delete are passed to the
 * OnDeletePlaylist listener, which must be set before the popup is used. When no network is
 * available, a toast is shown and no request is made.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.entity.PlayListDetail;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.services.GetPlayListDataService;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlayListAdapter extends BaseAdapter implements OnClickListener
{
	private ArrayList<PlayList>		mData = null;
	private Context					mContext;
	private AbsListView.LayoutParams	mRowParams;
	private PopupWindow					popupWindow;
	private OnDeletePlaylist			mListner;

	public interface OnDeletePlaylist
	{
		public void deletePlayList(PlayList playlist);

		public void sharePlayist(PlayList playlist);
	}

	public void setDeletePlaylistListner(OnDeletePlaylist listner)
	{
		mListner = listner;
	}

	public PlayListAdapter(ArrayList<PlayList> data, Context context)
	{
		mData = data;
		mContext = context;
		mRowParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) ((Utils.getWindowHeight(mContext)) * 0.12f));
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Always returns null, so the data for a row is reached only through the tags set in
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ViewHolder viewHolder;
		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (row == null)
		{
			row = inflator.inflate(R.layout.playlist_item_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.playlistNameTextView = (TextView) row.findViewById(R.id.playlistNameTextView);
			viewHolder.addQueueImageView = (ImageView) row.findViewById(R.id.addQueueImageView);
			viewHolder.dropDownImageView = (ImageView) row.findViewById(R.id.dropDownImageView);
			viewHolder.dividerImageView = (ImageView) row.findViewById(R.id.dividerImageView);

			// The typeface is set only when a row is inflated, because the view holder stays with
			// the row when it is recycled.
			viewHolder.playlistNameTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
			row.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) row.getTag();
		}

		row.setLayoutParams(mRowParams);
		// Tags are set on every bind so that a recycled row points to its current position and
		// playlist.
		viewHolder.addQueueImageView.setTag(position);
		viewHolder.addQueueImageView.setOnClickListener(this);
		viewHolder.dropDownImageView.setOnClickListener(this);
		viewHolder.dropDownImageView.setTag(mData.get(position));
		viewHolder.playlistNameTextView.setText(mData.get(position).getName());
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

	public static class ViewHolder
	{
		TextView	playlistNameTextView;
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
				// The tag is read as an index into mData at tap time, so mData must not have
				// shrunk since this row was bound.
				int position = (Integer) v.getTag();
				loadPlayListDataFromInternet(mContext, mData.get(position).get_id());

				break;
			case R.id.dropDownImageView:
				showDropDownPopUpWindow(v);
				break;
		}
	}

	private void showDropDownPopUpWindow(final View v)
	{
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(R.layout.popup_window_create_playlist, null); // inflating popup layout
		TextView addToQueueTextView = (TextView) popUpView.findViewById(R.id.addToQueueTextView);
		TextView shareTextView = (TextView) popUpView.findViewById(R.id.shareTextView);
		TextView deletePlaylistTextView = (TextView) popUpView
						.findViewById(R.id.deletePlaylistTextView);
		addToQueueTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
		shareTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));
		deletePlaylistTextView.setTypeface(PFonts.getInstance(mContext).getFont(PFonts.FONT_LATO_REGULAR));

		addToQueueTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				popupWindow.dismiss();
				// The tag of the menu icon is the PlayList itself, so its id is passed directly.
				loadPlayListDataFromInternet(mContext, ((PlayList) v.getTag()).get_id());
			}
		});

		shareTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				popupWindow.dismiss();
				mListner.sharePlayist((PlayList) v.getTag());
			}
		});

		deletePlaylistTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				popupWindow.dismiss();

				mListner.deletePlayList((PlayList) v.getTag());
			}
		});

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, metrics);
		// The popup is focusable and 130 dp wide; outside touches and the background drawable let
		// a tap outside dismiss it.
		popupWindow = new PopupWindow(popUpView, width, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popup_window_bg));

		popupWindow.showAsDropDown(v);
	}

	private void loadPlayListDataFromInternet(final Context context, String playlistID)
	{
		if (NetworkManager.isNetworkAvailable(context))
		{
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// When no user ID is stored, an empty string is sent.
			params.add(new BasicNameValuePair("userID", Prefs.getString(context, "KEY_USER_ID", "")));
			params.add(new BasicNameValuePair("playlistID", playlistID));

			PLog.showLog("GetPlayListDataService params : " + params.toString());

			GetPlayListDataService service = new GetPlayListDataService(params);
			service.setDataSendCompletion(new OnDataSendCompletion()
			{

				@Override
				public void onStartSendingDataToServer()
				{

				}

				@Override
				public void onCompleteSendingDataToServer(String result)
				{
					// A result of "NO_RESPONSE" or one without the playlist's songs counts as
					// failure and shows the internet alert. A null result would throw here.
					if (!result.equals(Utils.KEY_SERVER_NO_RESPONSE) && result.contains("\"songs\""))
					{
						Gson gson = new Gson();
						PlayListDetail playListResponse = gson.fromJson(result,
										PlayListDetail.class);
						int numOfSongsAdded = 0;

						QueueTableDataManager dataDoa = new QueueTableDataManager();
						// The queue table is cleared before any songs are added, so the queue then
						// holds only this playlist.
						dataDoa.deleteTableData();
						for (Naat song : playListResponse.getSongs())
						{
							dataDoa.add(song);
							numOfSongsAdded++;
						}
						// The broadcasts go out only when at least one song was added, so an empty
						// playlist clears the queue without refreshing it or starting playback.
						if (numOfSongsAdded != 0)
						{
							// The list-refresh broadcast is sent before the play-all broadcast.
							context.sendBroadcast(new Intent(Utils.BR_ACTION_UPDATE_SONGS_LIST));

							Intent intent = new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM);
							context.sendBroadcast(intent);
						}
					}
					else
					{
						AppDialog.showAlert(context,
										context.getString(R.string.internet_alert),
										context.getString(R.string.Ok));
					}

				}
			});
			service.execute();


		}
		else
		{
			// Without a network, only a toast is shown; the queue is left as it was.
			Toast.makeText(context, context.getString(R.string.internet_alert),
					Toast.LENGTH_LONG).show();
		}
	}
}
