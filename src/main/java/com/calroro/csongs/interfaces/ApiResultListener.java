/*
 * Callbacks for a request's outcome: a message, a timeout, or a raw response.
 */
package com.calroro.csongs.interfaces;

public interface ApiResultListener {
	void onApiResult(String msg);
	void onTimeOut();
	void onBackgroundProcess(String response);
}
