/*
 * Runs the app's launcher activity under Robolectric from a plain main method, with the local
 * music server started first. main takes the port from the first argument, or else from
 * MusicServer.freePort. It stores the address in the naats.server system property and runs launch
 * through JUnitCore. It then stops the server and exits with 0 on success, 1 otherwise. launch
 * finds the launcher activity through the package manager, builds it, and prints the window's
 * visible views as an indented tree, with TextView text in quotes.
 */
package com.calroro.csongs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import musicserver.MusicServer;

/**
 * The README's start: the music server replacement on this machine, then the launcher activity
 * under Robolectric, printing what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : MusicServer.freePort();
		MusicServer server = MusicServer.start(port);
		System.setProperty("naats.server", "127.0.0.1:" + port);
		boolean ok = JUnitCore.runClasses(StartApp.class).wasSuccessful();
		server.stop();
		System.exit(ok ? 0 : 1);
	}

	@Test
	public void launch() throws Exception
	{
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("Started " + launcher.getSimpleName() + ", server at " + System.getProperty("naats.server"));
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent)
	{
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A hidden view is not printed, but its children are still visited.
		if (view.getVisibility() == View.VISIBLE)
			System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
