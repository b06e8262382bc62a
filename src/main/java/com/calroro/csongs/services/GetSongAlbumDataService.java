/*
 * Fetches song album data by GET, appending the string to GET_SONG_ALBUM_DATA.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

public class GetSongAlbumDataService extends ServerRequestService{

	public GetSongAlbumDataService(String params){
		super(URLManager.GET_SONG_ALBUM_DATA, params);
	}
}
