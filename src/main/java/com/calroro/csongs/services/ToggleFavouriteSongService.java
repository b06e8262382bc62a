/*
 * Posts a name/value list as a UTF-8 form to TOGGLE_FAVOURITE_URL; the reply goes to the
 * completion listener.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class ToggleFavouriteSongService extends ServerRequestService{

	public ToggleFavouriteSongService(ArrayList<NameValuePair> params){
		super(URLManager.TOGGLE_FAVOURITE_URL, params);
	}
}
