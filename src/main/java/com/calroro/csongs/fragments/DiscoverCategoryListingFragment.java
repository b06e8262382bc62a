/*
 * Shows one of three remote listings (genres, top charts or mood) in a grid and opens an artist
 * screen when an entry is tapped. The section number given to newInstance picks the request URL in
 * onCreateView; that URL becomes selectedFilter and the key into a static cache shared by every
 * instance. loadFromInternet fills the grid from the cache or fetches, parses and caches the
 * listing first. The click handler reads the same cached list, so it relies on the adapter having
 * been built from it.
 */
package com.calroro.csongs.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.calroro.csongs.adapter.GenresAdapter;
import com.calroro.csongs.entity.Genres;
import com.calroro.csongs.interfaces.ApiResultListener;
import com.calroro.csongs.main.MainActivity;
import com.calroro.csongs.utils.AppDialog;
import com.calroro.csongs.utils.JsonFetecher;
import com.calroro.csongs.utils.URLManager;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.dranonor.famous.qadri.naats.R;

import java.util.HashMap;

public class DiscoverCategoryListingFragment extends Fragment {

    /**
     * The fragment argument representing the section number for this fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    // Loaded listings, cached per request URL
    private static HashMap<String, Genres> data = new HashMap<String, Genres>();
    private View rootView;
    /**
     * Overwritten in onCreateView for sections 0 to 2; the click handler uses it to find which
     * cached list the grid shows.
     */
    private String selectedFilter = URLManager.GENRES_URL;
    private GenresAdapter adapter;
    private GridView list;

    /**
     * Both onAttach and onCreateView read the section number from the arguments, so instances need
     * to be built through this factory.
     */
    public static DiscoverCategoryListingFragment newInstance(int sectionNumber) {
        DiscoverCategoryListingFragment fragment = new DiscoverCategoryListingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor and restores the
     * arguments bundle.
     */
    public DiscoverCategoryListingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.discover_category_listing_fragment, container, false);
        list = (GridView) rootView.findViewById(R.id.dicover_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes the same cached list the adapter was built from; entries
                // without an id do not open a screen.
                if (data.get(selectedFilter).artist.get(position).id != null) {

                    FragmentManager fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    FragmentTransaction transeciton = fragmentManager
                            .beginTransaction();
                    transeciton.setCustomAnimations(R.anim.fadein,
                            R.anim.fadeout);
                    // Adding the transaction to the back stack lets Back return to this grid
                    // instead of leaving the activity.
                    transeciton
                            .replace(
                                    R.id.container,
                                    ArtistScreenFragment.newInstance(data.get(
                                            selectedFilter).artist
                                            .get(position)))
                            .addToBackStack(ArtistScreenFragment.class.getName())
                            .commit();
                }
            }
        });
        // Section 0 loads genres, 1 top charts and 2 mood; any other number loads nothing and
        // leaves the grid empty.
        int fragmentNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        if (fragmentNumber == 0) {
            selectedFilter = URLManager.GENRES_URL;
            loadFromInternet(selectedFilter);

        } else if (fragmentNumber == 1) {
            selectedFilter = URLManager.TOP_CHART_URL;
            loadFromInternet(selectedFilter);

        } else if (fragmentNumber == 2) {
            selectedFilter = URLManager.MOOD_URL;
            loadFromInternet(selectedFilter);

        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is cast to MainActivity, so it must be that class or a subclass.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(
                ARG_SECTION_NUMBER));
    }

    /**
     * On a cache hit the grid is rebound at once with no request. Because the cache is static, a
     * listing fetched once is reused by later instances.
     */
    private void loadFromInternet(final String type) {
        if (data.get(type) == null) {
            if (Utils.isOnline(getActivity())) {

                Bundle params = new Bundle();

                // The request URL and an encoded credential string go to execute; the parsed reply
                // arrives later in onApiResult.
                JsonFetecher dataLoader = new JsonFetecher(getActivity(),
                        "get", params);
                dataLoader.setOnApiLIstner(new ApiResultListener() {

                    // A timeout caches nothing, so the next call to loadFromInternet for this URL
                    // tries again.
                    @Override
                    public void onTimeOut() {
                    }

                    @Override
                    public void onApiResult(String result) {
                        // left before the reply came: the listing is loaded again when the screen
                        // is shown again
                        if (!isAdded())
                            return;

                        // only a JSON array is a listing; an empty reply, an error page or any
                        // other body shows the alert
                        if (result.trim().startsWith("[")) {
                            // Wrap the returned array so it maps onto Genres.artist
                            result = "{ artist : " + result + " }";

                            Genres items = paserResponse(result);

                            // Cached under its URL so the click handler and later visits find it;
                            // a failed or non-array reply is never cached.
                            data.put(type, items);
                            adapter = new GenresAdapter(getActivity(), data
                                    .get(type).artist);
                            list.setAdapter(adapter);
                        } else {
                            AppDialog.showAlert(getActivity(),
                                    getString(R.string.internet_alert),
                                    getString(R.string.Ok));
                        }

                    }

                    @Override
                    public void onBackgroundProcess(String response) {
                    }
                });
                dataLoader.execute(type, Utils.getBase64Encoded("API_USER",
                        "API_PASSWORD"));

            } else {

                // Offline, only a toast is shown and nothing is cached, so recreating the view
                // retries the request.
                Toast.makeText(getActivity(),
                        getString(R.string.internet_alert), Toast.LENGTH_LONG)
                        .show();
            }
        } else {

            adapter = new GenresAdapter(getActivity(), data.get(type).artist);
            list.setAdapter(adapter);
        }

    }

    /**
     * Gson maps the wrapped object onto Genres, filling its artist list from the array.
     */
    private Genres paserResponse(String jsonString) {
        Gson gson = new Gson();

        Genres items = gson.fromJson(jsonString, Genres.class);

        return items;
    }

    /**
     * Type 0 gives the genres header and 1 the top charts header; any other value, including 2 for
     * mood, returns null. Each call decodes a new bitmap.
     */
    public Bitmap getTitleImage(int selectedType) {
        Bitmap bmp = null;

        if (selectedType == 0) {
            bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.genres_header_image);
        } else if (selectedType == 1) {
            bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.top_charts_header_image);
        }

        return bmp;

    }

}
