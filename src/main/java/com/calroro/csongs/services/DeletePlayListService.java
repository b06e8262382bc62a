/*
 * Sends a name/value list as a UTF-8 form POST to DELETE_PLAYLIST_URL through
 * ServerRequestService.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class DeletePlayListService extends ServerRequestService{

	public DeletePlayListService(ArrayList<NameValuePair> params){
		super(URLManager.DELETE_PLAYLIST_URL, params);
	}
}
