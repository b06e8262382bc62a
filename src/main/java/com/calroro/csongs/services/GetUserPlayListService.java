/*
 * Posts a name/value list as a form to GET_USER_PLAYLIST_URL; the reply goes to the completion
 * listener.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetUserPlayListService extends ServerRequestService{

	public GetUserPlayListService(ArrayList<NameValuePair> params){
		super(URLManager.GET_USER_PLAYLIST_URL, params);
	}
}
