/*
 * Lists the station's programs in a grid filled from a JSON array fetched with Volley. onResume
 * reattaches an already built ProgramAdapter, or calls onRefresh when none exists yet. onRefresh
 * turns grid scrolling off, and onResponse or onErrorResponse turn it back on and stop the swipe
 * spinner. A tap opens SeasonsFragment for the item's program_id, and a long press shows the
 * program description in an alert. The adapter receives this fragment as its VodPlayInterface, so
 * its play buttons call back into onPlayButtonClicked.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.CustomActionBarTitles;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ProgramAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Programs Fragment: Shows all the programs from radioserver
 */

public class ProgramsFragment extends VodFragment implements Response.Listener<JSONArray>,Response.ErrorListener, AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemLongClickListener,VodPlayInterface {

    GridView programsGridView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Outlives the view, because onCreateView inflates a new grid each time. A non-null value
     * makes onResume reuse the loaded data instead of fetching again.
     */
    ProgramAdapter programAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_* attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.programs_layout,null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(ProgramsFragment.class.getSimpleName(), "onResume");
        // The first resume has no adapter, so it starts the network load. Later resumes only
        // attach the cached adapter to the freshly inflated grid.
        if(programAdapter != null) {
            programsGridView.setAdapter(programAdapter);
        } else{
            onRefresh();
        }

        // The cast assumes phones are hosted by PhoneMainActivity. Tablets skip the title update.
        if(!Desing.isTabletDevice()) {
            PhoneMainActivity phoneMainActivity = (PhoneMainActivity) getActivity();
            String title = CommonCode.getInstance().getActionBarTitle(CustomActionBarTitles.Programs, getActivity());
            if (phoneMainActivity != null)
                phoneMainActivity.setActionBarTitle(title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(ProgramsFragment.class.getSimpleName(),"onPause");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones this expects at least four items in the host's menu. It hides and disables the
        // first three and shows the fourth.
        if(Desing.isTabletDevice())
            return;

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);

    }

    public void initViews(View view) {
        programsGridView = (GridView) view.findViewById(R.id.programsGridView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.programsSwipeRefreshLayout);

        // parseColor throws IllegalArgumentException if the design colour string is not a valid
        // colour.
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            view.findViewById(R.id.programFrameLayout).setBackgroundColor(Color.parseColor(backgroundColor));
        }

        programsGridView.setOnItemClickListener(this);
        programsGridView.setOnItemLongClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
        // Items are the JSONObjects the adapter was built from. A missing program_id or
        // program_name throws, the empty catch absorbs it, and the tap then does nothing.
        JSONObject json = (JSONObject) gridView.getItemAtPosition(position);

        try {
            SeasonsFragment seasonsFragment = new SeasonsFragment();

            Bundle bundle = new Bundle();
            bundle.putString("program_id", json.getString("program_id"));
            seasonsFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Both branches run the same replace-and-back-stack transaction. Only phones also set
            // the action bar title to the program name.
            if (Desing.isTabletDevice())
                fragmentTransaction
                        .setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, seasonsFragment, SeasonsFragment.class.getSimpleName())
                        .addToBackStack("MOSAIS_RADIO_STACK")
                        .commit();
            else {
                fragmentTransaction
                        .setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, seasonsFragment, SeasonsFragment.class.getSimpleName())
                        .addToBackStack("MOSAIS_RADIO_STACK")
                        .commit();
                ((PhoneMainActivity) getActivity()).setActionBarTitle(json.getString("program_name"));
            }
        }catch (Exception e){

        }
    }

    /*
    Get the list of all shows from the server
     */

    @Override
    public void onRefresh() {
            // Scrolling stays off until onResponse or onErrorResponse switches it back on.
            programsGridView.setScrollContainer(false);
            // The URL combines the server host, the app's username resource and the API version.
            String baseUrl = String.format("https://%s.radiohost.example/account/users.assets/%s/json/%s/programs.json",ServerUtilities.HOST, getString(R.string.username), ServerUtilities.VERSION);
            // The millisecond timestamp gives every request a distinct URL, so a response cached
            // for an earlier request is not reused. This fragment is both the success and the
            // error listener.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(baseUrl+"?time="+System.currentTimeMillis(), this, this);
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public void onResponse(final JSONArray jsonArray) {
        // The response can arrive after the fragment has been detached, when getContext() would be
        // null.
        if (!isAdded())
            return;

        // On an empty array only a toast is shown, and any previously attached adapter stays in
        // place.
        if(jsonArray.length() == 0){
            Toast.makeText(getContext(), R.string.text_no_shows_to_display,Toast.LENGTH_LONG).show();
        }else{
            if(programsGridView != null) {
                // Passes the grid's current pixel size. Before the grid has been laid out both
                // values are 0.
                programAdapter = new ProgramAdapter(getContext(), jsonArray,this,
                        programsGridView.getWidth(), programsGridView.getHeight());
                programsGridView.setAdapter(programAdapter);
                programsGridView.setScrollContainer(true);
            }
        }

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The null checks cover an error arriving when the views were never created.
        if(programsGridView != null)
            programsGridView.setScrollContainer(true);

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    /*
    Show program description in alert when a user press on an item for long time
     */

    @Override
    public boolean onItemLongClick(AdapterView<?> gridView, View view, int position, long itemID) {
        // Uses the same JSONObject items as onItemClick. A missing name or description is logged,
        // and no alert appears.
        JSONObject object = (JSONObject) gridView.getItemAtPosition(position);

        try {
            new AlertHelper(getContext(), AlertHelper.SUCCESS_TYPE)
                    .setCustomImage(R.mipmap.light_programs)
                    .setTitleText(object.getString("program_name"))
                    .setContentText(object.getString("program_description"))
                    .setConfirmText(getString(R.string.ok))
                    .setFontStyle(FontHelper.getRegularType())
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onPlayButtonClicked(String show_id, String showPromoType, String videoURLs, String showTitle, String showImageURL, int startSecond) {

        // YouTube promos keep startSecond. For example, "PROMO_M3U8" plays through the standard
        // player as "application/x-mpegurl". Any other promo type is ignored.
        if (showPromoType.equals("PROMO_YOUTUBE")) {
            playYouTubeVideo(videoURLs, startSecond);
        } else if (showPromoType.equals("PROMO_MP4") || showPromoType.equals("PROMO_M3U8")) {
            String mimeType = showPromoType.equals("PROMO_MP4") ? "video/mp4" : "application/x-mpegurl";
            playStandardVideo(videoURLs, showTitle, showImageURL, mimeType);
        }
    }
}
