/*
 * Shows one program's seasons as tabs, fetches each season's episode list when its tab is
 * selected, and lets the user play a season promo or open an episode. initViews binds and styles
 * the views, then calls loadSeasons with the "program_id" argument. The seasons response fills
 * seasonsJsonArray, adds one tab per season and runs onTabSelected for the first tab, which
 * updates the header and calls loadEpisodes. loadEpisodes either reuses an "episodes" array
 * already stored inside that season's JSON object or downloads it and stores it there, then
 * loadEpisodeTable fills the list. Season numbers passed between these methods are one-based tab
 * positions, so the array index is seasonNumber - 1.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EpisodesAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the play callback handed to EpisodesAdapter, the click listener for both image buttons,
 * the tab listener and the episode list listener, all registered in initViews.
 */
public class SeasonsFragment extends VodFragment implements VodPlayInterface,View.OnClickListener,TabLayout.OnTabSelectedListener,AdapterView.OnItemClickListener {

    private TextView seasonTextView;
    private ImageButton seasonsImageButton;
    private TextView newTextView;
    private ImageButton promoImageButton;
    private FrameLayout seasonsFrameLayout;
    private TabLayout seasonsTabLayout;
    private TextView descriptionTextView;
    private ListView episodesListView;
    /**
     * Null until the first non-empty seasons response arrives; each season object later gains an
     * "episodes" array once it is fetched, which serves as a per-season cache.
     */
    private JSONArray seasonsJsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_seasons, null);

        initViews(viewRoot);
        // Required so the host calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        return viewRoot;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tablets keep the inflated menu unchanged; phones hide and disable the first three items
        // and show the fourth, which assumes the menu has at least four items.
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

    @Override
    public void onPause() {
        super.onPause();
        Log.d(SeasonsFragment.class.getSimpleName(),"onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initViews(View view)
    {

        seasonTextView = (TextView)view.findViewById(R.id.seasonTextView);
        seasonsImageButton = (ImageButton)view.findViewById(R.id.seasonsImageButton);
        newTextView = (TextView)view.findViewById(R.id.newTextView);
        promoImageButton = (ImageButton)view.findViewById(R.id.promoImageButton);
        seasonsFrameLayout = (FrameLayout)view.findViewById(R.id.seasonsFrameLayout);
        seasonsTabLayout = (TabLayout)view.findViewById(R.id.seasonsTabLayout);
        descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);
        episodesListView = (ListView)view.findViewById(R.id.episodeslistView);
        // Only phones get the background color; Color.parseColor throws IllegalArgumentException
        // if the design string cannot be parsed.
        if(!Desing.isTabletDevice())
        {
            String backgroudColor = Desing.getDesingColor("background_color");
            view.findViewById(R.id.seasonsLinearLayout).setBackgroundColor(Color.parseColor(backgroudColor));
        }

        FontHelper.applyRegularFontOnTextView(seasonTextView);
        FontHelper.applyRegularFontOnTextView(newTextView);
        FontHelper.applyRegularFontOnTextView(descriptionTextView);

        // Light mode uses dark text and dark mode uses light text; the tab colors are given as
        // (normal, selected).
        if(Desing.isLightMode())
        {
            seasonTextView.setTextColor(Color.BLACK);
            seasonsTabLayout.setTabTextColors(Color.GRAY,Color.BLACK);
            descriptionTextView.setTextColor(Color.GRAY);
        }
        else
        {
            seasonTextView.setTextColor(Color.WHITE);
            seasonsTabLayout.setTabTextColors(Color.LTGRAY,Color.WHITE);
            descriptionTextView.setTextColor(Color.LTGRAY);
        }

        // With zero indicator height the selected tab is marked only by its text color.
        seasonsTabLayout.setSelectedTabIndicatorHeight(0);

        seasonsImageButton.setOnClickListener(this);
        promoImageButton.setOnClickListener(this);
        seasonsTabLayout.addOnTabSelectedListener(this);
        episodesListView.setOnItemClickListener(this);

        // Lets the description scroll when its text is longer than the lines it is allowed to
        // show.
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());

        // Runs last so every view and listener is bound before the asynchronous response can use
        // them.
        loadSeasons(getArguments().getString("program_id"));

    }

    private void loadSeasons(String programId)
    {
        String URL = String.format("https://%s.radio-app.example/account/users.assets/%s/%s/json/seasons.php?program_id=%s",ServerUtilities.HOST,ServerUtilities.VERSION,getString(R.string.username),programId);
        // A millisecond timestamp makes each URL unique, so an earlier cached response is not
        // reused.
        URL+="&time="+System.currentTimeMillis();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray seasonsResult) {
                        // The response can arrive after the fragment is detached, when its
                        // context, resources and views can no longer be used, so the work is
                        // skipped.
                        if (!isAdded()) {
                            return;
                        }

                        // With no seasons the user only sees a toast: no tabs are added and
                        // seasonsJsonArray is left as it was.
                        if(seasonsResult.length() == 0)
                        {
                            Toast.makeText(SeasonsFragment.this.getContext(),R.string.text_no_seasons_for_this_show,Toast.LENGTH_LONG).show();

                        }
                        else {
                            seasonsJsonArray = seasonsResult;
                            try {

                                // Each tab is labelled from season_number, so a value of "3" gives
                                // "Season 3".
                                for (int i = 0; i < seasonsJsonArray.length(); i++)
                                    seasonsTabLayout.addTab(seasonsTabLayout.newTab().setText(String.format("Season %s",seasonsJsonArray.getJSONObject(i).getString("season_number"))));
                                // Calling the listener directly fills the title, description and
                                // promo button for the first season and starts loading its
                                // episodes.
                                onTabSelected(seasonsTabLayout.getTabAt(0));

                                loadEpisodes(seasonsJsonArray.getJSONObject(0).getString("season_id"),1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * seasonNumber is one-based: tab position 2 gives seasonNumber 3 and reads array index 2.
     * getBoolean throws JSONException if "season_new" is missing, and the caller only logs it.
     */
    private void loadEpisodes(String seasonId, final int seasonNumber) throws JSONException {
        if(seasonsJsonArray.getJSONObject(seasonNumber-1).getBoolean("season_new"))
            newTextView.setVisibility(View.VISIBLE);
        else
            newTextView.setVisibility(View.GONE);

        // Episodes already stored for this season are shown at once, with no network request.
        if(seasonsJsonArray.getJSONObject(seasonNumber-1).has("episodes"))
        {
            loadEpisodeTable(seasonNumber);
        }
        else {

            String URL = String.format("https://%s.radio-app.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s", ServerUtilities.HOST, ServerUtilities.VERSION, getString(R.string.username), seasonId);
            URL += "&time=" + System.currentTimeMillis();
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL,
                    new com.android.volley.Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(final JSONArray episodesResult) {
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            // Storing the result in the season object lets a later visit to this
                            // tab take the cached branch above.
                            seasonsJsonArray.getJSONObject(seasonNumber-1).put("episodes",episodesResult);
                            // The table is drawn only if the user is still on this season's tab.
                            // Example: the user taps Season 1, then Season 2 before Season 1's
                            // reply arrives; Season 1's episodes are cached, but the Season 2 list
                            // is left alone.
                            if(seasonsTabLayout.getSelectedTabPosition() == seasonNumber-1)
                                loadEpisodeTable(seasonNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                            }

                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });


            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * An empty episode array shows a toast and hides the list with INVISIBLE, so it keeps its
     * layout space. Otherwise a new adapter is built over the cached array, with this fragment as
     * its play callback.
     */
    private void loadEpisodeTable(final int seasonNumber) throws JSONException
    {
        if(seasonsJsonArray.getJSONObject(seasonNumber-1).getJSONArray("episodes").length()==0) {
            Toast.makeText(getContext(),R.string.text_no_episodes_for_this_season,Toast.LENGTH_LONG).show();
            episodesListView.setVisibility(View.INVISIBLE);
        }
        else {
            EpisodesAdapter episodesAdapter = new EpisodesAdapter(getActivity(), seasonsJsonArray.getJSONObject(seasonNumber - 1).getJSONArray("episodes"), this,false);
            episodesListView.setAdapter(episodesAdapter);
            episodesListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayButtonClicked(String id, final String type, final String URL, String mediaTitle, String imgURL, int seekTime) {
        // YouTube types are played with the seekTime offset. MP4 and M3U8 types go to the standard
        // player with a MIME type, and any other type plays nothing.
        if (type.equals("SEASON_YOUTUBE") || type.equals("EPISODE_YOUTUBE")) {
           playYouTubeVideo(URL,seekTime);
        }
        else if (type.equals("SEASON_MP4") || type.equals("SEASON_M3U8") || type.equals("EPISODE_MP4") || type.equals("EPISODE_M3U8")) {
            // HLS is the default. "EPISODE_MP4" switches to video/mp4, while "SEASON_M3U8" keeps
            // application/x-mpegurl.
            String mimeType = "application/x-mpegurl";
            if(type.contains("MP4"))
                mimeType = "video/mp4";
            playStandardVideo(URL,mediaTitle,imgURL,mimeType);
        }

        // Every episode type, including an unrecognised one that played nothing, reports a view
        // for that id under the configured username.
        if(type.contains("EPISODE"))
        {
            updateEpisodeViews(id,getString(R.string.username));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.seasonsImageButton:
            {
                // Toggles the seasons panel. Collapsed, the description is held to exactly 2
                // lines; expanded, it may grow to 100 lines.
                if(seasonsFrameLayout.isShown())
                {
                    seasonsImageButton.setImageResource(R.mipmap.more_channels);
                    seasonsFrameLayout.setVisibility(View.GONE);
                    descriptionTextView.setMaxLines(2);
                    descriptionTextView.setMinLines(2);
                }
                else {
                    seasonsImageButton.setImageResource(R.mipmap.less_channels);
                    seasonsFrameLayout.setVisibility(View.VISIBLE);
                    descriptionTextView.setMaxLines(100);
                    descriptionTextView.setMinLines(2);
                    Log.d("CountLines",""+descriptionTextView.getLineCount());
                }
            }
            break;
        case R.id.promoImageButton:
        {
            try {
                // The start time stays 0 when youtube_start_time is missing or not numeric,
                // because the inner catch swallows the error so the promo can still play.
                int started_time = 0;
                try{started_time = Integer.parseInt(seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("youtube_start_time"));}catch(Exception e){e.printStackTrace();}
                // The selected tab position indexes seasonsJsonArray directly, zero-based.
                // season_promo is passed as the media URL and the current header text as the
                // title.
                onPlayButtonClicked(seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("season_id"),
                        seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("season_type"), seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("season_promo"),
                        seasonTextView.getText().toString(),seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("season_image_medium"),started_time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            // The promo button is hidden when season_promo is empty. getString throws if a key is
            // missing, which leaves the title, description and episodes unchanged.
            if(seasonsJsonArray.getJSONObject(tab.getPosition()).getString("season_promo").isEmpty())
                promoImageButton.setVisibility(View.GONE);
            else
                promoImageButton.setVisibility(View.VISIBLE);
            seasonTextView.setText(tab.getText());
            descriptionTextView.setText(seasonsJsonArray.getJSONObject(tab.getPosition()).getString("season_description"));
            // Adding 1 converts the zero-based tab position into the one-based season number that
            // loadEpisodes expects.
            loadEpisodes(seasonsJsonArray.getJSONObject(tab.getPosition()).getString("season_id"),tab.getPosition()+1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        EpisodeFragment episodeFragment = new EpisodeFragment();
        // The adapter's items are JSONObjects; the chosen episode is passed to EpisodeFragment as
        // a string under the "json" key.
        JSONObject seletedEpisode = (JSONObject)adapterView.getItemAtPosition(i);

        Bundle bundle = new Bundle();
        bundle.putString("json",seletedEpisode.toString());
        episodeFragment.setArguments(bundle);

        // The episode fragment replaces the mainFrameLayout content under its class-name tag and
        // is added to the back stack, so Back returns to the seasons view.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if(Desing.isTabletDevice())
        {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right).replace(R.id.mainFrameLayout,episodeFragment, EpisodeFragment.class.getSimpleName()).addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
        else
        {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right).replace(R.id.mainFrameLayout,episodeFragment, EpisodeFragment.class.getSimpleName()).addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
    }
}
