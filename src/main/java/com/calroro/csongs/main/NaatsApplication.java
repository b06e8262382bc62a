/*
 * Sets up process-wide state when the app starts. It creates the music cache folder under internal
 * storage, configures a Google Analytics tracker, and prepares the database through
 * DatabaseHandler. It also sets AQuery's network and bitmap cache limits. Static fields expose the
 * context, the tracker, the cache path and the favourites lists to the rest of the app.
 */
package com.calroro.csongs.main;

import android.app.Application;
import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.calroro.csongs.db.DatabaseHandler;
import com.calroro.csongs.entity.Favourites;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NaatsApplication extends Application
{
	private static Context context;
	public	static GoogleAnalytics analytics;
    public	static	Tracker	tracker;
	/**
	 * Static favourites lists shared across screens; nothing here fills them.
	 */
	public static	ArrayList<Favourites>	mFavouriteSongsList	=	new ArrayList<Favourites>( );
	public static	ArrayList<String>	mFavouriteSongsIDs	=	new ArrayList<String>( );
	public static	String	SONGS_CACHE_DIR_PATH;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Ends with a separator so callers can append a file name, e.g. "<filesDir>/Cache/Music/".
		SONGS_CACHE_DIR_PATH	=	getFilesDir( )	+	File.separator	+ "Cache" + File.separator + "Music" + File.separator;

		File	dir	=	new File( SONGS_CACHE_DIR_PATH );
		dir.mkdirs( );

		//////////////// google analytics /////////////
		analytics = GoogleAnalytics.getInstance(this);
		// Queued hits are sent every 1800 seconds, i.e. every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);

		tracker	=	analytics.newTracker( "YOUR_GA_TRACKING_ID" );
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		// Stored before DatabaseHandler.setContext uses it; getAppContext returns null until this
		// line runs.
		context = getApplicationContext();

		// the play queue's database, copied from assets on first launch
		DatabaseHandler.setContext(context);
		try {
			// A failure is only printed and startup carries on.
			DatabaseHandler.getInstance().createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		AQUtility.setCacheDir(null);
		// Up to 8 concurrent AQuery requests; bitmaps larger than 400 * 400 = 160000 pixels skip
		// the memory cache.
		AjaxCallback.setNetworkLimit(8);
		BitmapAjaxCallback.setIconCacheLimit(200);
		BitmapAjaxCallback.setCacheLimit(80);
		BitmapAjaxCallback.setPixelLimit(400 * 400);
		BitmapAjaxCallback.setMaxPixelLimit(2000000);
	}

	public static Context getAppContext()
	{
		return context;
	}

	@Override
	public void onLowMemory()
	{
		// Drops AQuery's in-memory bitmap cache to free memory.
		BitmapAjaxCallback.clearCache();
	}

	

}
