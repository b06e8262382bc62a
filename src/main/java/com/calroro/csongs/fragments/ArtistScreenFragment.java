package com.calroro.csongs.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calroro.csongs.adapter.AlbumSongsListAdapter;
import com.calroro.csongs.adapter.ArtistSongListAdapter;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Albums;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.services.GetArtistDataService;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.RoundedImageView;
import com.calroro.csongs.utils.ShareDialog;
import com.calroro.csongs.utils.ShowLargeImageDialog;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

/**
 * Shows one artist's albums as an expandable list with play, queue and share actions; data is
 * loaded once and kept in albums.
 */
public class ArtistScreenFragment extends Fragment implements AlbumSongsListAdapter.OnAddSongToPlaylist,com.calroro.csongs.adapter.ArtistSongListAdapter.OnAddSongToPlaylist{
	private ExpandableListView expandableListView;
	private TextView artistNameTextView,artistDescriptionTextView;
	private TextView playTextView,addToQueueTextView,shareTextView;
	private LinearLayout playLinearLayout,addToQueueLinearLayout,shareLinearLayout;
	private RoundedImageView albumImageView;
	private View rootView;
	private Dialog mProgressDialog;
	private AQuery aq;
	private ArtistSongListAdapter adapter;
	Artist artist;
	private String artistId;
	private Bundle bundle;
	private Dialog addToPlayListDialog;
	private Albums albums;
	/**
	 * The artist goes in the arguments so it survives fragment recreation; onCreateView requires
	 * it to be present.
	 */
	public static ArtistScreenFragment newInstance(Artist artist) {
		ArtistScreenFragment fragment=new ArtistScreenFragment();
		Bundle b=new Bundle();
		b.putSerializable("artist", artist);
		fragment.setArguments(b);
		return fragment;
	}
	public ArtistScreenFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		aq=new AQuery(getActivity());
		mProgressDialog=AppDialog.getProgressDialog(getActivity());
		bundle=getArguments();
		// Throws if the fragment was built without newInstance, since bundle or artist would be
		// null.
		artist=(Artist) bundle.getSerializable("artist");
		artistId=artist.id;
		rootView=inflater.inflate(R.layout.fragment_artist, container,false);
		View listHeaderView=inflater.inflate(R.layout.header_artist_list, null);
		// Header takes 40% of the window height, e.g. 800 px gives a 320 px header.
		AbsListView.LayoutParams headerViewParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ((Utils.getWindowHeight(getActivity()))*0.40f));
		listHeaderView.setLayoutParams(headerViewParams);
		albumImageView=(RoundedImageView) listHeaderView.findViewById(R.id.albumImageView);
		artistNameTextView=(TextView) listHeaderView.findViewById(R.id.albumNameTextView);
		artistDescriptionTextView=(TextView) listHeaderView.findViewById(R.id.albumSongsCountTextView);
		playLinearLayout=(LinearLayout) listHeaderView.findViewById(R.id.playLinearLayout);
		playTextView=(TextView) listHeaderView.findViewById(R.id.playTextView);
		addToQueueLinearLayout=(LinearLayout) listHeaderView.findViewById(R.id.addToQueueLinearLayout);
		addToQueueTextView=(TextView) listHeaderView.findViewById(R.id.addToQueueTextView);
		shareLinearLayout=(LinearLayout) listHeaderView.findViewById(R.id.shareLinearLayout);
		shareTextView=(TextView) listHeaderView.findViewById(R.id.shareTextView);

		artistNameTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(1));
		artistDescriptionTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(1));
		playTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
		addToQueueTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
		shareTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(2));

		expandableListView=(ExpandableListView) rootView.findViewById(R.id.expandableListView);
		// The header must be added before setAdapter, or older list views reject it.
		expandableListView.addHeaderView(listHeaderView);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Taps before the data arrives are ignored.
				if(albums!=null){
					Intent i=new Intent("PLAY_NAAT");
					i.putExtra("song",albums.albums.get(groupPosition).naats.get(childPosition));
					getActivity().sendBroadcast(i);
					Utils.SendEvent(getActivity(),"Naat","Play",albums.albums.get(groupPosition).naats.get(childPosition).title,null);
				}
				return false;
			}
		});
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				// Returning true blocks collapse, so every group stays open as expanded in
				// setUpViewsWithData.
				return true;
			}
		});
		loadFromInternet();
		playLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(albums==null){
					return;
				}
				// Flattens all albums in display order so playback follows the list order.
				ArrayList<Naat>songsList=new ArrayList<Naat>();
				for(int i=0;i<albums.albums.size();i++){
					for(int j=0;j<albums.albums.get(i).naats.size();j++){
						songsList.add(albums.albums.get(i).naats.get(j));
					}
				}
				Utils.playSongListAndAddToQueue(getActivity(),songsList,v);
			}
		});
		addToQueueLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(albums==null){
					return;
				}
				ArrayList<Naat>songsList=new ArrayList<Naat>();
				for(int i=0;i<albums.albums.size();i++){
					for(int j=0;j<albums.albums.get(i).naats.size();j++){
						songsList.add(albums.albums.get(i).naats.get(j));
					}
				}
				Utils.addSongsListToQueue(getActivity(),songsList,v);
			}
		});
		shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(albums==null){
					return;
				}
				String shareLink="http://beta.patari.pk/#/home/artist/"+albums.id;
				ShareDialog shareDialog = new ShareDialog(shareLink,albums.name,null,albums.image);
				shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
			}
		});
		albumImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(albums!=null){
					String imageLink="";
					// Zero-pads the id to three digits: "7" gives 007 and "42" gives 042; ids of
					// other lengths leave the link empty.
					if(artist.id.length()==2){
						imageLink="http://www.naat-media.example:3000/system/artists/pics/000/000/0"+artist.id+"/original/"+artist.pic_file_name;
					}
					if(artist.id.length()==1){
						imageLink="http://www.naat-media.example:3000/system/artists/pics/000/000/00"+artist.id+"/original/"+artist.pic_file_name;	
					}
					ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog(imageLink);
					showLargeImageDialog.show(getActivity().getSupportFragmentManager(), "showLargeImageDialog");
				}
			}
		});
		
		// Lets the description scroll inside the list without the list taking the gesture.
		artistDescriptionTextView.setOnTouchListener(interceptiveTouchHandling);
		artistDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());
		return rootView;
	}
	private void loadFromInternet(){
		// On view re-creation the already parsed data is reused instead of fetching again.
		if(albums==null){
			if(Utils.isOnline(getActivity())){
				GetArtistDataService getArtistDataService=new GetArtistDataService(artistId+".json");
				getArtistDataService.setDataSendCompletion(new OnDataSendCompletion() {

					@Override
					public void onStartSendingDataToServer() {
						if (!mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}
					}
					@Override
					public void onCompleteSendingDataToServer(String string) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// A NO_RESPONSE or error reply shows the alert; the "albums not found"
						// reply only skips the view setup.
						if(!string.equals("NO_RESPONSE")&&!string.contains("Error")){
							if(!string.equals("NO_RESPONSE")&&!string.contains("Error")&&!string.contains("error")&&!string.contains("albums not found")){
								Gson gson=new Gson();

								try{
									// A parse failure is swallowed, yet setUpViewsWithData still
									// runs; albums may then be partly filled or null.
									albums=gson.fromJson(string, Albums.class);
									for(int j=0;j<albums.albums.size();j++){
										for(int k=0;k<albums.albums.get(j).naats.size();k++){
											// Each naat gets its own copy of the album data,
											// without the naats list, so serializing a naat does
											// not pull in the whole album.
											Album ab=new Album();
											ab.artist_id=albums.albums.get(j).artist_id;
											ab.id=albums.albums.get(j).id;
											ab.title=albums.albums.get(j).title;
											ab.photo_file_name=albums.albums.get(j).photo_file_name;
											ab.photo_content_type=albums.albums.get(j).photo_content_type;
											ab.photo_file_size=albums.albums.get(j).photo_file_size;
											ab.photo_updated_at=albums.albums.get(j).photo_updated_at;
											ab.description=albums.albums.get(j).description;
											albums.albums.get(j).naats.get(k).album=ab;
											albums.albums.get(j).naats.get(k).albumName=albums.albums.get(j).title;
											albums.albums.get(j).naats.get(k).albumThumb=albums.albums.get(j).photo_file_name;
											albums.albums.get(j).naats.get(k).albumID=albums.albums.get(j).id+"";
											albums.albums.get(j).naats.get(k).artistName=artist.name;
											albums.albums.get(j).naats.get(k).artistID=artist.name;
											// When the server gives no url, one is built from the
											// naat id and audio file name.
											if(albums.albums.get(j).naats.get(k).url==null||albums.albums.get(j).naats.get(k).url.equals("")){
												albums.albums.get(j).naats.get(k).url="http://naat-media.example:3000/system/naats/audios/000/000/"+albums.albums.get(j).naats.get(k).id+"/original/"+albums.albums.get(j).naats.get(k).audio_file_name;
											}
										}
									}

								}catch (Exception e) {
									e.printStackTrace();
								}
								setUpViewsWithData();
							}
						}else{
							AppDialog.showAlert(getActivity(),getString(R.string.internet_alert),getString(R.string.Ok));
						}
					}
				});
				getArtistDataService.execute();
			}else{
				Toast.makeText(getActivity(), getString(R.string.internet_alert),Toast.LENGTH_LONG).show();
			}
		}else{
			setUpViewsWithData();
		}
	}
	private void setUpViewsWithData(){
		if(albums!=null){
			artistNameTextView.setText(albums.name);
			artistDescriptionTextView.setText(albums.description);
			String artistsImage="";
			if(artist.id.length()==2){
				artistsImage="http://www.naat-media.example:3000/system/artists/pics/000/000/0"+artist.id+"/original/"+artist.pic_file_name;
			}
			if(artist.id.length()==1){
				artistsImage="http://www.naat-media.example:3000/system/artists/pics/000/000/00"+artist.id+"/original/"+artist.pic_file_name;	
			}
			Utils.downloadAndShowRoundedImageInImageView(albumImageView, Utils.getWindowWidht(getActivity()), artistsImage);
			adapter=new ArtistSongListAdapter(getActivity(), albums.albums,artist.name);
			adapter.setAddSongPlaylistListner(this);
			expandableListView.setAdapter(adapter);
			// Every group is expanded because group clicks are blocked and cannot open them.
			for(int i=0;i<albums.albums.size();i++){
				expandableListView.expandGroup(i);
			}
		}
	}
	@Override
	public void addToPlayList(Naat song) {

	}
	@Override
	public void shareSong(Naat song) {
		String shareLink=song.url;
		ShareDialog shareDialog = new ShareDialog(shareLink,song.title,song.albumName,song.albumThumb);
		shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
	}
	public class SimplePlaylistAdapter extends BaseAdapter{
		private ArrayList<PlayList>mData;
		private Context mContext;
		public SimplePlaylistAdapter(ArrayList<PlayList> data,Context context){
			mData=data;
			mContext=context;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView playListName=new TextView(mContext);
			playListName.setPadding(10, 10, 0, 10);
			playListName.setText(mData.get(position).getName());
			playListName.setTypeface(PFonts.getInstance(mContext).getFont(2));
			playListName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
			playListName.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Medium);
			return playListName;
		}
	}
	/**
	 * Holds the parent's touch interception while a finger is down or moving, then releases it on
	 * ACTION_UP.
	 */
	private View.OnTouchListener interceptiveTouchHandling=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed=false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: { 
				// Disallow parent views to process touch events
				expandableListView.requestDisallowInterceptTouchEvent(true);
				break;
			}

			case MotionEvent.ACTION_UP: { 
				expandableListView.requestDisallowInterceptTouchEvent(false);
				consumed=true;
				break;
			}

			case MotionEvent.ACTION_MOVE: { 	
				expandableListView.requestDisallowInterceptTouchEvent(true);
				break;
			}
			default:
				consumed=true;
				break;
			}
			return consumed;
		}
	};
}
