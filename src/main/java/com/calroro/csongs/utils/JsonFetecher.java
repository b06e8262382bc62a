/*
 * An AsyncTask that fetches a response through Utils.readJson off the main thread, shows a
 * progress dialog meanwhile, and routes the outcome to an ApiResultListener. The listener must be
 * set with setOnApiLIstner before execute, because it is called without a null check. It is called
 * on the worker thread (onBackgroundProcess with each non-null response) and again on the main
 * thread in onPostExecute.
 */
package com.calroro.csongs.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.calroro.csongs.interfaces.ApiResultListener;
import com.dranonor.famous.qadri.naats.R;

import org.json.JSONObject;

public class JsonFetecher extends AsyncTask<String, Void, String> {

	Context mContext;
	private Dialog dialog;
	private ApiResultListener apiResult;
	boolean isShown = true;
	private Bundle parameters = null;
	private String method = "get";

	public JsonFetecher(Context context, String method, Bundle parameters) {
		mContext = context;
		this.method = method;
		if (mContext == null) {
			dialog = null;
		} else {
			// The dialog is only built when there is a context; with a null context, no dialog or
			// toasts are shown.
			dialog = AppDialog.getProgressDialog(mContext);
		}

		this.parameters = parameters;
	}

	public JsonFetecher(Context context, String method, Bundle parameters, String dialogMsg) {
		mContext = context;
		this.method = method;
		if (mContext == null) {
			dialog = null;
		} else {
			dialog = AppDialog.getProgressDialog(mContext);
		}
		this.parameters = parameters;
	}

	public JsonFetecher(Context context, String method, Bundle parameters, boolean isShown) {
		this.isShown = isShown;
		mContext = context;
		this.method = method;
		if (mContext == null) {
			dialog = null;
		} else {
			dialog = AppDialog.getProgressDialog(mContext);
		}

		this.parameters = parameters;
	}

	public void setOnApiLIstner(ApiResultListener onApiCompleted) {
		apiResult = onApiCompleted;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dialog != null && !dialog.isShowing())
			dialog.show();

	}

	@Override
	protected String doInBackground(String... params) {
		String resp = null;
		// execute(url, extra) passes the second string through to readJson; with one string, "" is
		// passed instead.
		if (params.length == 2) {
			resp = Utils.readJson(params[0], params[1], parameters, method);
		}

		else {
			resp = Utils.readJson(params[0], "", parameters, method);
		}
		if (resp != null) {
			apiResult.onBackgroundProcess(resp);
		}
		return resp;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			// Wrapped in try so a null dialog or a failed dismiss doesn't stop the callbacks
			// below.
			if (dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
		}
		if (result == null) {
			if (mContext != null)
				Toast.makeText(mContext, mContext.getString(R.string.internet_alert), Toast.LENGTH_LONG).show();
			apiResult.onTimeOut();
		} else {
			try {
				JSONObject json = new JSONObject(result);
				// A present success key ends here without onApiResult: {"success":0} shows the
				// "invalid info" toast and {"success":1} does nothing. A body without the key,
				// such as {"data":[]}, goes to onApiResult.
				if (!json.isNull("success")) {
					int success = json.getInt("success");
					if (success == 0 && mContext != null) {
						Toast.makeText(mContext, "invalid info", Toast.LENGTH_LONG).show();
					}
				} else {
					apiResult.onApiResult(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Text that isn't a JSON object, such as a JSON array, is still delivered raw.
				apiResult.onApiResult(result);
			}
		}
		super.onPostExecute(result);
	}

}
