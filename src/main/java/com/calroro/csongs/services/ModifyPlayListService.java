/*
 * Posts the JSON object as an application/json body to MODIFY_PLAYLIST_URL for the listener.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import org.json.JSONObject;

public class ModifyPlayListService extends ServerRequestService{

	public ModifyPlayListService(JSONObject params){
		super(URLManager.MODIFY_PLAYLIST_URL, params);
	}
}
