/*
 * Static helpers that build the app's wait dialog, alerts and short toasts.
 */
package com.calroro.csongs.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class AppDialog {

	/**
	 * Returns a dialog that is not yet shown and that Back cannot cancel, so the caller must show
	 * and dismiss it.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * With a null button listener, the button only closes the alert.
	 */
	public static void showAlert(Context context, String message, String buttonText) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(buttonText, null).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
