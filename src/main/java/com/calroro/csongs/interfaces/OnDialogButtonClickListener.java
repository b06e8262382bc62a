/*
 * Callbacks for a dialog's positive and negative buttons, each given an integer id.
 */
package com.calroro.csongs.interfaces;

public interface OnDialogButtonClickListener 
{
	void onDialogPositiveButtonClick(int id);
	void onDialogNegativeButtonClick(int id);
}
