// Stand-in for the Facebook sign-in handle that AQuery 0.25.9 lacks: no Facebook, a local identity.
package com.androidquery.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.UUID;

public class FacebookHandle extends AccountHandle {

	private Activity act;
	private String token;

	public FacebookHandle(Activity act, String appId, String permissions) {
		this.act = act;
	}

	// The token is this installation's id, kept in the app's preferences.
	public void sso(int requestCode) {
		SharedPreferences prefs = act.getSharedPreferences("FacebookHandle", 0);
		token = prefs.getString("installation_id", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("installation_id", token).commit();
		}
	}

	public String getToken() {
		return token;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean authenticated() {
		return token != null;
	}

	@Override
	protected void auth() {
		sso(0);
		success(act);
	}

	@Override
	public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
		return false;
	}

	@Override
	public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
		return false;
	}

	// graph.facebook.com/... goes to the server replacement's /facebook/... with the token.
	@Override
	public String getNetworkUrl(String url) {
		String server = System.getProperty("naats.server");
		String graph = "https://graph.facebook.com/";
		if (server == null || !url.startsWith(graph)) {
			return url;
		}
		return "http://" + server + "/facebook/" + url.substring(graph.length()) + (url.contains("?") ? "&" : "?") + "access_token=" + token;
	}
}
