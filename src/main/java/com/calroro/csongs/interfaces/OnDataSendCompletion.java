/*
 * Callbacks around a send to the server: one at the start, one on completion with the response.
 */
package com.calroro.csongs.interfaces;

public interface OnDataSendCompletion
{
	void onCompleteSendingDataToServer(String response);
	void onStartSendingDataToServer();
}
