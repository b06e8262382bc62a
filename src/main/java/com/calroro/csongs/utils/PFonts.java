package com.calroro.csongs.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Manages font related stuf. This class helps to get different fonts, with unique ID .So that caller can get
 * correct font object.
 */
public class PFonts {
	
	public static final int FONT_LATO_LIGHT = 1;
	public static final int FONT_LATO_REGULAR = 2;
	public static final int FONT_LATO_BOLD = 3;
	
	
	private static PFonts mSFont = null;
	
	Typeface mLatoLight = null;
	Typeface mLatoRegular = null;
	Typeface mLatoBold = null;
	
	
	/**
	 * Gets the single instance of PFonts.
	 * 
	 * @param context
	 *            The context
	 * @return single instance of PFonts
	 */
	public static PFonts getInstance(Context context) {

		// Lazy creation is unsynchronised, so first use is expected on the main thread; the first
		// context passed is the one used for loading.
		if (mSFont == null) {
			mSFont = new PFonts();
			mSFont.init(context);
		}

		return mSFont;
	}

	/**
	 * Initializes class basic settings
	 * 
	 * @param context
	 *            The context
	 */
	private void init(Context context)
	{
		// A missing asset throws here and leaves the instance half set up but already stored.
		mLatoLight  = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Lig.ttf");
		mLatoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bol.ttf");
		mLatoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Reg.ttf");		
	}
	
	/**
	 * Gets Typeface font optioan by font ID.
	 * 
	 * @param fontID
	 *            - font ID
	 * @return the {@link Typeface} font object, or null for an unknown ID
	 */
	public Typeface getFont(int fontID) {
		// Any id other than 1, 2 or 3 yields null, which setTypeface treats as the default font.
		Typeface font = null;
		switch (fontID)
		{
			case FONT_LATO_LIGHT:
				font = mLatoLight;
				break;
			case FONT_LATO_REGULAR:
				font = mLatoRegular;
				break;
			case FONT_LATO_BOLD:
				font = mLatoBold;
				break;
			default:
				break;
		}
		return font;
	}
}
