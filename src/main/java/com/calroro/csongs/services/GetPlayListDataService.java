/*
 * Posts a name/value list as a form to GET_PLAYLIST_DATA_URL; the reply goes to the completion
 * listener.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetPlayListDataService extends ServerRequestService{

	public GetPlayListDataService(ArrayList<NameValuePair> params){
		super(URLManager.GET_PLAYLIST_DATA_URL, params);
	}
}
