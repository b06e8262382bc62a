/*
 * Sends a name/value list as a UTF-8 form POST to CREATE_PLAYLIST_URL through
 * ServerRequestService.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CreatePlayListService extends ServerRequestService{

	public CreatePlayListService(ArrayList<NameValuePair> params){
		super(URLManager.CREATE_PLAYLIST_URL, params);
	}
}
