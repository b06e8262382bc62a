/*
 * Registers a user with either an email form or Facebook single sign-on, then stores the returned
 * account and opens MainActivity. A single TextWatcher on the three form fields makes the sign-up
 * button clickable only while the input passes its checks. Clicking it sends the fields as JSON,
 * with the password MD5-hashed, through SignUpService. The Facebook path authenticates through a
 * FacebookHandle and fetches the Graph profile with AQuery. facebookCb then passes the Facebook id
 * and token to LoginWithFacebookService. Both services report through OnDataSendCompletion
 * callbacks that share one progress dialog, and any response carrying "_id" logs the user in and
 * finishes with RESULT_OK.
 */
package com.calroro.csongs.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.auth.FacebookHandle;
import com.androidquery.callback.AjaxStatus;
import com.calroro.csongs.interfaces.OnDataSendCompletion;
import com.calroro.csongs.services.LoginWithFacebookService;
import com.calroro.csongs.services.SignUpService;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.GoogleAnalyticsLogEvents;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener{

	private EditText	userNameEditText,
						emailEditText, passwordEditText;
	
	private Button		signUpButton, signUpWithFacbookButton;
	
	private TextView		orTextView;
	
	private Dialog		mProgressDialog;
	private AQuery aq;
	/**
	 * Stays null until auth_facebook_sso runs, which is why facebookCb and onActivityResult check
	 * it before use.
	 */
	private FacebookHandle handle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_signup);
		init();
	}

	/**
	 * The sign-up button gets no click listener here. It becomes clickable only when textWatcher
	 * sees valid input, while the Facebook button listens from the start.
	 */
	private void init() {
		mProgressDialog = AppDialog.getProgressDialog(this);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		userNameEditText = (EditText) findViewById(R.id.userNameEditText);
		orTextView = (TextView) findViewById(R.id.orTextView);
		signUpButton = (Button) findViewById(R.id.signUpButton);
		signUpWithFacbookButton = (Button) findViewById(R.id.signUpWithFacbookButton);
		emailEditText.setTypeface( PFonts.getInstance(this).getFont(PFonts.FONT_LATO_REGULAR) );
		passwordEditText.setTypeface( PFonts.getInstance(this).getFont(PFonts.FONT_LATO_REGULAR) );
		userNameEditText.setTypeface( PFonts.getInstance(this).getFont(PFonts.FONT_LATO_REGULAR) );
		signUpButton.setTypeface( PFonts.getInstance(this).getFont(PFonts.FONT_LATO_LIGHT) );
		orTextView.setTypeface( PFonts.getInstance(this).getFont(PFonts.FONT_LATO_REGULAR) );
		
		// All three fields share one watcher, and it rereads every field on each edit, so a change
		// to any one of them re-checks the whole form.
		emailEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		userNameEditText.addTextChangedListener(textWatcher);
		signUpWithFacbookButton.setOnClickListener(this);
	}
	
	public void onSignUpClick(){
		
		if( NetworkManager.isNetworkAvailable(this) ){
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("email", emailEditText.getText().toString());
				// Only the hash returned by Utils.getMD5FromString is sent, never the typed
				// password.
				jsonObject.put("password", Utils.getMD5FromString( passwordEditText.getText().toString() ));
				jsonObject.put("username", userNameEditText.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			SignUpService service = new SignUpService( jsonObject );
			service.setDataSendCompletion(new OnDataSendCompletion() {
				
				@Override
				public void onStartSendingDataToServer() {
					if(!mProgressDialog.isShowing()) mProgressDialog.show();
				}
				
				@Override
				public void onCompleteSendingDataToServer(String result) {
					if( mProgressDialog.isShowing() ) mProgressDialog.dismiss();
					PLog.showLog("SignUpService response : "+result);
					// The no-response marker gets the internet alert. Any other result is parsed
					// as JSON below.
					if( result.equals(Utils.KEY_SERVER_NO_RESPONSE) ) AppDialog.showAlert(SignUpActivity.this, getString(R.string.internet_alert), getString(R.string.Ok));
					else{
						
						// Expected response fields: "__v", "userName", "password", "email", "_id"

						try {
							JSONObject jsonObject = new JSONObject(result);
							// "error" is checked before "_id", so a response holding both counts
							// as a failure. A response with neither key only dismisses the dialog
							// and leaves the user on this screen.
							if(jsonObject.has("error")){
								AppDialog.showAlert(SignUpActivity.this, jsonObject.getString("error"), getString(R.string.Ok));
								GoogleAnalyticsLogEvents.signupUserFailed(SignUpActivity.this, result);
							}else if( jsonObject.has("_id") ){
								GoogleAnalyticsLogEvents.signupUserSucceeded(SignUpActivity.this, result);
								String userID = jsonObject.getString("_id");
								// These getString calls throw if the field is absent. For example,
								// a response with "_id" but no "userName" lands in the catch below
								// and shows the internet alert.
								String userName = jsonObject.getString("userName");
								String email = jsonObject.getString("email");
								Utils.saveUserInfoInPreference(SignUpActivity.this, userID, userName, email);
								// The user info and the logged-in flag are saved before
								// MainActivity starts, so the next screen can read them.
								Prefs.saveBoolean(SignUpActivity.this, "KEY_USER_LOGEDIN", true);
								startActivity( new Intent(getApplicationContext(), MainActivity.class) );
								// The result is set before finish() so the calling activity
								// receives RESULT_OK.
								setResult(RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not valid JSON gets the same alert as no response at
							// all.
							AppDialog.showAlert(SignUpActivity.this, getString(R.string.internet_alert), getString(R.string.Ok));
						}
					}
				}
			});
			service.execute();
		}else{
			AppDialog.showAlert(this, getString(R.string.alertTitle_Network), getString(R.string.Ok));
		}
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden for either button, using the email field as the view that holds
		// the window token.
		Utils.hideKeyBoard(emailEditText, this);
		
		switch (view.getId()) {
		case R.id.signUpButton:
			GoogleAnalyticsLogEvents.signupUser(this);
			onSignUpClick();
			break;
		case R.id.signUpWithFacbookButton:
			GoogleAnalyticsLogEvents.loginWithFacebook(this);
			auth_facebook_sso();
			break;
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void afterTextChanged(Editable s) {
			// All three checks must pass. For example, a valid email with password "secret" (6
			// characters) but username "abcd" (4 characters) still fails, because both lengths
			// must be at least 5.
			if( Utils.checkIfEmailAddressIsValid(emailEditText.getText().toString()) 
					&& passwordEditText.getText().toString().length() >= 5 
					&& userNameEditText.getText().toString().length() >= 5  ){
				signUpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selector));
				signUpButton.setOnClickListener(SignUpActivity.this);
			}else{
				signUpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selected));
				// Clearing the listener makes taps on the disabled-looking button do nothing, so
				// onSignUpClick cannot run with invalid input.
				signUpButton.setOnClickListener(null);
			}
		}
	};
	
	//================================================================
	// FACEBOOK CODE
	//================================================================
	
	public void auth_facebook_sso(){
		if(Utils.isOnline(this)){
			Utils.showDialog(this, "Please wait...", true);
			
			aq = new AQuery(this);
			handle = new FacebookHandle(this, Utils.APP_ID, Utils.PERMISSIONS);
			// sso starts an activity for result under Utils.ACTIVITY_SSO. The reply comes back
			// through onActivityResult, which hands it to this handle.
			handle.sso(Utils.ACTIVITY_SSO);
			
			String url = "https://graph.facebook.com/me?fields=id,name,email,location,picture";
			// AQuery calls back the method named "facebookCb" on this activity, so that method
			// must keep its name and its public (String, JSONObject, AjaxStatus) signature.
			aq.auth(handle).ajax(url, JSONObject.class, this, "facebookCb");
		}else{
			AppDialog.showAlert(this, getString(R.string.internet_required_alert), getString(R.string.Ok));
		}
	}

	public void facebookCb(String url, JSONObject jo, AjaxStatus status){
		
		if(handle != null){
			// A null profile means the Graph request returned no JSON, and then only the wait
			// dialog is hidden.
			if(jo != null){
				PLog.showLog("facebookCb : "+jo.toString());
				
				try {
					String fbID = jo.getString("id");
					String fbToken = handle.getToken();
					invokeLoginWithFacebookService(fbID, fbToken);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}
		// The wait dialog is hidden on every path, including a profile without "id", which only
		// prints the exception.
		Utils.hideDialog();
	}
	
	
	private void invokeLoginWithFacebookService( String fbID, String fbToken ){
		
		if( NetworkManager.isNetworkAvailable(this) ){	
			
			// Unlike the JSON body of the email sign-up, this service receives form name-value
			// pairs.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add( new BasicNameValuePair("facebookID", fbID) );
			params.add( new BasicNameValuePair("facebookToken", fbToken) );			
			
			PLog.showLog("invokeLoginWithFacebookService facebookID : "+fbID);
			LoginWithFacebookService service = new LoginWithFacebookService( params );
			service.setDataSendCompletion(new OnDataSendCompletion() {
				
				@Override
				public void onStartSendingDataToServer() {
					if(!mProgressDialog.isShowing()) mProgressDialog.show();
				}
				
				@Override
				public void onCompleteSendingDataToServer(String result) {
					if( mProgressDialog.isShowing() ) mProgressDialog.dismiss();
					PLog.showLog("invokeLoginWithFacebookService response : "+result);
					if( result.equals(Utils.KEY_SERVER_NO_RESPONSE) ) AppDialog.showAlert(SignUpActivity.this, getString(R.string.internet_alert), getString(R.string.Ok));
					else{
						
						// Expected response fields: "_id", "userName", "email", "errorType"

						try {
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject.has("error")){
								AppDialog.showAlert(SignUpActivity.this, jsonObject.getString("error"), getString(R.string.Ok));
								GoogleAnalyticsLogEvents.facebookLoginFailed(SignUpActivity.this, result);
							}else if( jsonObject.has("_id") ){
								GoogleAnalyticsLogEvents.facebookLoginSucceeded(SignUpActivity.this, result);
								// Here userName and email default to empty strings because this
								// response may omit them. The email sign-up path, by contrast,
								// requires both fields.
								String userName = "", email = ""; 
								String userID = jsonObject.getString("_id");
								
								if( jsonObject.has("userName") )
									userName = jsonObject.getString("userName");
								if( jsonObject.has("email") )
									email = jsonObject.getString("email");
								
								Utils.saveUserInfoInPreference(SignUpActivity.this, userID, userName, email);
								Prefs.saveBoolean(SignUpActivity.this, "KEY_USER_LOGEDIN", true);
								startActivity( new Intent(getApplicationContext(), MainActivity.class) );
								setResult(RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppDialog.showAlert(SignUpActivity.this, getString(R.string.internet_alert), getString(R.string.Ok));
						}
					}
				}
			});
			service.execute();
		}else{
			AppDialog.showAlert(this, getString(R.string.alertTitle_Network), getString(R.string.Ok));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the SSO request code is handled. Any other request code is ignored.
		switch (requestCode) {
		case Utils.ACTIVITY_SSO:
			if (handle != null) {
				handle.onActivityResult(requestCode, resultCode, data);
			}
			break;

		}
	}
	
}
