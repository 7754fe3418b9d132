/*
 * Shows one YouTube video, passed in as a JSON string under the "json" argument, as a title, a
 * scrollable description and a thumbnail. Tapping the thumbnail launches the YouTube standalone
 * player. Before launching it stops the radio service, the podcast service if it is playing, and
 * the playlist player. The parsed JSON stays in a field so the click handler can read the start
 * time later. Player launch failures come back through onActivityResult under request code 1 and
 * are shown as a dialog or a toast.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ui.NetworkImageView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppConfiguration;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FullYouTubeFragment extends Fragment {

    private LinearLayout linearLayout;
    private TextView youtubeTitleMarquerreTextView;
    private TextView youtubeDescriptionTextView;
    private NetworkImageView youTubeThumbnailView;

    /**
     * Parsed arguments, kept after initViews so the thumbnail click handler can read
     * "youtube_start_time" when the user taps.
     */
    JSONObject youtube;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.full_youtube_layout, null);
        initViews(v);

        // Playlist playback is stopped as soon as this screen's view is created, not only when the
        // video is launched.
        PlaylistPlayerManager.getInstance().stopAllAndReset();
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tablets keep the menu as inflated; only phones get the item changes below.
        if (Desing.isTabletDevice()) {
            return;
        }
        // On phones the first three items are hidden and disabled and the fourth is shown, so the
        // menu must hold at least four items or getItem throws.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);

    }


    public void initViews(View v) {
        linearLayout = (LinearLayout) v.findViewById(R.id.fullYoutubeLinearlayout);

        youtubeTitleMarquerreTextView = (TextView) v.findViewById(R.id.fullYoutubeTitleMarquerreTextView);

        youTubeThumbnailView = (NetworkImageView) v.findViewById(R.id.fullYouYubeThumbnailView);


        youtubeDescriptionTextView = (TextView) v.findViewById(R.id.fullYouTubeDescriptionTextView);

        FontHelper.applyRegularFontOnTextView(youtubeTitleMarquerreTextView);
        FontHelper.applyRegularFontOnTextView(youtubeDescriptionTextView);


        if (Desing.isLightMode()) {
            youtubeTitleMarquerreTextView.setTextColor(Color.BLACK);
            youtubeDescriptionTextView.setTextColor(Color.BLACK);
        } else {
            youtubeTitleMarquerreTextView.setTextColor(Color.WHITE);
            youtubeDescriptionTextView.setTextColor(Color.WHITE);

        }


        try {
            // A missing key or a JSONException in any of the lookups below ends the block early,
            // so the views set after that point keep their layout defaults and no click listener
            // is attached.
            youtube = new JSONObject(getArguments().getString("json", ""));

            youtubeTitleMarquerreTextView.setText(youtube.getString("youtube-title"));

            youtubeDescriptionTextView.setText(youtube.getString("youtube-desc"));

            youtubeDescriptionTextView.setScrollbarFadingEnabled(true);
            youtubeDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());

            // "youtube-url" holds a video ID, not a full URL: it fills the thumbnail path here and
            // is passed as the video ID to the player.
            youTubeThumbnailView.setImageUrl(String.format("https://i.ytimg.com/vi/%s/hqdefault.jpg", youtube.getString("youtube-url"))
                    , AppController.getInstance().getImageLoader());
            // The ID is stored as the view's tag so the click handler reads it from the clicked
            // view.
            youTubeThumbnailView.setTag(youtube.getString("youtube-url"));

            youTubeThumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String videoId = view.getTag().toString();
                    int startTime;


                    try {
                        // The start time is in seconds; for example "90" becomes 90 * 1000 = 90000
                        // ms. A missing key or non-numeric text falls back to 0, so playback
                        // starts at the beginning.
                        startTime = Integer.parseInt(youtube.getString("youtube_start_time"));

                    } catch (Exception ex) {
                        startTime = 0;
                        ex.printStackTrace();
                    }
                    int startTimeMilis = startTime * 1000;

                    AppConfiguration appConfiguration = CommonCode.getInstance().appConfiguration;

                    // With no configuration or no developer key the tap does nothing.
                    if (appConfiguration != null) {

                        if (appConfiguration.YoutubeDeveloperKey == null) {
                            return;
                        }

                        // The two trailing flags ask the player to autoplay and to open full
                        // screen rather than as a lightbox.
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), appConfiguration.YoutubeDeveloperKey, videoId, startTimeMilis, true, false);
                        // Nothing is stopped and nothing launches unless some installed app can
                        // handle the player intent.
                        if (canResolveIntent(intent)) {

                            //Stopping the radio if it's playing

                            getActivity().stopService(new Intent(getActivity(), RadioService.class));

                            //Stopping the podcast if it's playing
                            if (PodcastService.isPlaying) {
                                getActivity().stopService(new Intent(getActivity(), PodcastService.class));

                            }

                            // Stops the playlist player again right before the hand-off, since it
                            // may have been restarted since onCreateView.
                            PlaylistPlayerManager.getInstance().stopAllAndReset();


                            // Request code 1 is the value onActivityResult checks for.
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Phones take the background color from the design settings.
        if (!Desing.isTabletDevice()) {
            v.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only non-OK results from the player launch are handled. A user-recoverable error shows
        // the library's error dialog; any other error shows a toast with the reason.
        if (requestCode == 1  && resultCode != Activity.RESULT_OK) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(getActivity(), 0).show();
            } else {
                String errorMessage = String.format(
                        "There was an error initializing the YouTubePlayer (%1$s)",
                        errorReason.toString());
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true if there are apps that can handle the given intent
     */
    private boolean canResolveIntent(Intent intent) {
        // Passing 0 as flags applies no extra filtering to the query.
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

}
