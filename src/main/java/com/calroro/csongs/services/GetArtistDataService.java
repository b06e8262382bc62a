/*
 * Fetches artist data by GET, appending the string to GET_ARTIST_DATA.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

public class GetArtistDataService extends ServerRequestService{

	public GetArtistDataService(String params){
		super(URLManager.GET_ARTIST_DATA, params);
	}
}
