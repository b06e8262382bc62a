/*
 * Posts the JSON object as an application/json body to LOGIN_URL.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import org.json.JSONObject;

public class LoginService extends ServerRequestService{

	public LoginService(JSONObject params){
		super(URLManager.LOGIN_URL, params);
	}
}
