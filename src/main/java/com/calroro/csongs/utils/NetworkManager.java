/*
 * Wraps blocking Apache HTTP calls, so they must run off the main thread. The three public request
 * methods differ only in the entity they pass to getResponse. getResponse picks GET or POST and
 * turns failures into a fixed key. isNetworkAvailable checks connectivity on its own.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkManager {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Returns false when there is no active network, and also when one is present but not
		// connected.
		return info != null && info.isConnected();
	}

	public static String getHTTPPostRequestResponse(String url, List<NameValuePair> params) {
		return getResponse(url, new UrlEncodedFormEntity(params, Consts.UTF_8));
	}

	public static String getHTTPPostRequestResponse(String url, JSONObject json) {
		return getResponse(url, new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
	}

	public static String getHTTPGetRequestResponse(String url) {
		return getResponse(url, null);
	}

	/**
	 * POSTs the entity, or GETs when it is null; the body whatever the status, else NO_RESPONSE.
	 */
	private static String getResponse(String url, HttpEntity entity) {
		String result = "";
		try {
			HttpUriRequest request = new HttpGet(url);
			if (entity != null) {
				HttpPost post = new HttpPost(url);
				post.setEntity(entity);
				request = post;
			}
			// The connect wait and the read wait are each capped at 30000 ms, so a stalled server
			// fails after about 30 seconds per phase.
			HttpConnectionParams.setConnectionTimeout(request.getParams(), 30000);
			HttpConnectionParams.setSoTimeout(request.getParams(), 30000);
			result = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), "UTF-8");
		} catch (Exception e) {
			// Any exception leaves result as "", which the return below maps to the no-response
			// key.
			e.printStackTrace();
		}
		// An empty body from a live server also becomes KEY_SERVER_NO_RESPONSE, so callers cannot
		// tell it apart from a failed request.
		return result == null || result.equals("") ? Utils.KEY_SERVER_NO_RESPONSE : result;
	}

}
