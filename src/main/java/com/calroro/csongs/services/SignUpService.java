/*
 * Posts the JSON object as an application/json body to SIGNUP_URL, returning the reply.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import org.json.JSONObject;

public class SignUpService extends ServerRequestService{

	public SignUpService(JSONObject params){
		super(URLManager.SIGNUP_URL, params);
	}
}
