package com.calroro.csongs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranonor.famous.qadri.naats.R;

public class DiscoverFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_SECTION_NUMBER = "section_number";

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
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// DiscoverCategoryListingFragment: 0 artists, 1 top charts, 2 moods
		int section = v.getId() == R.id.topChartsButton ? 1 : v.getId() == R.id.moodsButton ? 2 : 0;
		Fragment fragment = DiscoverCategoryListingFragment.newInstance(section);
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fadein, R.anim.fadeout)
				.replace(R.id.container, fragment)
				.addToBackStack(fragment.getClass().getName()).commit();
	}
}
