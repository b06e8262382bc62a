/*
 * A Button with the same font rule as the custom EditText and TextView: an assets font chosen from
 * android:textStyle at inflation, bold only for a parsed value of 1, regular otherwise, and
 * nothing applied in edit mode.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class CustomeButton extends Button {
	private String blackFont = Utils.font;
	private String blackBoldFont = Utils.font_b;

	public CustomeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			String tf = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android", "textStyle");
			if (tf == null) {
				setCustomFont(context, blackFont);
			} else {
				// For example "0x1" parses to 1 and takes the bold asset, while "0x2" (italic)
				// parses to 2 and takes the regular one.
				int textStyle = Integer.parseInt(tf.replaceAll("0x", ""));
				if (textStyle == 1) {
					setCustomFont(context, blackBoldFont);
				} else {
					setCustomFont(context, blackFont);
				}

			}
		}
	}

	public CustomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			String tf = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android", "textStyle");
			if (tf == null) {
				setCustomFont(context, blackFont);
			} else {
				int textStyle = Integer.parseInt(tf.replaceAll("0x", ""));
				if (textStyle == 1) {

					setCustomFont(context, blackBoldFont);
				} else {
					setCustomFont(context, blackFont);
				}

			}

		}
	}

	/**
	 * Failure is logged and reported as false, and the button keeps its previous typeface.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), asset);
		} catch (Exception e) {
			Log.e("", "Error to get typeface: " + e.getMessage());
			return false;
		}

		setTypeface(tf);
		return true;
	}
}
