/*
 * Static helpers for the app, grouped around four flows. HTTP: readJson builds a request through
 * getMethod, which takes parameters from getNameValueList (query string) or getNameValueEntity
 * (form body). Gson: parseJson and the parseFromJson variants share the one static gson instance.
 * Images: a background download goes through getRoundedBitmap and getSquareImage, then a Handler
 * hands the result back to the caller's thread. Queue: the queue helpers write
 * QueueTableDataManager on worker threads, animate through PlayAddQueueAnim, then send the
 * BR_ACTION_* broadcasts declared at the top. Most UI helpers cast their Context to Activity, so
 * they need an Activity.
 */
package com.calroro.csongs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dranonor.famous.qadri.naats.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every field and method is static, so the dialog and gson fields below
 * are shared process-wide.
 */
public class Utils {

	static final String NAME = "user.fb.name";
	static final String PICTURE = "user.fb.picture";
	static final String LOCATION = "location";
	public static final String FBID = "user.fb.id";
	public static final String APP_PREFERENCE = "Naats";
	public static final String DATA_UPDATED = "com.dranonor.main.data";
	public static final String HOME_INDEX = "home.index";
	public static final String COUNTRY_CODE = "country_code";
	public static final String COUNTRY_SELECTED = "country_selected";
	public static final String KEY_SERVER_NO_RESPONSE = "NO_RESPONSE";
	public static final String NOTIFICATION_CODE = "notification_code";

	/**
	 * Broadcast actions. Of these, the queue helpers below send only
	 * BR_ACTION_DB_DATA_SET_CHANGED, BR_ACTION_PLAY_ALL_ALBUM and BR_ACTION_UPDATE_SONGS_LIST.
	 */
	public static final String BR_ACTION_DB_DATA_SET_CHANGED = "BR_ACTION_DB_DATA_SET_CHANGED_NAAT";
	public static final String BR_ACTION_PLAY_ALL_ALBUM = "BR_ACTION_PLAY_ALL_ALBUM_NAAT";
	public static final String BR_ACTION_PLAY_SONG = "PLAY_NAAT";
	public static final String BR_ACTION_RESET_PLAYER_LAYOUT = "BR_ACTION_RESET_MINI_PLAYER_LAYOUT_NAAT";
	public static final String BR_ACTION_SHOW_MINI_PLAYER = "BR_ACTION_SHOW_MINI_PLAYER_NAAT";
	public static final String BR_ACTION_START_PLAYING_ALL_ALBUM_SONG = "BR_ACTION_START_PLAYING_ALL_ALBUM_NAAT";
	public static final String BR_ACTION_START_PLAYING_ALREADY_ADDED = "BR_ACTION_START_PLAYING_ALREADY_ADDED_NAAT";
	public static final String BR_ACTION_START_PLAYING_SELECTED_SONG = "BR_ACTION_START_PLAYING_SELECTED_NAAT";
	public static final String BR_ACTION_UPDATE_SONGS_LIST = "BR_ACTION_UPDATE_NAAT_LIST";
	public static final String BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED = "BR_ACTION_UPDATE_SONG_PLAYERS_NAAT_CHANGED";
	public static final String BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED = "BR_ACTION_UPDATE_SONG_PLAYERS_NAAT_RESUMED";
	public static final String BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED = "BR_ACTION_UPDATE_SONG_PLAYERS_NAAT_STOPPED";

	public static final String EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG = "EXTRA_NOTIFICATION_CONTROL_FORWARD_NAATS";
	public static final String EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG = "EXTRA_NOTIFICATION_CONTROL_PAUSE_NAATS";
	public static final String EXTRA_NOTIFICATION_CONTROL_PLAY_SONG = "EXTRA_NOTIFICATION_CONTROL_PLAY_NAATS";
	public static final String EXTRA_NOTIFICATION_CONTROL_REWIND_SONG = "EXTRA_NOTIFICATION_CONTROL_REWIND_NAATS";
	public static final String EXTRA_NOTIFICATION_CONTROL_STOP_SONG = "EXTRA_NOTIFICATION_CONTROL_STOP_NAATS";
	public static final String EXTRA_NOTIFICATION_KEY = "EXTRA_NOTIFICATION_KEY_NAATS";

	public static final String IS_ICON_CREATED = "is_icon_created";
	public static String font = "cambria.ttf";
	public static String font_b = "cambria.ttf";
	public static int INTERNET_REFRESH_TIME = 60000;
	public static final boolean IS_LIVE = true;
	public static final int ACTIVITY_SSO = 1002;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String PERMISSIONS = "user_location";
	/**
	 * The one progress dialog shared by showDialog and hideDialog; hideDialog can only reach
	 * whichever dialog was stored here last.
	 */
	private static ProgressDialog dialog;
	public static final String DB_VERSION = "db_version";
	public static String BLOCKED_SMS = "BlockedSMS_naats";
	public static String SMS_TOONS = "SMSToon_naats";
	public static final String[] PACKAGES = new String[] { "SMS", "CALLS",
			"INTERNET" };
	public static String[] IMG_IDS = new String[] { "more_icon", "info_icon",
			"fb_login_icon" };

	protected static final Object BR_FACEBOOK_REGISTER = "facebook.auth";
	protected static final Object MSG_REVEIVED = "msg.received";
	public static final String GOOGLE_ANALYTICS_TRACKER_ID = "UA-XXXXXXXX-X";

	/**
	 * Sends an event to Google Analytics
	 */
	public static void SendEvent(Context context, String catgory,
			String action, String lable, Long value) {
		// The tracker is fetched from the context on each call, and the four values go unchanged
		// into a single event hit.
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent(catgory, action, lable, value)
				.build());
	}

	/**
	 * Shared Gson instance with default settings; every parse helper below goes through it via
	 * parseJson.
	 */
	static Gson gson = new GsonBuilder().create();

	public static void hideDialog() {
		// Calls hide() rather than dismiss(), so the dialog object stays stored in the field. A
		// null field makes this a no-op.
		if (dialog != null) {
			dialog.hide();
		}
	}

	public static void showDialog(Context context, String msg, boolean isCancleable) {

		// The first call builds and configures the dialog by hand. Later calls replace the stored
		// reference with a new dialog from ProgressDialog.show, which is created and shown in one
		// step.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setMessage(msg);
			dialog.setCancelable(isCancleable);
			dialog.show();
		} else {
			// The empty title passed here gives a dialog that shows only the message.
			dialog = ProgressDialog.show(context, "", msg, false, isCancleable);
		}
	}

	public static void showDialog(Context context, String msg) {

		// Same as the overload above, except the dialog is never cancelable.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setMessage(msg);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			dialog = ProgressDialog.show(context, "", msg, false);
		}
	}

	/**
	 * Opens the profile in the Facebook app if it is installed, otherwise in the browser
	 */
	public static Intent getOpenFacebookIntent(Context context, String id) {
		Intent intent;
		try {
			// getPackageInfo throws when the package is absent, so the catch below is what selects
			// the web URL.
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + id));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
		}
		return intent;
	}

	public static Drawable getImage(Context context, String name) {

		Drawable d = null;
		try {
			// getIdentifier returns 0 for an unknown drawable name, and getDrawable(0) then
			// throws. The catch turns that into a null result, so callers must check for null.
			d = context.getResources().getDrawable(
					context.getResources().getIdentifier(name, "drawable",
							context.getPackageName()));
		} catch (Exception e) {

		}
		return d;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Counts a network only when it is both available and connected. Connecting is not enough
		// here, unlike isOnlineMobile.
		if ((wifi != null && wifi.isAvailable() && wifi.isConnected())
				|| (mobile != null && mobile.isAvailable() && mobile
						.isConnected()))
			return true;
		else
			return false;
	}
	
	public static boolean isOnlineMobile(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only the mobile network is checked, and a connection still being set up already counts
		// as online.
		if ( (mobile != null && mobile .isConnectedOrConnecting() ))
			return true;
		else
			return false;
	}
	

	/**
	 * The cast is unchecked: T is inferred at the call site. If T does not match clazz, the
	 * failure shows up as a ClassCastException where the result is assigned.
	 */
	public static <T> T parseJson(String json , Class<?> clazz) {
		return (T) gson.fromJson(json, clazz);
	}

	public static int getDpiFromPixel(Context context, int px) {
		// Treats px as a dp value and returns the matching pixel count for the screen density. For
		// example, at density 2.0, an input of 30 gives 60. PlayAddQueueAnim uses it this way for
		// its 30dp view.
		int dpi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				px, context.getResources().getDisplayMetrics());
		return dpi;
	}

	public static String getCurrentDate() {
		// Uses the default locale and time zone, so the date is the device's local calendar day,
		// such as 2-digit month and day after a 4-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDateandTime = sdf.format(new Date());
		return currentDateandTime;
	}

	public static String getBase64Encoded(String userName, String password) {
		// Produces "user:password" in Base64 without line breaks. This is the form getMethod
		// appends after "Basic " in the Authorization header. It returns null only if UTF-8
		// encoding fails.
		String credentials = userName + ":" + password;
		String base64EncodedCredentials = null;
		try {
			base64EncodedCredentials = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64EncodedCredentials;
	}

	public static boolean checkInternetConnection(final Context mContext) {
		// The result is returned at once; the dialog does not block, so callers get false while
		// the dialog is still on screen.
		boolean bRet = isOnline(mContext);
		if (!bRet) {

			new AlertDialog.Builder(mContext)
					.setTitle(mContext.getString(R.string.alertTitle_Network))
					.setMessage(("No internet connection!"))
					.setPositiveButton("Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Both buttons cast mContext to Activity, so this helper needs
									// an Activity context. Settings opens Wi-Fi settings with
									// request code 2222, which the Activity sees in
									// onActivityResult; Cancel finishes the Activity.
									Intent intent = new Intent(
											Settings.ACTION_WIFI_SETTINGS);
									((Activity) mContext)
											.startActivityForResult(intent,
													2222);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((Activity) mContext).finish();
								}
							}).show();
		}
		return bRet;
	}

	public static ArrayList<Object> parseFromJson(String objName,
			JSONObject obj, Class<?> className) {

		JSONArray list = null;
		try {
			// Expects objName to name a JSON array inside obj.
			list = obj.getJSONArray(objName);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		ArrayList<Object> arrList = new ArrayList<Object>();
		for (int i = 0; i < list.length(); i++) {
			// Each element is turned back into text and parsed by Gson into className, so the
			// fields follow Gson's name mapping, not org.json's.
			JSONObject jobj = list.optJSONObject(i);
			arrList.add(parseJson(jobj.toString(), className));
		}
		return arrList;

	}

	public static ArrayList<Object> parseFromJson(JSONArray obj,
			Class<?> className) {

	
		ArrayList<Object> arrList = new ArrayList<Object>();
		// Same conversion as above, but for an array the caller already holds. An empty array
		// gives an empty list.
		for (int i = 0; i < obj.length(); i++) {
			JSONObject jobj = obj.optJSONObject(i);
			arrList.add(parseJson(jobj.toString(), className));
		}
		return arrList;

	}
	
	public static ArrayList<Object> parseFromJsonObject(String objName,
			JSONObject obj, Class<?> className) {

		JSONObject jobj = null;
		try {
			// Expects objName to name a single JSON object, not an array.
			jobj = obj.getJSONObject(objName);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		ArrayList<Object> arrList = new ArrayList<Object>();
		
			// The single parsed object is wrapped in a one-element list, so callers get the same
			// return type as parseFromJson.
			arrList.add(parseJson(jobj.toString(), className));
	
		return arrList;

	}

	public static String readJson(String Url, String token,Bundle params,String method) {

		StringBuilder builder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();

		String url = Url;
		
		// For GET, the parameters go into the query string, for example a bundle {q="a b"} turns
		// url into url?q=a+b. For other methods the bundle is passed on to become the request body
		// instead.
		if (params != null) {
			if(method.equalsIgnoreCase("get")){
				url += "?"+ Utils.getNameValueList(params);
			}
		}
		
		HttpUriRequest request = null;
		if (params != null) {
			if(method.equalsIgnoreCase("get")){
				// The bundle is withheld here because it is already encoded in the URL.
				request = getMethod(url, token, method, null);
			}else{
				request = getMethod(url, token, method, params);
			}
		}else{
			request = getMethod(url, token, method, params);
		}
		// Connecting and waiting for data each get 30 seconds; a timeout surfaces as an
		// IOException below, which makes the method return null.
		HttpConnectionParams.setConnectionTimeout(request.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(request.getParams(), 30000);

		try {

			HttpResponse response = client.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Only status 200 fills the builder. Any other status logs and falls through to return
			// an empty string, so callers can tell a failed status ("") from an I/O failure
			// (null).
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators, so a multi-line body comes back joined into
					// one line. This is harmless for JSON, whose line breaks are only whitespace.
					builder.append(line);
				}
				reader.close();
			} else {
				Log.e("Failed", "Request Failed");
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException is caught before the general IOException, so this path does
			// not return null: it returns whatever the builder holds, usually an empty string.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			client.getConnectionManager().shutdown();
			return null;
		}
		// The client is created per call, so its connection manager is shut down on both the
		// success and the IOException path.
		client.getConnectionManager().shutdown();
		return builder.toString();
	}

	public static String getNameValueList(Bundle params) {
		Set<String> keys = params.keySet();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (String key : keys) {
			// Values are read with getString, so an entry stored under a non-String type is read
			// as null.
			String value = params.getString(key);
			nameValuePairs.add(new BasicNameValuePair(key, value)); 
		}
		// Form-encodes the pairs in the order of the bundle's key set, joined with '&'. For
		// example, {a="1", b="x y"} gives "a=1&b=x+y".
		String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8"); 
		return paramString;
	}

	public static HttpUriRequest getMethod(String url, String token,
			String method, Bundle bundle) {

		HttpUriRequest request = null;
		// The method name is matched ignoring case. "get", "post" and "delete" each set the same
		// Basic Authorization header built from token; any other name leaves the request null.
		if (method.equalsIgnoreCase("get")) {
			HttpGet get = new HttpGet(url);
			request = get;
			get.setHeader("Authorization", "Basic " + token);
		} else if (method.equalsIgnoreCase("post")) {

			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Authorization", "Basic " + token);
			try {
				// A null bundle yields an empty list in getNameValueEntity, so a POST without
				// parameters still sends an empty form body.
				httppost.setEntity(new UrlEncodedFormEntity(
						getNameValueEntity(bundle)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			request = httppost;

		} else if (method.equalsIgnoreCase("delete")) {

			HttpDelete delete = new HttpDelete(url);
			delete.setHeader("Authorization", "Basic " + token);
			request = delete;
		}
		return request;
	}

	private static List<NameValuePair> getNameValueEntity(Bundle params) {
		// Returning an empty list instead of null lets UrlEncodedFormEntity always be built.
		if (params == null)
			return new ArrayList<NameValuePair>();
		Set<String> keys = params.keySet();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (String key : keys) {
			String value = params.getString(key);
			nameValuePairs.add(new BasicNameValuePair(key, value));
		}
		return nameValuePairs;
	}

	public static String getProviderName(Context cxt) {
		TelephonyManager telephonyManager = (TelephonyManager) cxt
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the name of the registered network operator, not the SIM provider.
		String providerName = telephonyManager.getNetworkOperatorName();
		return providerName;
	}

	public static String getSimSerial(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Requires the phone-state permission, and may return null when no SIM is present.
		String simSerial = tm.getSimSerialNumber();
		return simSerial;
	}

	public static int randInt(int min, int max) {

		// Usually this can be a field rather than a method variable
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}
	
	public static boolean isEmpty(String str){
  	  // str must be non-null; only the zero-length string counts as empty, so a string of spaces
  	  // is not empty.
  	  if(str.length()>0)
  		  return false;
  	  return true;
    }
    
    public static boolean isValidLength(String str) {
		// Counts characters, so a length of 5 or more passes; for example, "abcd" fails and
		// "abcde" passes.
		if (str.length() >= 5)
			return true;
		return false;
	}
    
    public static boolean checkIfEmailAddressIsValid(String email){
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
      		  "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                "\\@" +
                "[a-zA-Z0-9][a-zA-Z0-9\\-\\_]{0,64}" +
                "(" +
                "\\." +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                ")+"
        );
    	// matches() requires the whole string to fit the pattern, so leading or trailing spaces
    	// make it fail.
    	return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
    
    public static String getMD5FromString(String string) {
		String original = string;
		StringBuffer sb = new StringBuffer();
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the same text hashes the same way
			// only across platforms with that charset.
			md.update(original.getBytes());
			byte[] digest = md.digest();

			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned before formatting, so -1 becomes "ff",
				// not a sign-extended value. Each of the 16 digest bytes gives two lowercase hex
				// digits, for 32 characters. If MD5 is unavailable, the result is an empty string.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        String password = sb.toString(); 
        return password;
	}
    
    public static void saveUserInfoInPreference(Context context, String userID, String userName, String email){
    	// Writes only the three strings; the KEY_USER_LOGEDIN flag is not set here and must be
    	// written separately.
    	Prefs.saveString(context, "KEY_USER_ID", userID);
		Prefs.saveString(context, "KEY_USER_NAME", userName);
		Prefs.saveString(context, "KEY_EMAIL", email);
    }
    
    public static void removeUserInfoFromPreferenceAndLogout(Context context){ 
    	// Logout is stored as a false flag plus empty strings rather than removed keys, so later
    	// reads of these keys return "" instead of a caller's default.
    	Prefs.saveBoolean(context, "KEY_USER_LOGEDIN", false);
		Prefs.saveString(context, "KEY_USER_ID", "");
		Prefs.saveString(context, "KEY_USER_NAME", "");
		Prefs.saveString(context, "KEY_EMAIL", "");
		GoogleAnalyticsLogEvents.logoutUser(context);
    }
    
    public static int getWindowHeight(Context context) {
    	int height;
    	// A null context gives 0. Any other context is cast to Activity, so a non-Activity context
    	// throws ClassCastException.
    	if(context == null) {
    		height = 0;
    	}
    	else {
    		DisplayMetrics display = ((Activity) context).getResources().getDisplayMetrics();
    		// This is the display's pixel height from the resources' metrics, not the height of
    		// the Activity's window.
    		height = display.heightPixels;
    	}
    	return height;
    }
    
    public static int getWindowWidht(Context context) {
    	int width;
    	if(context == null){
    		width = 0;
    	}
    	else {
    		// Same rules as getWindowHeight, for the display's pixel width.
    		DisplayMetrics display = ((Activity) context).getResources().getDisplayMetrics();
    		width = display.widthPixels;
    	}
    	return width;
    }
    
    public final static void hideKeyBoard(EditText editTextField ,Context context){
   	    
   	    // The field's window token is used, so the field must be attached to a window for the
   	    // keyboard to be hidden.
   	    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
   	    inputMethodManager.hideSoftInputFromWindow( editTextField.getWindowToken(), 0 );
   	    inputMethodManager.hideSoftInputFromWindow( editTextField.getWindowToken(), 0 );
   	}
    
    public static void downloadAndShowRoundedImageInImageView( ImageView imageView, int imageWidth, String imagePath ){
    	// imagePath must be non-null; an empty path skips the download entirely.
    	if( !imagePath.equals("") ){
    		new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				Bitmap bitmap = BitmapService.getDownloadedBitmap(imagePath);
    				if( bitmap != null ){
    					
    					try{
    						// If rounding throws, usually OutOfMemoryError, bitmap still holds the
    						// downloaded original, so the unrounded image is shown instead.
    						bitmap = Utils.getRoundedBitmap(bitmap, imageWidth);
    					}catch(Throwable t) {
    						PLog.showLog("OutOfMemory");
    						t.printStackTrace();
    					}
    					
    					PLog.showLog("original bitmap size : " + bitmap);
    					
    					if( bitmap != null ){
    						handler.sendMessage(Message.obtain(handler, 1, bitmap));
    					}
    				}
    			}
    			
    			// This field is initialized when the anonymous Runnable is constructed, which
    			// happens on the calling thread, not the worker. handleMessage therefore runs on
    			// the caller's Looper, which is why imageView can be touched there. It also means
    			// this method must be called from a thread with a Looper, normally the UI thread.
    			Handler handler = new Handler(){
    				public void handleMessage(Message msg) {
    					
    					switch( msg.what ){
    						// The message code 1 is the only one sent, carrying the bitmap in obj.
    						case 1://result will contain the bitmap
    							Bitmap result = (Bitmap) msg.obj;
    							imageView.setImageBitmap(result);
    							break;
    					}
    					
    				};
    			};
    		}).start();
    	}
    }
    
    public static Bitmap getRoundedBitmap( Bitmap bitmap, int imageWidth ) throws OutOfMemoryError{
    	// The image is cropped to a centered square first, so scaling into imageWidth by
    	// imageWidth keeps the aspect ratio.
    	Bitmap squareImage = Utils.getSquareImage(bitmap);
    	Bitmap output = Bitmap.createBitmap(imageWidth, imageWidth, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
 
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, squareImage.getWidth(), squareImage.getHeight());
        final Rect rectD = new Rect(0, 0, imageWidth, imageWidth);
 
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        
        // The filled circle sets the mask. With SRC_IN, the bitmap drawn next keeps only the
        // pixels that fall on it. For example, imageWidth 100 gives a circle centered at (50,50)
        // with radius 50.
        canvas.drawCircle(imageWidth / 2, imageWidth / 2, imageWidth / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source rect covers the whole square crop and rectD the whole output, so the crop is
        // scaled to imageWidth.
        canvas.drawBitmap(squareImage, rect, rectD, paint);
        paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setARGB(255, 1, 137, 255);
		// A 4-pixel stroked ring is drawn over the edge of the same circle. The SRC_IN mode is
		// still set on the paint, so the ring only shows where pixels are already drawn.
		canvas.drawCircle(imageWidth / 2, imageWidth / 2, imageWidth / 2, paint);
        return output;
    }

	public static Bitmap getSquareImage(Bitmap bitmap) {
		Bitmap dstBmp;
		// Crops the longer side around its center. For example, 400x300 gives x offset 400/2 -
		// 300/2 = 50 and a 300x300 square. Integer division can shift the crop by one pixel for
		// odd sizes.
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			dstBmp = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2
					- bitmap.getHeight() / 2, 0, bitmap.getHeight(),
					bitmap.getHeight());
		} else {
			dstBmp = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2
					- bitmap.getWidth() / 2, bitmap.getWidth(),
					bitmap.getWidth());
		}
		return dstBmp;
	}

	public static void PlayAddQueueAnim(Context context, View view, final int count){
		final TextView animationView; 
		// The target is a queue position stored in preferences; if none was saved, it defaults to
		// (0,0).
		int xDest = Prefs.getInt(context, "KEY_QUEUE_POSITION_X_VALUE", 0);
		int yDest = Prefs.getInt(context, "KEY_QUEUE_POSITION_Y_VALUE", 0);
		// A 30dp square is converted to pixels for the floating count badge.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getDpiFromPixel(context, 30), getDpiFromPixel(context, 30));
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// The badge starts where the origin view sits on screen, placed through margins. This
		// takes the screen coordinates as offsets within the badge's RelativeLayout parent.
		layoutParams.setMargins(x, y, 0, 0);
		// The calling Activity's layout must contain queueAnimationTextView, since the result is
		// used without a null check.
		animationView = (TextView) ((Activity)context).findViewById(R.id.queueAnimationTextView);
		animationView.setText(count+"");
		animationView.setLayoutParams(layoutParams);
		AnticipateInterpolator anticipateInterpolator = new AnticipateInterpolator(0.5f); 
		OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.0f);
		AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f); 
		
		// Moves by the difference between target and start. For example, start (100,500) and
		// target (600,50) gives a delta of (500,-450).
		TranslateAnimation anim = new TranslateAnimation(0, xDest-location[0], 0, yDest-location[1]);
		anim.setDuration(700);
		// fillAfter keeps the badge at its end point until onAnimationEnd clears the animation and
		// hides it.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animationView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationView.clearAnimation();
				animationView.setVisibility(View.INVISIBLE);
			}

		});
		animationView.startAnimation(anim);
	}
	
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		// The output keeps the input's size, so a non-square bitmap becomes an ellipse rather than
		// a circle.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);

		paint.setColor(Color.BLUE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(4);

		// SRC_IN keeps only the bitmap pixels that land on the oval drawn above; everything
		// outside stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
	
		return output;
	}
	
	public static void shakeViewAnimation( Context mContext, View view) {
	}

	public static void syncQueueWithDatabase(final Context context,
			final ArrayList<Naat> songsList) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread. It wipes the queue table and then re-adds every song in
				// list order, so the table ends up matching the list.
				QueueTableDataManager queueTable = new QueueTableDataManager();
				queueTable.deleteTableData();
				for (int i = 0; i < songsList.size(); i++) {
					queueTable.add(songsList.get(i));
				}
				// Sent from the worker thread after all inserts, so receivers see the complete
				// table.
				context.sendBroadcast(new Intent(
						BR_ACTION_DB_DATA_SET_CHANGED));
			}
		});
		t.start();
	}

	public static void playSongListAndAddToQueue(Context context,
			ArrayList<Naat> songsList, View animationOriginView) {
		Thread t = new Thread(new Runnable() {

			// init copies the arguments into fields and returns this, so the anonymous Runnable
			// carries them without needing final parameters.
			public Runnable init(Context context, View animationOriginView,
					ArrayList<Naat> songsList) {
				this.songsList = songsList;
				this.context = context;
				this.animationOriginView = animationOriginView;
				return this;
			}

			Context context;
			ArrayList<Naat> songsList;
			View animationOriginView;

			@Override
			public void run() {
				QueueTableDataManager queueTable = new QueueTableDataManager();
				// Replaces the whole queue with the new list before starting playback.
				queueTable.deleteTableData();
				for (int i = 0; i < songsList.size(); i++) {
					queueTable.add(songsList.get(i));
					// the animation touches views, so it runs on the UI thread
					final int count = i+1;
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							PlayAddQueueAnim(context, animationOriginView, count);
						}
					});
					try {
						// The 150 ms pause spaces out the badges. For example, three songs take
						// about 450 ms before the broadcasts are sent.
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Playback is requested first, and the data-changed notice follows, both after
				// every song is stored.
				context.sendBroadcast(new Intent(
						BR_ACTION_PLAY_ALL_ALBUM));
				context.sendBroadcast(new Intent(
						BR_ACTION_DB_DATA_SET_CHANGED));
			}

		}.init(context, animationOriginView, songsList));
		t.start();
	}

	public static void addSongsListToQueue(Context context,
			ArrayList<Naat> songsList, View animationOriginView) {
		Thread t = new Thread(new Runnable() {

			public Runnable init(Context context, View animationOriginView,
					ArrayList<Naat> songsList) {
				this.songsList = songsList;
				this.context = context;
				this.animationOriginView = animationOriginView;
				return this;
			}

			Context context;
			ArrayList<Naat> songsList;
			View animationOriginView;

			@Override
			public void run() {
				QueueTableDataManager queueTable = new QueueTableDataManager();
				// The count is taken before adding. It records whether the queue was empty at the
				// start, which decides below whether playback begins.
				int recordNum = queueTable.getNumOfRecordInDatabase();
				for (int i = 0; i < songsList.size(); i++) {
					queueTable.add(songsList.get(i));
					// the animation touches views, so it runs on the UI thread
					final int count = i+1;
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							PlayAddQueueAnim(context, animationOriginView, count);
						}
					});
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Playback starts only if the queue was empty beforehand; adding to an existing
				// queue just refreshes the list.
				if (recordNum == 0) {
					context.sendBroadcast(new Intent(
							BR_ACTION_PLAY_ALL_ALBUM));
				}
				
				context.sendBroadcast(new Intent(
						BR_ACTION_UPDATE_SONGS_LIST));
			}

		}.init(context, animationOriginView, songsList));
		t.start();
	}

	public static void addSongToQueue(Context context,
			final Naat song, View animationOriginView) {
		Thread t = new Thread(new Runnable() {

			Runnable init(Context context, Naat song) {
				this.song = song;
				this.context = context;
				return this;
			}

			Context context;
			Naat song;

			@Override
			public void run() {
				QueueTableDataManager dataDoa = new QueueTableDataManager();
				// The count is read before the insert, so a value of 0 means this song is the
				// first one in the queue.
				int numOfRecord = dataDoa.getNumOfRecordInDatabase();
				// An add result of -1 means the song was not stored, and then no broadcast is
				// sent.
				if (dataDoa.add(song) != -1) {
					if (numOfRecord == 0) {
						context.sendBroadcast(new Intent(
								BR_ACTION_PLAY_ALL_ALBUM));
					}
					context.sendBroadcast(new Intent(
							BR_ACTION_UPDATE_SONGS_LIST));
				}
			}
		}.init(context, song));
		t.start();
		
		// Runs on the calling thread at once, without waiting for the insert, so this method must
		// be called from the UI thread. The badge shows 1 whether or not the insert succeeds.
		PlayAddQueueAnim(context, animationOriginView, 1);
	}

	/**
	 * Adds the song to the queue on a background thread and notifies the listeners
	 */
	public static void addSongToQueueWithoutQueueAnim(Context context,
			final Naat song) {
		Thread t = new Thread(new Runnable() {

			Runnable init(Context context, Naat song) {
				this.song = song;
				this.context = context;
				return this;
			}

			Context context;
			Naat song;

			@Override
			public void run() {
				QueueTableDataManager dataDoa = new QueueTableDataManager();
				// Same insert and broadcast logic as addSongToQueue, without the badge, so this
				// one can be called from any thread.
				int numOfRecord = dataDoa.getNumOfRecordInDatabase();
				if (dataDoa.add(song) != -1) {
					if (numOfRecord == 0) {
						context.sendBroadcast(new Intent(
								BR_ACTION_PLAY_ALL_ALBUM));
					}
					context.sendBroadcast(new Intent(
							BR_ACTION_UPDATE_SONGS_LIST));
				}
			}
		}.init(context, song));
		t.start();
	}

	public static void shareViaTwitter(Context context, String link) {

		// The link is form-encoded so it survives as the single url parameter of the tweet intent.
		String tweetUrl = String.format( "https://twitter.com/intent/tweet?url=%s", urlEncode(link));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

		// Narrow down to official Twitter app, if available:
		List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
		// Pins the intent to a package whose name starts with com.twitter. There is no break, so
		// with several matches the last one wins. With no match, the plain VIEW intent is left for
		// any handler, such as a browser.
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
				intent.setPackage(info.activityInfo.packageName);
			}
		}
		context.startActivity(intent);
		
	}
	
	public static String urlEncode(String s) {
		try {
			// Form encoding turns spaces into '+' and reserved characters into %XX.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.wtf("URL ENCODING", "UTF-8 should always be supported", e);
			// The checked exception is rethrown as an unchecked one, so callers need no try block.
			throw new RuntimeException("URLEncoder.encode() failed for " + s);
		}
	}

	public static void shareViaFacebook(Context context, String link) {
		
		
		PLog.showLog("FB link : " + link);
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		intent.putExtra(Intent.EXTRA_TEXT, link);
		
		// See if facebook app is installed on user's phone
		boolean facebookAppFound = false;
		// Looks for an app that can receive plain-text shares. The first package starting with
		// com.facebook.katana is pinned, and the loop stops there.
		List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
				intent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}

		// As fallback, launch sharer.php in a browser
		if (!facebookAppFound) {
			// Without the app, the text-share intent is discarded and replaced with a browser VIEW
			// of the sharer page, with the link encoded as its u parameter.
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlEncode(link);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}
		context.startActivity(intent);
		
	}

}
