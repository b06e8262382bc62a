/*
 * Shows the Discover screen: three buttons over a list of section names fetched as JSON.
 * onCreateView wires the buttons and loads the top charts. The chart and mood buttons call
 * loadSection with another URL, and its callback replaces the lists field and rebuilds the
 * ListView adapter from the names. A row tap reads that same field by position to open the entry's
 * album screen, and the artists button opens the category listing. Both screens open through
 * openFragment, which swaps the container and pushes a back-stack entry.
 */
package com.calroro.csongs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calroro.csongs.entity.Lists;
import com.calroro.csongs.interfaces.ApiResultListener;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.JsonFetecher;
import com.calroro.csongs.utils.URLManager;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

public class DiscoverFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_SECTION_NUMBER = "section_number";
	private ListView listView;
	/**
	 * Holds the parsed entries of the last loaded section. Row positions index into it because the
	 * adapter's names are added in the same order.
	 */
	private ArrayList<Lists> lists = new ArrayList<Lists>();

	public static DiscoverFragment newInstance(int sectionNumber) {
		DiscoverFragment fragment = new DiscoverFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public DiscoverFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
		rootView.findViewById(R.id.topChartsButton).setOnClickListener(this);
		rootView.findViewById(R.id.moodsButton).setOnClickListener(this);
		rootView.findViewById(R.id.artistsButton).setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.discoverListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFragment(DiscoverAlbumScreenFragment.newInstance(lists.get(position)._id));
			}
		});
		// Runs on every view creation, so coming back from the back stack reloads the top charts,
		// not the section last shown.
		loadSection(URLManager.TOP_CHART_URL);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topChartsButton:
			loadSection(URLManager.TOP_CHART_URL);
			break;
		case R.id.moodsButton:
			loadSection(URLManager.MOOD_URL);
			break;
		// The artists button is the only other view given this listener.
		default:
			// DiscoverCategoryListingFragment section 0 is the genres/artists listing
			openFragment(DiscoverCategoryListingFragment.newInstance(0));
		}
	}

	/**
	 * Replaces whatever is in R.id.container and names the back-stack entry after the new
	 * fragment's class, so Back restores this screen.
	 */
	private void openFragment(Fragment fragment) {
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fadein, R.anim.fadeout)
				.replace(R.id.container, fragment)
				.addToBackStack(fragment.getClass().getName()).commit();
	}

	private void loadSection(String url) {
		JsonFetecher dataLoader = new JsonFetecher(getActivity(), "get", new Bundle());
		dataLoader.setOnApiLIstner(new ApiResultListener() {

			@Override
			public void onTimeOut() {
			}

			@Override
			public void onBackgroundProcess(String response) {
			}

			@Override
			public void onApiResult(String result) {
				// The reply can arrive after the fragment is detached; without this check
				// getActivity() and getString() would have no host.
				if (!isAdded())
					return;
				// An empty reply shows the connection alert and keeps the previous list and
				// adapter.
				if (result.equals("")) {
					AppDialog.showAlert(getActivity(), getString(R.string.internet_alert), getString(R.string.Ok));
					return;
				}
				lists = new Gson().fromJson(result, new TypeToken<ArrayList<Lists>>() {
				}.getType());
				ArrayList<String> names = new ArrayList<String>();
				for (Lists item : lists)
					names.add(item.name);
				listView.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, names));
			}
		});
		dataLoader.execute(url, Utils.getBase64Encoded("API_USER", "API_PASSWORD"));
	}
}
