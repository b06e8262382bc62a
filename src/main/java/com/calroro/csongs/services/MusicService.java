/*
 * Streams a queue of songs from a server inside a foreground service, and keeps the queue, the
 * current index and the play flags in static fields that other code reads directly. Start intents
 * with a "Play" extra and registered broadcasts both reload the queue from the database, pick an
 * index and pass the song URL to playSong. playSong prepares the player asynchronously and fetches
 * the album image; onPrepared starts the audio, and the image callback posts the notification. The
 * notification's buttons send start intents back to onStartCommand, and each state change is
 * broadcast so player screens can refresh.
 */
package com.calroro.csongs.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.calroro.csongs.utils.URLManager;
import com.dranonor.famous.qadri.naats.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own MediaPlayer listener for all four callbacks, so every player event arrives in
 * this class before being forwarded to the seek bar listener or broadcast.
 */
public class MusicService extends Service implements
		OnPreparedListener, OnErrorListener, OnCompletionListener, OnBufferingUpdateListener  {

	
	private static final String TAG = "MusicService";
	/**
	 * startForeground reuses this id on every call, so each rebuilt notification replaces the
	 * previous one instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * Each notification button gets its own request code because PendingIntent matching ignores
	 * extras; with one shared code, the four intents to this service would collapse into a single
	 * PendingIntent.
	 */
	private static final int REQUEST_CODE_NEXT = 1;
	private static final int REQUEST_CODE_PREVIOUS = 2;
	private static final int REQUEST_CODE_PLAY_PAUSE = 3;
	private static final int REQUEST_CODE_STOP = 4;
	
	/**
	 * These fields are static so getPlayingSong and UI code can read playback state without a
	 * reference to the running instance; onDestroy resets them.
	 */
	private static MediaPlayer player;
	public static int songProgress=0, songMaxProgress=0;
	private static int mCurrentSongIndex;
	/**
	 * Always replaced wholesale by getSongsFromDatabase; mCurrentSongIndex is only meaningful
	 * relative to the list loaded last.
	 */
	private static ArrayList<Naat> mSongsList=null;
	public static boolean IS_PLAYING=false, IS_PAUSED=false, IS_RUNNING=false;
	/**
	 * Receives the prepared, buffering and completion callbacks for a seek bar; null means player
	 * events only update the static fields and broadcasts.
	 */
	private onSeekBarUpdate mOnSeekBarUpdateListner=null;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
	 * is not alive.
	 */
	private static MusicService musicService=null;
	
	NotificationCompat.Builder mBuilder;
    Notification notification;
    RemoteViews remoteViews;
    /**
     * Holds the bitmap from the most recent album image request; the notification reads it each
     * time it is rebuilt.
     */
    private Bitmap mCurrentSongImageBitmap=null;
	private AQuery aq;
	private ImageOptions options;
	
    public static MusicService getInstance(){
    	return musicService;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		PLog.showLog(TAG, "onCreate executed");
		
		// Published before the player exists, so a caller of getInstance during onCreate could see
		// a service whose player is not yet set up.
		musicService=this;
		
		aq = new AQuery(this);
    	options = new ImageOptions();
    	options.round = 15;
    	options.memCache = true;
    	options.fileCache = true;
    	
		mCurrentSongIndex = 0;
		
		mSongsList = new ArrayList<Naat>();
		// The player is created once per service lifetime and reused for every song through reset
		// in playSong.
		player = new MediaPlayer();
		
		// Listeners must be attached before the first prepareAsync, otherwise onPrepared would
		// never start playback.
		initMusicPlayer();
		initBroadCastReciever();
		
	}
	
	
	 /**
	  * Dispatches on extras: "Play" values come from callers starting playback, and
	  * EXTRA_NOTIFICATION_KEY values come from the PendingIntents built in
	  * setNotificationControlListners. The extras are checked in order and the first match wins.
	  */
	 @SuppressWarnings("static-access")
	@Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
		
		 IS_RUNNING = true;
		 
		 PLog.showLog(TAG, "onStartCommand executed");
		 
		 
		 
		 // "Last" plays the final row returned by the queue table.
		 if(intent.hasExtra("Play") && intent.getStringExtra("Play").equals("Last")){
			 
			 // always play last song
			 getSongsFromDatabase();
			 mCurrentSongIndex = mSongsList.size() - 1;
			 
			 String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			 playSong(songPath);
			 
		 }else if(intent.hasExtra("Play") && intent.getStringExtra("Play").equals("First")){
			 
			 // always play first song
			 getSongsFromDatabase();
			 mCurrentSongIndex = 0;
			 
			 String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			 playSong(songPath);
			 
		 }else if(intent.hasExtra("Play") && intent.getStringExtra("Play").equals("Already_Added")){
			 
			 // always play song when already added song is selected to play
			 getSongsFromDatabase();
			 
			 Naat selectedSong = (Naat) intent.getSerializableExtra("Naat");
			 // When the selected song's id is not in the reloaded queue, getIndexOf yields 0 and
			 // the first queued song plays instead.
			 mCurrentSongIndex = getIndexOf(selectedSong);
			 
			 PLog.showLog(TAG, "Already Added Naat index : "+mCurrentSongIndex);
			 
			 String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			 playSong(songPath);
			 
		 }else if(intent.hasExtra(Utils.EXTRA_NOTIFICATION_KEY) &&  intent.getStringExtra(Utils.EXTRA_NOTIFICATION_KEY).equals(Utils.EXTRA_NOTIFICATION_CONTROL_STOP_SONG)){
			 
			 PLog.showLog(TAG, "Stop");
			 
			 // stopSelf leads to onDestroy, which releases the player and removes the
			 // notification.
			 stopSelf();
			 
		 }else if(intent.hasExtra(Utils.EXTRA_NOTIFICATION_KEY) &&  intent.getStringExtra(Utils.EXTRA_NOTIFICATION_KEY).equals(Utils.EXTRA_NOTIFICATION_CONTROL_REWIND_SONG)){
			 
			 PLog.showLog(TAG, "play previous");
			 
			 playPreviousSong();
			 
		 }else if(intent.hasExtra(Utils.EXTRA_NOTIFICATION_KEY) &&  intent.getStringExtra(Utils.EXTRA_NOTIFICATION_KEY).equals(Utils.EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG)){
			 
			 PLog.showLog(TAG, "play next");
			 
			 playNextSong();
			 
		 }else if(intent.hasExtra(Utils.EXTRA_NOTIFICATION_KEY) &&  intent.getStringExtra(Utils.EXTRA_NOTIFICATION_KEY).equals(Utils.EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG)){
			 
			 PLog.showLog(TAG, "pause");
			 
			 // Pause and play extras both go to the toggle, so the resulting action depends on
			 // player.isPlaying rather than on which extra arrived.
			 playPauseCurrentSong();
			 
		 }else if(intent.hasExtra(Utils.EXTRA_NOTIFICATION_KEY) && intent.getStringExtra(Utils.EXTRA_NOTIFICATION_KEY).equals(Utils.EXTRA_NOTIFICATION_CONTROL_PLAY_SONG)){
			 
			 PLog.showLog(TAG, "resume");
			 
			 playPauseCurrentSong();
		 }
		 
	     // START_NOT_STICKY keeps the system from recreating the service after it is killed;
	     // playback only restarts when a caller sends a new intent.
	     return START_NOT_STICKY;
	    }
	 
	 @Override
	        public void onDestroy() {
	            super.onDestroy();
	            
	            PLog.showLog(TAG, "onDestroy executed");
	          
	            // Pairs with the registration in onCreate; the receiver holds a reference to this
	            // service and must not outlive it.
	            unregisterReceiver(mMediaPlayerBroadcastReceiver);
	            
	            // Passing true removes the notification along with the foreground state.
	            stopForeground(true);
	            player.stop();
	            player.release();
	            
	            IS_RUNNING=false;
	            IS_PLAYING=false;
	            IS_PAUSED=false;
	            musicService=null;
	            mCurrentSongIndex = 0;
	    		mSongsList = null;
	    		// Clearing the static player and list means any later static access, such as
	    		// getPlayingSong, sees the stopped state rather than a released player.
	    		player = null;
	    		
	    		// Tells player screens to reset their layout, since no song remains loaded.
	    		sendBroadcast(new Intent(Utils.BR_ACTION_RESET_PLAYER_LAYOUT));
	        }
	 
		public void initMusicPlayer() {
			
		    // The partial wake lock keeps the CPU running while the player is active, so streaming
		    // continues with the screen off.
		    player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    player.setOnPreparedListener(this);
		    player.setOnCompletionListener(this);
		    player.setOnErrorListener(this);
		    player.setOnBufferingUpdateListener(this);
		    
		}
		


	/**
	 * Registered in onCreate for the service's whole lifetime; the actions are handled by
	 * mMediaPlayerBroadcastReceiver below.
	 */
	private void initBroadCastReciever() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Utils.BR_ACTION_START_PLAYING_SELECTED_SONG);
		filter.addAction(Utils.BR_ACTION_START_PLAYING_ALL_ALBUM_SONG);
		filter.addAction(Utils.BR_ACTION_UPDATE_SONGS_LIST);
		filter.addAction(Utils.BR_ACTION_START_PLAYING_ALREADY_ADDED);
		filter.addAction(Utils.BR_ACTION_DB_DATA_SET_CHANGED);
		filter.addAction("ACTION_STOP");
		registerReceiver(mMediaPlayerBroadcastReceiver, filter);
	}
	
	/**
	 * Linear scan comparing id fields with ==, returning the first match. With ids [5, 9, 12], a
	 * song with id 9 gives 1. An id that is absent, or an empty list, gives 0.
	 */
	private int getIndexOf(Naat selectedSong) {
		int index=0;
		for(int i=0; i<mSongsList.size(); i++){
			if(mSongsList.get(i).id == selectedSong.id){
				index = i;
				return index;
			}
		}
		
		return index;
	}
	
	private BroadcastReceiver mMediaPlayerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Utils.BR_ACTION_START_PLAYING_SELECTED_SONG)){
				
				getSongsFromDatabase();
				// Plays the last row of the reloaded queue, the same choice as the "Last" start
				// extra.
				mCurrentSongIndex = mSongsList.size() - 1;
				String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
				
				playSong(songPath);
				
			}else if(intent.getAction().equals(Utils.BR_ACTION_START_PLAYING_ALL_ALBUM_SONG)){
				
				getSongsFromDatabase();
				// An empty queue leaves the current playback untouched.
				if(mSongsList.size() > 0){
					mCurrentSongIndex = 0;
					String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
					playSong(songPath);
				}
			}else if(intent.getAction().equals(Utils.BR_ACTION_START_PLAYING_ALREADY_ADDED)){
				
				PLog.showLog(TAG, "play already added song");
				
				getSongsFromDatabase();
				 
				Naat selectedSong = (Naat) intent.getSerializableExtra("Naat");
				mCurrentSongIndex = getIndexOf(selectedSong);
				 
				PLog.showLog(TAG, "Already Added Naat index : "+mCurrentSongIndex);
				 
				String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
				playSong(songPath);
			}else if(intent.getAction().equals(Utils.BR_ACTION_UPDATE_SONGS_LIST)){
				
				PLog.showLog(TAG, "Songs List Updated");
				
				getSongsFromDatabase();
			}else if(intent.getAction().equals(Utils.BR_ACTION_DB_DATA_SET_CHANGED)){
				
				PLog.showLog(TAG, "Songs List Updated");
				
				if(IS_PLAYING){
					// Captures the playing song before the reload so its new position can be found
					// by id. Example: the song at index 2 has id 9; a row before it is deleted;
					// after the reload id 9 sits at index 1, so the index becomes 1 and playback
					// keeps pointing at the same song.
					Naat currentPlayingSong = mSongsList.get(mCurrentSongIndex);
					
					getSongsFromDatabase();
					
					mCurrentSongIndex = getIndexOf(currentPlayingSong);
					
				}else{
					// When nothing is playing the index is kept as is, so after the reload it
					// refers to whatever row now holds that position.
					getSongsFromDatabase();
				}
			}
		}
	};

	/**
	 * Every path that plays a song calls this first, so the index is always chosen against freshly
	 * read queue rows.
	 */
	private void getSongsFromDatabase() {
		QueueTableDataManager db = new QueueTableDataManager();
		mSongsList = db.getAllRecord();
	}

	/**
	 * Order matters: the listener is told first, the flags are cleared, and then repeat takes
	 * precedence over shuffle, which takes precedence over sequential order. On the last song with
	 * neither option on, nothing new starts and the flags stay false.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		 PLog.showLog(TAG, "onCompletion executed");
		 
		if(mOnSeekBarUpdateListner !=null ){
			mOnSeekBarUpdateListner.onCompletion(mp);
		}
		
		IS_PLAYING = false;
		IS_PAUSED = false;
		
		// check for repeat is ON or OFF
		if (Prefs.getBoolean(getApplicationContext(),"KEY_IS_REPEAT_ON", false)) {
			// repeat is on play same song again
			
			String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			playSong(songPath);
			
			} else if (Prefs.getBoolean(getApplicationContext(), "KEY_IS_SHUFLE_ON", false)) {
				// shuffle is on - play a random song
				Random rn = new Random();
				int min = 0, max = mSongsList.size();
				
				// With min at 0 this is nextInt(size), giving 0 through size - 1; for a queue of 4
				// the pick is 0..3 and may repeat the song that just ended.
				mCurrentSongIndex = rn.nextInt(max - min) + min;
				
				String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
				playSong(songPath);
				
			} else if(mSongsList.size() > mCurrentSongIndex+1) {
				// no repeat or shuffle ON - play next song
				
				++mCurrentSongIndex;
				
				String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
				playSong(songPath);
				
			}
		
		// Sent in every case, including when the queue has ended and no new song was started.
		Intent updateSongsUIntent = new Intent(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED);
		sendBroadcast(updateSongsUIntent);
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		PLog.showLog(TAG, "onError executed");
		
		PLog.showLog(TAG, "onError : " + String.format("Error(%s%s)", what, extra));
		
		// The error is reported as not handled, so the player calls onCompletion, which moves on
		// as at the end of the song.
		return false;
	}

	/**
	 * Runs once prepareAsync from playSong finishes; only then can start be called.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		PLog.showLog(TAG, "onPrepared executed : ");
		IS_PLAYING = true;
		IS_PAUSED = false;
		
		mp.start();
		// Duration is in milliseconds and is read after start, so songMaxProgress holds the length
		// of the song now playing.
		songMaxProgress = mp.getDuration();
		
		if(mOnSeekBarUpdateListner!=null){
			mOnSeekBarUpdateListner.onPrepared(mp);
		}
		
		// The same RESUMED broadcast is used for a newly started song and for a resumed one.
		Intent updateSongsUIntent = new Intent(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED);
		sendBroadcast(updateSongsUIntent);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		PLog.showLog(TAG, "onBufferingUpdate executed percentage : "+percent);
		// songProgress only advances when the player reports buffering, not on a timer.
		songProgress = mp.getCurrentPosition();
		
		if(mOnSeekBarUpdateListner!=null){
			// The second argument is the buffering percentage, passed into the listener's position
			// parameter.
			mOnSeekBarUpdateListner.onSeekBarUpdate(mp, percent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; callers reach the instance through getInstance instead.
		return null;
	}
	
	
	
	/**
	 * Callers must set mCurrentSongIndex before calling, because the album image and the
	 * notification are taken from that index rather than from the url argument.
	 */
	public void playSong(String url){
		
		// reset returns the player to the idle state, the only state in which setDataSource is
		// accepted, whether or not a song was playing.
		player.reset();
		
	    try {
			player.setDataSource(url);
			player.prepareAsync(); // prepare async to not block main thread
		} catch (IllegalArgumentException e) {
			// Failures are printed and swallowed; onPrepared then never runs, so the play flags
			// keep their previous values.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    // The notification is first shown or refreshed only when this image request completes, so
	    // it appears after the audio has begun preparing.
	    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {

			@Override
			public void callback(String url, Bitmap songImagebitmap,AjaxStatus status) {
				
				mCurrentSongImageBitmap = songImagebitmap;
				
				showStatusBarNotification();
			}
		};
		
		String albumImage="";
		// The image path pads the album id to three digits, so id 7 becomes "007" and id 42
		// becomes "042"; longer ids are padded to nine digits in groups of three, so id 1234 becomes
		// "000/001/234".
		if(String.valueOf(mSongsList.get(mCurrentSongIndex).albumID).length()==2){
			albumImage = URLManager.MEDIA_URL + "system/albums/photos/000/000/"+"0"+mSongsList.get(mCurrentSongIndex).albumID+"/original/"+mSongsList.get(mCurrentSongIndex).albumThumb;
		}
		if(String.valueOf(mSongsList.get(mCurrentSongIndex).albumID).length()==1){
			albumImage = URLManager.MEDIA_URL + "system/albums/photos/000/000/"+"00"+mSongsList.get(mCurrentSongIndex).albumID+"/original/"+mSongsList.get(mCurrentSongIndex).albumThumb;
		}
		if(String.valueOf(mSongsList.get(mCurrentSongIndex).albumID).length()>2){
			String id = ("000000000"+mSongsList.get(mCurrentSongIndex).albumID).substring(String.valueOf(mSongsList.get(mCurrentSongIndex).albumID).length());
			// Example: albumID 56789 gives "00000000056789", and dropping its first 5 characters
			// leaves "000056789", which becomes the path "000/056/789".
			albumImage = URLManager.MEDIA_URL + "system/albums/photos/"+id.substring(0,3)+"/"+id.substring(3,6)+"/"+id.substring(6)+"/original/"+mSongsList.get(mCurrentSongIndex).albumThumb;
		}
		
		aq.ajax(albumImage, Bitmap.class, 0, cb);
	    
	}
	
	 /**
	  * Rebuilds the whole notification from current state each time; the play button shows the
	  * play icon when paused and the pause icon otherwise. Calling startForeground again with the
	  * same id updates the visible notification and keeps the service in the foreground.
	  */
	 @SuppressLint("NewApi")
	  private void showStatusBarNotification() 
	    {
	       remoteViews = new RemoteViews(getPackageName(),R.layout.status_bar_notification_layout);
	      
	       remoteViews.setTextViewText(R.id.songNameTextView, mSongsList.get(mCurrentSongIndex).title);
	       
	       remoteViews.setImageViewBitmap(R.id.songImageView, mCurrentSongImageBitmap);
	      
	       if(IS_PAUSED){
	    	  remoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(getResources(), R.drawable.play));
	       }else{
	    	  remoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(getResources(), R.drawable.pause));
	       }
	    
	       mBuilder = new NotificationCompat.Builder(this)
	       .setSmallIcon(R.drawable.play_icon)
	       .setOngoing(true)
	       .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	      
	       setNotificationControlListners(remoteViews);
	       
	       mBuilder.setContent(remoteViews);
	      
	       Intent resultIntent = new Intent(this, MainActivity.class);
	       resultIntent.putExtra("From", "Service");
	       // The current song travels with the tap intent so MainActivity can open on it.
	       resultIntent.putExtra("song", mSongsList.get(mCurrentSongIndex));
	       
	       TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	      
	       // Adds the back stack for the Intent (but not the Intent itself)
	       stackBuilder.addParentStack(MainActivity.class);
	      
	       // Adds the Intent that starts the Activity to the top of the stack
	       stackBuilder.addNextIntent(resultIntent);
	       // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent, so a tap
	       // always carries the song that was current when the notification was last built.
	       PendingIntent resultPendingIntent =
	       stackBuilder.getPendingIntent(
	       0,
	       PendingIntent.FLAG_UPDATE_CURRENT
	       );
	      
	       mBuilder.setContentIntent(resultPendingIntent);
	       notification = mBuilder.build();
	       
	       startForeground(NOTIFICATION_ID, notification);
	    }

	/**
	 * Each button becomes a start intent to this service carrying an EXTRA_NOTIFICATION_KEY value
	 * that onStartCommand dispatches on.
	 */
	private void setNotificationControlListners(RemoteViews remoteViews) {
		
		Intent stopIntent = new Intent(this, MusicService.class);
		stopIntent.putExtra(Utils.EXTRA_NOTIFICATION_KEY, Utils.EXTRA_NOTIFICATION_CONTROL_STOP_SONG);
		PendingIntent pendingStopIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_STOP, stopIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.closeImageView, pendingStopIntent);
		
		Intent nextIntent = new Intent(this, MusicService.class);
		nextIntent.putExtra(Utils.EXTRA_NOTIFICATION_KEY, Utils.EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG);
		PendingIntent pendingPlayNextIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_NEXT, nextIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.nextSongImageView, pendingPlayNextIntent);
		
		Intent playIntent = new Intent(this, MusicService.class);
		playIntent.putExtra(Utils.EXTRA_NOTIFICATION_KEY, Utils.EXTRA_NOTIFICATION_CONTROL_PLAY_SONG);
		// The play button always sends the PLAY value; onStartCommand treats it as a toggle, so
		// the same button both pauses and resumes.
		PendingIntent pendingPlayIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PLAY_PAUSE, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingPlayIntent);
		
		Intent rewindIntent = new Intent(this, MusicService.class);
		rewindIntent.putExtra(Utils.EXTRA_NOTIFICATION_KEY, Utils.EXTRA_NOTIFICATION_CONTROL_REWIND_SONG);
		PendingIntent pendingPlayPreviousIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PREVIOUS, rewindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.previousSongImageView, pendingPlayPreviousIntent);
		
	}
    
    /**
     * Static so it can be read without the instance; returns null for an empty queue.
     */
    public static Naat getPlayingSong(){
    	
    	Naat song=null;
    	
    	if(mSongsList.size() > 0){
        
    		song = mSongsList.get(mCurrentSongIndex);
    		
    	}
    	
    	return song;
    	
    }
    
    /**
     * Chooses between pausing and resuming from the player's real state, not from the flags, then
     * rebuilds the notification so its icon matches.
     */
    public void playPauseCurrentSong(){
    	 if(player.isPlaying()){
			 
			 player.pause();
			 IS_PLAYING = false;
			 IS_PAUSED = true;
			
			 Intent updateSongsUIntent = new Intent(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED);
			 sendBroadcast(updateSongsUIntent);
			 
			 
		 }else{
			 
			 player.start();
			 IS_PLAYING = true;
			 IS_PAUSED = false;
			 
			 Intent updateSongsUIntent = new Intent(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED);
			 sendBroadcast(updateSongsUIntent);
		 }
    	 
    	 showStatusBarNotification();
    }
    
    /**
     * Does nothing when the player is not playing, so no broadcast is sent and the notification is
     * not rebuilt.
     */
    public void pauseCurrentSong(){
   	 if(player.isPlaying()){
			 
			 player.pause();
			 IS_PLAYING = false;
			 IS_PAUSED = true;
			
			 Intent updateSongsUIntent = new Intent(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED);
			 sendBroadcast(updateSongsUIntent);
			 
			 showStatusBarNotification();
			 
		 }
    }
    
    /**
     * Starts the player without checking its state, unlike pauseCurrentSong.
     */
    public void resumeCurrentSong(){
    	
    	player.start();
		 
		IS_PLAYING = true;
		IS_PAUSED = false;
		
		Intent updateSongsUIntent = new Intent(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED);
		sendBroadcast(updateSongsUIntent);
		
		showStatusBarNotification();
    }
    
    
    /**
     * Unlike onCompletion, this wraps around: with 3 songs at index 2, the next index is 0. Repeat
     * is not consulted here, only shuffle.
     */
    public void playNextSong(){
    	
    	if (Prefs.getBoolean(getApplicationContext(), "KEY_IS_SHUFLE_ON", false)) {
			// shuffle is on - play a random song
			Random rn = new Random();
			int min = 0, max = mSongsList.size();
			
			mCurrentSongIndex = rn.nextInt(max - min) + min;
			
			String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			playSong(songPath);
			
		}else if(mSongsList.size() > mCurrentSongIndex+1){
			
			++mCurrentSongIndex;
			
			String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			playSong(songPath);
			
		}else{
			
			mCurrentSongIndex = 0;
			
			String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			playSong(songPath);
			
		}
    	
    	Intent updateSongsUIntent = new Intent(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED);
		sendBroadcast(updateSongsUIntent);
		
    }
    
    /**
     * At the first song the index stays 0 and that song restarts from the beginning.
     */
    public void playPreviousSong(){
    	
    	if (Prefs.getBoolean(getApplicationContext(), "KEY_IS_SHUFLE_ON", false)) {
			// shuffle is on - play a random song
			Random rn = new Random();
			int min = 0, max = mSongsList.size();
			
			mCurrentSongIndex = rn.nextInt(max - min) + min;
			
			String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			playSong(songPath);
			
		} else if (mSongsList.size() > 0 && mCurrentSongIndex > 0) {
			   --mCurrentSongIndex;
			   String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
			   playSong(songPath);
			   
			} else {
			    mCurrentSongIndex = 0;
			    String songPath = URLManager.SONGS_BASE_URL+mSongsList.get(mCurrentSongIndex).url;
				playSong(songPath);
				
			}
    	
    	Intent updateSongsUIntent = new Intent(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED);
		sendBroadcast(updateSongsUIntent);
		
    }
    
    /**
     * Implemented by a screen that shows progress; the service calls it from its own player
     * callbacks while it is set.
     */
    public interface onSeekBarUpdate{
    	
    	public void onPrepared(MediaPlayer mp);
    	public void onSeekBarUpdate(MediaPlayer mp,int position);
    	public void onCompletion(MediaPlayer mp);
    	
    }

    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    public void setOnSeekBarUpdateListner(onSeekBarUpdate listner){
    	
    	mOnSeekBarUpdateListner = listner;
    	
    }
    
    public void removeOnSeekBarUpdateListner(){
    	
    	mOnSeekBarUpdateListner = null;
    	
    }
    
	/**
	 * Public entry for code that holds the instance from getInstance and wants playback to end.
	 */
	public void killTheService() {
		
		// Stops the service; the system then runs its cleanup in onDestroy, once.
		stopSelf();
		
	}
	

}
