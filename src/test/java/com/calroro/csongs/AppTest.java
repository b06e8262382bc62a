package com.calroro.csongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calroro.csongs.db.DatabaseHandler;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.URLManager;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import musicserver.MusicServer;

/**
 * Shared by the tests: the music server replacement started in-process on a free port before the
 * app's classes read the naats.server setting, and a wait that runs the main looper while the
 * app's background requests come back.
 */
public abstract class AppTest
{
	static
	{
		if (System.getProperty("naats.server") == null)
		{
			try
			{
				int port = MusicServer.freePort();
				MusicServer.start(port);
				System.setProperty("naats.server", "127.0.0.1:" + port);
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** The app keeps one DatabaseHandler per process; each test has a new application and files. */
	@After
	public void closeDatabase() throws Exception
	{
		DatabaseHandler.getInstance().close();
		Field instance = DatabaseHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** How many broadcasts of the action the app has sent so far, from any thread. */
	private static int sent(String action)
	{
		int count = 0;
		for (Intent intent : new ArrayList<Intent>(shadowOf((Application) context()).getBroadcastIntents()))
			if (action.equals(intent.getAction()))
				count++;
		return count;
	}

	/**
	 * Taps a view whose queue task runs on its own thread and waits for the broadcast that the
	 * task sends last, so that none is still on its way when the queue screen is opened or left.
	 */
	protected static void tapAndWaitFor(String action, View view) throws Exception
	{
		final int before = sent(action);
		view.performClick();
		waitFor(() -> sent(action) > before);
	}

	/** Waits for the mini player under the screens to show the song being played. */
	protected static void waitForPlaying(Activity activity, String title) throws Exception
	{
		TextView playing = (TextView) activity.findViewById(R.id.musicControlBottomLinearLayout).findViewById(R.id.songNameTextView);
		waitFor(() -> title.equals(playing.getText().toString()));
	}

	/** Signs a new user up on the server and keeps it logged in, as SignUpActivity does. */
	protected static String logIn(String email) throws Exception
	{
		JSONObject json = new JSONObject();
		json.put("email", email);
		json.put("password", Utils.getMD5FromString("secret1"));
		json.put("username", "user " + email);
		JSONObject user = new JSONObject(NetworkManager.getHTTPPostRequestResponse(URLManager.SIGNUP_URL, json));
		Utils.saveUserInfoInPreference(context(), user.getString("_id"), user.getString("userName"), email);
		Prefs.saveBoolean(context(), "KEY_USER_LOGEDIN", true);
		return user.getString("_id");
	}
}
