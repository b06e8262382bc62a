/*
 * Robolectric tests of the sign-up, log-in and Facebook log-in screens, run against the in-process
 * server that AppTest starts. Each test builds real activities, types into their fields and clicks
 * their buttons. It then uses waitFor to pump the main looper until the activity finishes or an
 * alert appears. Finally it checks the next started activity and the stored preferences.
 */
package com.calroro.csongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.calroro.csongs.main.LoginActivity;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.main.SignUpActivity;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign up, log in, Facebook log-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest
{
	private static void fill(android.app.Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns and consumes the next activity intent the activity started, or null when there is
	 * none.
	 */
	private static Intent next(android.app.Activity activity)
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void signUpKeepsTheUserAndRefusesShortFieldsAndATakenEmail() throws Exception
	{
		final SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		fill(activity, R.id.emailEditText, "nadia@example.com");
		fill(activity, R.id.userNameEditText, "");
		fill(activity, R.id.passwordEditText, "secret1");
		// An empty user name leaves the click unhandled, so performClick returns false.
		assertFalse(activity.findViewById(R.id.signUpButton).performClick());

		fill(activity, R.id.userNameEditText, "nadia k");
		assertTrue(activity.findViewById(R.id.signUpButton).performClick());
		waitFor(activity::isFinishing);
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
		// A successful sign-up marks the user logged in and stores the typed user name.
		assertTrue(Prefs.getBoolean(activity, "KEY_USER_LOGEDIN", false));
		assertEquals("nadia k", Prefs.getString(activity, "KEY_USER_NAME", ""));

		final SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		fill(again, R.id.emailEditText, "nadia@example.com");
		fill(again, R.id.userNameEditText, "nadia two");
		fill(again, R.id.passwordEditText, "secret2");
		again.findViewById(R.id.signUpButton).performClick();
		// ProgressDialog extends AlertDialog, so the wait dialog is filtered out; only the error
		// alert for the reused email ends the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertFalse(again.isFinishing());
	}

	@Test
	public void logInRefusesAWrongPasswordWithTheServersErrorAndKeepsTheUser() throws Exception
	{
		logIn("omar@example.com");
		// The server now knows this user. Clearing the flag keeps LoginActivity from going
		// straight to MainActivity.
		Prefs.saveBoolean(context(), "KEY_USER_LOGEDIN", false);

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(activity, R.id.emailEditText, "omar@example.com");
		fill(activity, R.id.passwordEditText, "wrong1");
		assertTrue(activity.findViewById(R.id.loginButton).performClick());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertFalse(activity.isFinishing());
		assertNull(next(activity));

		fill(activity, R.id.passwordEditText, "secret1");
		activity.findViewById(R.id.loginButton).performClick();
		waitFor(activity::isFinishing);
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());

		LoginActivity kept = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the flag set by the successful log-in, a freshly built LoginActivity starts
		// MainActivity at once.
		assertEquals(MainActivity.class.getName(), next(kept).getComponent().getClassName());
	}

	@Test
	public void facebookLogInSignsTheSameIdentityInTwice() throws Exception
	{
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.loginWithFacbookButton).performClick();
		waitFor(activity::isFinishing);
		String id = Prefs.getString(activity, "KEY_USER_ID", "");
		assertFalse(id.isEmpty());

		// Only the logged-in flag is cleared, so the second Facebook sign-in, this time from the
		// sign-up screen, must store the same id.
		Prefs.saveBoolean(activity, "KEY_USER_LOGEDIN", false);
		final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		signUp.findViewById(R.id.signUpWithFacbookButton).performClick();
		waitFor(signUp::isFinishing);
		assertEquals(id, Prefs.getString(signUp, "KEY_USER_ID", ""));
	}

	@Test
	public void aFailedFacebookSignInTakesTheWaitDialogDown() throws Exception
	{
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Shows the wait dialog through Utils.showDialog, so the failing callback has one to
		// dismiss.
		Utils.showDialog(activity, "Please wait...", true);
		Dialog wait = ShadowDialog.getLatestDialog();
		// Calls the Facebook callback directly with no JSON result and a newly built AjaxStatus;
		// it must still dismiss the wait dialog.
		activity.facebookCb("https://graph.facebook.com/me", null, new AjaxStatus());
		assertFalse(wait.isShowing());
	}
}
