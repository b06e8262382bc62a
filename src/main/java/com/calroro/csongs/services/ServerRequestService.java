/*
 * Base for one-shot server calls. A subclass fixes the URL and parameter object, and the caller
 * sets a completion listener and runs execute. The request then runs off the main thread, between
 * the listener's start and complete callbacks.
 */
package com.calroro.csongs.services;

import android.os.AsyncTask;

import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PLog;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends its params to its URL: a JSONObject or a name/value list is POSTed, a String is appended to the URL and fetched with GET.
 */
public abstract class ServerRequestService extends AsyncTask<String, Void, String>{

	private String mUrl;
	private Object mParams;
	private OnDataSendCompletion mDataSendCompletion;
	
	public ServerRequestService(String url, Object params){
		mUrl = url;
		mParams = params;
	}
	
	/**
	 * Must be called before execute, because onPreExecute and onPostExecute call the listener
	 * without a null check.
	 */
	public void setDataSendCompletion(OnDataSendCompletion dataSendCompletion){
		mDataSendCompletion = dataSendCompletion;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDataSendCompletion.onStartSendingDataToServer();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(String... param) {
		// Anything that is neither a JSONObject nor a String is cast to a name/value list. The
		// arguments passed to execute are ignored.
		String result;
		if(mParams instanceof JSONObject)
			result = NetworkManager.getHTTPPostRequestResponse( mUrl, (JSONObject) mParams );
		else if(mParams instanceof String)
			result = NetworkManager.getHTTPGetRequestResponse( mUrl + mParams );
		else
			result = NetworkManager.getHTTPPostRequestResponse( mUrl, (List<NameValuePair>) mParams );
		
		PLog.showLog("Result " + getClass().getSimpleName() + " : " + result);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Receives the body or Utils.KEY_SERVER_NO_RESPONSE, never an empty string, because
		// NetworkManager substitutes that key.
		mDataSendCompletion.onCompleteSendingDataToServer(result);
	}
	
}
