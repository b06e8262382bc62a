/*
 * Posts a name/value list as a UTF-8 form to LOGIN_WITH_FACEBOOK_URL; the reply goes to the
 * completion listener.
 */
package com.calroro.csongs.services;

import com.calroro.csongs.utils.URLManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class LoginWithFacebookService extends ServerRequestService{

	public LoginWithFacebookService(ArrayList<NameValuePair> params){
		super(URLManager.LOGIN_WITH_FACEBOOK_URL, params);
	}
}
