/*
 * Posts the given parameters to the favourites URL off the UI thread. It then parses the JSON
 * reply, on the UI thread, into a list of Favourites that replaces the app-wide
 * NaatsApplication.mFavouriteSongsList and rebuilds mFavouriteSongsIDs from each entry's songID. A
 * null result, the no-response marker, a null parse or a Gson failure returns before anything is
 * assigned, leaving both shared lists unchanged.
 */
package com.calroro.csongs.services;

import android.os.AsyncTask;

import com.calroro.csongs.entity.Favourites;
import com.calroro.csongs.main.NaatsApplication;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Utils;
import com.calroro.csongs.utils.URLManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetFavourtiesAndPutInMyApplication extends AsyncTask<String, Void, String>{

	private ArrayList<NameValuePair> mParams;
	
	public GetFavourtiesAndPutInMyApplication(ArrayList<NameValuePair> params){
		mParams = params;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... param) {
		
		PLog.showLog("mParams GetFavouriteSongService : "+mParams.toString());
		String result = null;
		try {
			String url = URLManager.GET_FAVOURITE_URL;
			// Any exception is only printed and leaves result null, which onPostExecute treats as
			// no data.
			result = NetworkManager.getHTTPPostRequestResponse( url, mParams );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PLog.showLog("Result GetFavouriteSongService : "+result);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
				
		try {
		
			if(result == null || result.equals(Utils.KEY_SERVER_NO_RESPONSE)) 
				return;
			Gson gson = new Gson();
			ArrayList<Favourites> favourites = gson.fromJson(result, new TypeToken<ArrayList<Favourites>>(){}.getType());
			if(favourites == null)
				return;
			// This is assigned only after the parse succeeds, so a malformed reply never empties
			// the existing list.
			NaatsApplication.mFavouriteSongsList = favourites;
			
			// the user's favourites replace any kept from an earlier start or user
			if(NaatsApplication.mFavouriteSongsIDs !=null)
				NaatsApplication.mFavouriteSongsIDs.clear();
			for (int i = 0; i < NaatsApplication.mFavouriteSongsList.size(); i++) {
				// If the ID list is null it stays null and the favourites list is replaced without
				// IDs, because nothing here creates that list.
				if(NaatsApplication.mFavouriteSongsIDs !=null)
					NaatsApplication.mFavouriteSongsIDs.add( NaatsApplication.mFavouriteSongsList.get(i).songID );
			}
			return;
			
		} catch (IllegalStateException | JsonParseException e) {
			e.printStackTrace();
		}
	}
	
	
}
