/*
 * Signs a user in either with email and password or through Facebook, then opens MainActivity and
 * finishes. The email path builds a JSON body for LoginService. The Facebook path first runs
 * AQuery's Facebook single sign-on, fetches the Graph profile in facebookCb, then sends the id and
 * token to LoginWithFacebookService. Both services report through OnDataSendCompletion callbacks
 * that drive the shared progress dialog and parse the reply: an "error" key shows an alert, and an
 * "_id" key stores the user and sets KEY_USER_LOGEDIN. onCreate checks that flag first, so a
 * signed-in user skips this screen entirely.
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
import com.calroro.csongs.services.LoginService;
import com.calroro.csongs.services.LoginWithFacebookService;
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

public class LoginActivity extends Activity implements View.OnClickListener
{
	private EditText emailEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private Button loginWithFacbookButton;
	private TextView orTextView;
	private TextView forgotPasswordTextView;
	private TextView patariDescriptionTextView;
	/**
	 * Progress dialog shared by both login flows; each start callback shows it only if hidden and
	 * each completion callback dismisses it only if showing, so repeated calls never show it
	 * twice.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the flag saved after a successful login is set, go straight to MainActivity; the
		// return skips setContentView and init, so no views or listeners are set up.
		if (Prefs.getBoolean(this, "KEY_USER_LOGEDIN", false))
		{
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		init();
	}

	private void init()
	{
		// Created once here, so both service callbacks work on the same dialog instance.
		mProgressDialog = AppDialog.getProgressDialog(this);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginWithFacbookButton = (Button) findViewById(R.id.loginWithFacbookButton);
		orTextView = (TextView) findViewById(R.id.orTextView);
		forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordTextView);
		patariDescriptionTextView = (TextView) findViewById(R.id.patariDescriptionTextView);

		emailEditText.setTypeface(PFonts.getInstance(this).getFont(PFonts.FONT_LATO_REGULAR));
		passwordEditText.setTypeface(PFonts.getInstance(this).getFont(PFonts.FONT_LATO_REGULAR));
		loginButton.setTypeface(PFonts.getInstance(this).getFont(PFonts.FONT_LATO_LIGHT));
		loginWithFacbookButton.setTypeface(PFonts.getInstance(this).getFont(PFonts.FONT_LATO_LIGHT));
		orTextView.setTypeface(PFonts.getInstance(this).getFont(PFonts.FONT_LATO_REGULAR));
		forgotPasswordTextView.setTypeface(PFonts.getInstance(this).getFont(PFonts.FONT_LATO_LIGHT));
		patariDescriptionTextView.setTypeface(PFonts.getInstance(this).getFont(PFonts.FONT_LATO_REGULAR));

		// One watcher on both fields, so editing either one re-checks the pair.
		emailEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);

		// The login button gets no listener here; only the text watcher attaches one once the
		// fields pass its check.
		loginWithFacbookButton.setOnClickListener(this);
		findViewById(R.id.signUpTextView).setOnClickListener(this);
	}

	// Enables the login button only when the email is valid and the password has at least 5 characters
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Both fields are read fresh on each edit. Example: a valid email with password "abcd"
			// (4 characters) gives the selected drawable and clears the listener, so tapping does
			// nothing; typing a fifth character restores the selector drawable and the onClick
			// listener.
			if (Utils.checkIfEmailAddressIsValid(emailEditText.getText().toString()) && passwordEditText.getText().toString().length() >= 5)
			{
				loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selector));
				loginButton.setOnClickListener(LoginActivity.this);
			} else
			{
				loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sea_green_btn_selected));
				loginButton.setOnClickListener(null);
			}
		}
	};

	public void onLoginClick()
	{
		if (NetworkManager.isNetworkAvailable(this))
		{
			// Request body for the email login; a JSONException from put is only printed, and the
			// service still runs with whatever was added.
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("email", emailEditText.getText().toString());
				// The password goes through Utils.getMD5FromString, so the server receives that
				// result rather than the typed text.
				jsonObject.put("password", Utils.getMD5FromString(passwordEditText.getText().toString()));
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			PLog.showLog("Login Service params : email=" + emailEditText.getText().toString());
			LoginService service = new LoginService(jsonObject);
			service.setDataSendCompletion(new OnDataSendCompletion()
			{
				@Override
				public void onStartSendingDataToServer()
				{
					if (!mProgressDialog.isShowing())
					{
						mProgressDialog.show();
					}
				}

				@Override
				public void onCompleteSendingDataToServer(String response)
				{
					if (mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
					PLog.showLog("Login Service : " + response);

					// The service hands back Utils.KEY_SERVER_NO_RESPONSE instead of a body when
					// no reply arrived; that case is checked before any JSON parsing.
					if (response.equals(Utils.KEY_SERVER_NO_RESPONSE))
					{
						AppDialog.showAlert(LoginActivity.this, LoginActivity.this.getString(R.string.internet_alert),
								LoginActivity.this.getString(R.string.Ok));
					} else
					{
						try
						{
							JSONObject jsonObject = new JSONObject(response);
							// A reply with neither "error" nor "_id" falls through both branches:
							// the dialog is already dismissed and nothing else happens.
							if (jsonObject.has("error"))
							{
								AppDialog.showAlert(LoginActivity.this, jsonObject.getString("error"), LoginActivity.this
										.getString(R.string.Ok));
								GoogleAnalyticsLogEvents.loginUserFailed(LoginActivity.this, response);
							} else if (jsonObject.has("_id"))
							{
								GoogleAnalyticsLogEvents.loginUserSucceeded(LoginActivity.this, response);
								String userID = jsonObject.getString("_id");
								// Unlike the Facebook flow, userName and email are required here;
								// if either is missing, getString throws and the catch below shows
								// the internet alert.
								String userName = jsonObject.getString("userName");
								String email = jsonObject.getString("email");

								Utils.saveUserInfoInPreference(LoginActivity.this, userID, userName, email);
								// onCreate checks this flag on later launches to skip the login
								// screen.
								Prefs.saveBoolean(LoginActivity.this, "KEY_USER_LOGEDIN", true);
								startActivity(new Intent(getApplicationContext(), MainActivity.class));
								// Sets RESULT_OK for any caller that started this activity for a
								// result, then finishes so Back does not return here.
								setResult(RESULT_OK);
								finish();
							}

						} catch (JSONException e)
						{
							// Unparseable replies and missing keys get the same internet alert as
							// a missing reply.
							e.printStackTrace();
							AppDialog.showAlert(LoginActivity.this, LoginActivity.this.getString(R.string.internet_alert),
									LoginActivity.this.getString(R.string.Ok));
						}
					}
				}
			});
			service.execute();
		} else
		{
			AppDialog.showAlert(this, this.getString(R.string.alertTitle_Network), this.getString(R.string.Ok));
		}
	}

	public void onLoginWithFacbookClick()
	{

	}

	@Override
	public void onClick(View v)
	{
		// Runs for every click before dispatch, so the keyboard closes whichever control was
		// tapped.
		Utils.hideKeyBoard(emailEditText, this);
		switch (v.getId())
		{
			// Reached only while the text watcher has this activity set as the login button's
			// listener.
			case R.id.loginButton:
				GoogleAnalyticsLogEvents.loginUser(this);
				onLoginClick();
				break;
			case R.id.loginWithFacbookButton:
				GoogleAnalyticsLogEvents.loginWithFacebook(this);
				auth_facebook_sso();
				break;
			case R.id.signUpTextView:
				startActivity(new Intent(this, SignUpActivity.class));
				break;
			default:
				break;
		}
	}


    /**
     * Set by auth_facebook_sso and read later by facebookCb and onActivityResult; handle stays
     * null until a Facebook login is first started.
     */
    private AQuery aq;
    private FacebookHandle handle;

    public void auth_facebook_sso()
    {
        if (Utils.isOnline(this))
        {

            // This wait dialog is closed by Utils.hideDialog at the end of facebookCb, whatever
            // the outcome there.
            Utils.showDialog(this, "Please wait...", true);

            aq = new AQuery(this);

            //Initialize the FacebookHandle class
            handle = new FacebookHandle(this, Utils.APP_ID, Utils.PERMISSIONS);

            // Starts single sign-on with Utils.ACTIVITY_SSO as the request code; onActivityResult
            // matches the same code to pass the result back to this handle.
            handle.sso(Utils.ACTIVITY_SSO);

            String url = "https://graph.facebook.com/me?fields=id,name,email,location,picture";

            // AQuery authorizes the Graph request with the handle and, when it completes, calls
            // the method named "facebookCb" on this activity by name, so that method's name and
            // its (String, JSONObject, AjaxStatus) signature must stay as they are.
            aq.auth(handle).ajax(url, JSONObject.class, this, "facebookCb");
        } else
        {
            AppDialog.showAlert(this, this.getString(R.string.internet_required_alert), this.getString(R.string.Ok));
        }
    }

    public void facebookCb(String url, JSONObject jo, AjaxStatus status)
    {

        // A null profile or a null handle skips the server login; the wait dialog is still hidden
        // below.
        if (jo != null && handle != null)
        {
            PLog.showLog("facebookCb : " + jo.toString());
            String fbID = "";
            String fbToken = "";
            try
            {
                fbID = jo.getString("id");
                // The id comes from the Graph profile, while the access token comes from the
                // handle that did the sign-on.
                fbToken = handle.getToken();

                invokeLoginWithFacebookService(fbID, fbToken);
            } catch (JSONException e)
            {
                // If the profile has no "id", the exception is only printed and no server login or
                // alert follows.
                e.printStackTrace();
            }
        }
        Utils.hideDialog();
    }


    private void invokeLoginWithFacebookService(String fbID, String fbToken)
    {
        if (NetworkManager.isNetworkAvailable(this))
        {
            // Unlike the email flow, these go as name-value pairs rather than a JSON body.
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("facebookID", fbID));
            params.add(new BasicNameValuePair("facebookToken", fbToken));
            PLog.showLog("invokeLoginWithFacebookService params : facebookID=" + fbID);

            LoginWithFacebookService service = new LoginWithFacebookService(params);
            service.setDataSendCompletion(new OnDataSendCompletion()
            {
                @Override
                public void onStartSendingDataToServer()
                {
                    if (!mProgressDialog.isShowing())
                    {
                        mProgressDialog.show();
                    }
                }

                @Override
                public void onCompleteSendingDataToServer(String response)
                {
                    if (mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    PLog.showLog("invokeLoginWithFacebookService response : " + response);

                    if (response.equals(Utils.KEY_SERVER_NO_RESPONSE))
                    {
                        AppDialog.showAlert(LoginActivity.this, LoginActivity.this.getString(R.string.internet_alert),
                                LoginActivity.this.getString(R.string.Ok));
                    } else
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("error"))
                            {
                                AppDialog.showAlert(LoginActivity.this, jsonObject.getString("error"), LoginActivity.this
                                        .getString(R.string.Ok));
                                GoogleAnalyticsLogEvents.facebookLoginFailed(LoginActivity.this, response);
                            } else if (jsonObject.has("_id"))
                            {
                                GoogleAnalyticsLogEvents.facebookLoginSucceeded(LoginActivity.this, response);
                                String userID = jsonObject.getString("_id");
                                // Defaults to empty strings when the server omits userName or
                                // email, so a reply with only "_id" still completes the login.
                                String userName = "";
                                String email = "";
                                if (jsonObject.has("userName"))
                                {
                                    userName = jsonObject.getString("userName");
                                }
                                if (jsonObject.has("email"))
                                {
                                    email = jsonObject.getString("email");
                                }

                                Utils.saveUserInfoInPreference(LoginActivity.this, userID, userName, email);
                                Prefs.saveBoolean(LoginActivity.this, "KEY_USER_LOGEDIN", true);
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                setResult(RESULT_OK);
                                finish();
                            }

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            AppDialog.showAlert(LoginActivity.this, LoginActivity.this.getString(R.string.internet_alert),
                                    LoginActivity.this.getString(R.string.Ok));
                        }
                    }

                }
            });
            service.execute();
        } else
        {
            AppDialog.showAlert(this, this.getString(R.string.alertTitle_Network), this.getString(R.string.Ok));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {

        // Only the single sign-on request code is handled; results for any other code are dropped.
        switch (requestCode)
        {
            case Utils.ACTIVITY_SSO:

                // handle is null if auth_facebook_sso has not run on this instance.
                if (handle != null)
                {
                    handle.onActivityResult(requestCode, resultCode, data);
                }

                break;
        }
    }

}
