/*
 * Renders the drawer's items from a string-array resource and reports taps to the hosting
 * activity. setUp must run before the drawer calls, because it stores the drawer layout, the view
 * that is the drawer and the activity as the callback. The last array entry always logs out, and
 * every other position is forwarded to onNavigationDrawerItemSelected.
 */
package com.calroro.csongs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calroro.csongs.main.LoginActivity;
import com.calroro.csongs.utils.Utils;
import com.dranonor.famous.qadri.naats.R;

public class NavigationDrawerFragment extends Fragment {

	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String[] items = getResources().getStringArray(R.array.navigation_drawer_items);
		ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closeDrawer();
				// With five items, for example, position 4 logs out: stored user info is cleared,
				// LoginActivity starts and this activity finishes, so Back cannot return to it.
				if (position == items.length - 1) {
					Utils.removeUserInfoFromPreferenceAndLogout(getActivity());
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
				} else if (mCallbacks != null) {
					mCallbacks.onNavigationDrawerItemSelected(position);
				}
			}
		});
		return listView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		// Throws ClassCastException if the host activity does not implement
		// NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) getActivity();
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
	}
}
