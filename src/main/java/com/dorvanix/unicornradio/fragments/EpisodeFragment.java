/*
 * Shows one episode, read as JSON from the fragment's "json" argument, in a header that sits as
 * the parallax view of a list of further episodes from the same season. initView finds the header
 * views and sets up the list, then initTopEpisode fills the header from the argument and calls
 * initMoreEpisode, which requests the season's episodes with Volley and puts them in the list
 * through EpisodesAdapter. Tapping a list row writes that row's JSON back into the "json" argument
 * and reruns initTopEpisode, so the header, the list and later playback all follow that one shared
 * argument. Playback starts from the header's image button (onClick) or from an adapter row
 * (onPlayButtonClicked), and both paths end with updateEpisodeViews.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header's play button, as the play callback handed to
 * EpisodesAdapter and as the list's row click listener.
 */
public class EpisodeFragment extends VodFragment implements View.OnClickListener, VodPlayInterface, AdapterView.OnItemClickListener {

    TextView numberTextView;
    TextView newTextView;
    TextView nameTextView;
    TextView episodeDescriptionTextView;
    ImageView episodeImageView;
    ImageButton episodeImageButton;
    ParallaxListView episodeListView;
    ImageView dividerImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episode, null);
        initView(view);
        // Without this call the fragment's onCreateOptionsMenu below would not be invoked.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On tablets the menu is left unchanged; on phones the first three items are hidden and
        // disabled and the fourth is shown, which assumes the menu already holds at least four
        // items.
        if (Desing.isTabletDevice()) {
            return;
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);

            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    private void initView(View view) {
        episodeListView = (ParallaxListView) view.findViewById(R.id.episodeList);
        // Header with the selected episode, shown as the list's parallax view
        View columnPictureView = getActivity().getLayoutInflater().inflate(R.layout.top_episode_layout, episodeListView, false);
        nameTextView = (TextView) columnPictureView.findViewById(R.id.episodeTextView);
        episodeImageView = (ImageView) columnPictureView.findViewById(R.id.episodeImageView);
        episodeImageButton = (ImageButton) columnPictureView.findViewById(R.id.episodeImageButton);
        numberTextView = (TextView) columnPictureView.findViewById(R.id.numberTextView);
        newTextView = (TextView) columnPictureView.findViewById(R.id.newTextView);
        episodeDescriptionTextView = (TextView) columnPictureView.findViewById(R.id.descriptionTextView);
        dividerImageView = (ImageView) columnPictureView.findViewById(R.id.dividerImageView);
        // The header becomes the list's parallax view, so it scrolls together with the rows
        // instead of staying fixed above them.
        episodeListView.setParallaxView(columnPictureView);

        FontHelper.applyRegularFontOnTextView(nameTextView);
        FontHelper.applyRegularFontOnTextView(numberTextView);
        FontHelper.applyRegularFontOnTextView(newTextView);
        FontHelper.applyRegularFontOnTextView(episodeDescriptionTextView);

        // Zoom is off and the zoom factor stays at 1, so only the 0.5 scroll multiplier shapes the
        // header's parallax movement.
        episodeListView.getParameters().setZoomEnable(false);
        episodeListView.getParameters().setScrollMultiplier(0.5f);
        episodeListView.getParameters().setZoomFactor(1f);
        episodeImageButton.setOnClickListener(this);
        episodeListView.setOnItemClickListener(this);

        // Must run after every header view above has been found, because it writes into all of
        // them.
        initTopEpisode();
    }

    private void initTopEpisode() {
        try {
            // Any missing key, bad JSON or absent arguments in this block jumps to the catch
            // below, which leaves the header partly filled and skips the list request.
            String episodeJson = getArguments().getString("json", "");
            JSONObject jsonObject = new JSONObject(episodeJson);
            nameTextView.setText(jsonObject.getString("episode_name"));
            // An empty image URL shows the launcher icon at once; otherwise Picasso loads the URL
            // and uses that same icon while loading and on failure.
            if (jsonObject.getString("episode_image").isEmpty()) {
                episodeImageView.setImageResource(R.mipmap.ic_launcher);
            } else {
                Picasso.with(getContext()).load(jsonObject.getString("episode_image")).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(episodeImageView);
            }
            // An episode_number of "7" is shown as "episode 7".
            numberTextView.setText(String.format("episode %s", jsonObject.getString("episode_number")));
            if (jsonObject.getBoolean("episode_new")) {
                newTextView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the header layout does
                // not shift between new and old episodes.
                newTextView.setVisibility(View.INVISIBLE);
            }
            episodeDescriptionTextView.setText(jsonObject.getString("episode_description"));
            if (Desing.isLightMode()) {
                nameTextView.setTextColor(Color.BLACK);
                numberTextView.setTextColor(Color.BLACK);
                episodeDescriptionTextView.setTextColor(Color.GRAY);
                dividerImageView.setImageResource(R.mipmap.light_devider);
            } else {
                nameTextView.setTextColor(Color.WHITE);
                numberTextView.setTextColor(Color.WHITE);
                episodeDescriptionTextView.setTextColor(Color.LTGRAY);
                dividerImageView.setImageResource(R.mipmap.dark_devider);
            }
            // The list is requested only once the header has been filled without error, and again
            // every time a row is tapped.
            initMoreEpisode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMoreEpisode() {
        try {
            String episodeJson = getArguments().getString("json", "");
            JSONObject jsonObject = new JSONObject(episodeJson);
            String episodeUrl = String.format("https://%s.apphost.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s", ServerUtilities.HOST, ServerUtilities.VERSION, getString(R.string.username), jsonObject.getString("season_id"));
            // The shown episode's id is added as a second query parameter; unlike the season list
            // in EpisodesFragment, this URL carries no time parameter.
            episodeUrl += "&episode_id=" + jsonObject.getString("episode_id");
            JsonArrayRequest episodeRequest = new JsonArrayRequest(episodeUrl, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    // The response can arrive after the fragment has been detached, when
                    // getContext and getActivity would return null, so it is dropped then.
                    if (!isAdded()) {
                        return;
                    }
                    // An empty result shows the toast but still sets a new, empty adapter, which
                    // clears rows left from a previously shown episode.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(getContext(), R.string.text_no_more_episode_for_this_season, Toast.LENGTH_LONG).show();
                    }
                    // This fragment becomes the adapter's play callback, and the last argument is
                    // true where EpisodesFragment passes false.
                    EpisodesAdapter episodesAdapter = new EpisodesAdapter(getActivity(), jsonArray, EpisodeFragment.this, true);
                    episodeListView.setAdapter(episodesAdapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            // Sent on the app-wide queue; Volley delivers the listener callbacks above on the main
            // thread.
            AppController.getInstance().addToRequestQueue(episodeRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            String episodeJson = getArguments().getString("json", "");
            // The argument is parsed again on each click, so the button plays whichever episode
            // the header currently shows.
            JSONObject jsonObject = new JSONObject(episodeJson);
            if (jsonObject.getString("episode_type").equals("EPISODE_YOUTUBE")) {
                int startSecond = 0;
                // A missing or non-numeric start time leaves startSecond at 0, so playback still
                // starts from the beginning.
                try {
                    startSecond = Integer.parseInt(jsonObject.getString("youtube_start_time"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playYouTubeVideo(jsonObject.getString("episode_url"), startSecond);
            } else {
                // An episode_number of "7" with episode_name "Pilot" gives the title "7. Pilot".
                String videoTitle = String.format("%s. %s", jsonObject.getString("episode_number"), jsonObject.getString("episode_name"));
                // Any type containing "MP4" plays as video/mp4; every other non-YouTube type is
                // passed as an HLS playlist.
                String mimeType = jsonObject.getString("episode_type").contains("MP4") ? "video/mp4" : "application/x-mpegurl";
                playStandardVideo(jsonObject.getString("episode_url"), videoTitle, jsonObject.getString("episode_image_medium"), mimeType);
            }
            // Runs after either player call, but is skipped if reading any key above throws a
            // JSONException.
            updateEpisodeViews(jsonObject.getString("episode_id"), getString(R.string.username));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayButtonClicked(String episode_id, String episode_type, String episode_url, String episode_title, String episode_image_url, int startSecond) {
        if (episode_type.equals("EPISODE_YOUTUBE")) {
            playYouTubeVideo(episode_url, startSecond);
        } else {
            String mimeType = episode_type.contains("MP4") ? "video/mp4" : "application/x-mpegurl";
            playStandardVideo(episode_url, episode_title, episode_image_url, mimeType);
        }
        updateEpisodeViews(episode_id, getString(R.string.username));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows are the adapter's JSONObject items; the null check skips positions without one.
        JSONObject jsonObject = (JSONObject) adapterView.getItemAtPosition(i);
        if (jsonObject != null) {
            // Overwriting the argument makes later onClick calls and the header rebuild use the
            // tapped episode.
            getArguments().putString("json", jsonObject.toString());
            initTopEpisode();
        }
    }
}
