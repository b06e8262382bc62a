/*
 * Posts a name/value list as a form to GET_FAVOURITE_URL; the reply goes to the completion
 * listener.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetFavouriteSongService extends ServerRequestService{

	public GetFavouriteSongService(ArrayList<NameValuePair> params){
		super(URLManager.GET_FAVOURITE_URL, params);
	}
}
