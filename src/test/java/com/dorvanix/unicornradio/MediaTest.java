/*
 * Exercises the YouTube, SoundCloud, MixCloud, program, video player and webcam screens of the
 * phone and tablet main activities under Robolectric. Most tests open a menu item, tap rows
 * through click, which waits for the row and lets the main looper run, then find the pushed
 * fragment by type with fragment. Playback is checked through the VIEW intents the screens start,
 * their YouTube standalone player extras, and backend counters read before and after the action. A
 * few private fields (a refresh listener, a progress handler and its runnable) are reached by
 * reflection. Two tests make paused AsyncTasks run inline so a refresh finishes before the next
 * step.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.adapters.MixCloudAdapter;
import com.dorvanix.unicornradio.adapters.SoundCloudAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Webcams;
import com.dorvanix.unicornradio.fragments.EpisodeFragment;
import com.dorvanix.unicornradio.fragments.FullMixCloudFragment;
import com.dorvanix.unicornradio.fragments.FullSoundCloudFragment;
import com.dorvanix.unicornradio.fragments.FullYouTubeFragment;
import com.dorvanix.unicornradio.fragments.MixCloudFragment;
import com.dorvanix.unicornradio.fragments.SeasonsFragment;
import com.dorvanix.unicornradio.fragments.SoundCloudFragment;
import com.dorvanix.unicornradio.fragments.YoutubeChannelFragment;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.MediaHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** YouTube, SoundCloud, MixCloud, programs/seasons/episodes, the video player and webcams, through the menu. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Played by the second episode; the video player tests register media info for it.
     */
    private static final String MP4 = "https://video.streamhost.example/vod/rise-s1e2.mp4";
    /**
     * Played by the third episode; the bad-URL test registers no media info for it, unlike MP4.
     */
    private static final String HLS = "https://video.streamhost.example/vod/rise-s1e3.m3u8";

    @Before
    public void aBrowserShowsYouTubeLinks() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("www.youtube.com", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void youTubeListOpensTheVideoAndPlaysItAfterStoppingTheRadio() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        AppDriver.openMenuItem(main, "Youtube");
        assertTrue(AppDriver.visibleTexts(main).contains("A Day at the Station"));
        // Row 1 is the video whose description is checked next; row 0 is not tapped.
        click(list(main, R.id.refershListView), 1);
        FullYouTubeFragment full = fragment(main, FullYouTubeFragment.class);
        assertEquals("Behind the scenes at Unicorn Radio.", text(full.getView(), R.id.fullYouTubeDescriptionTextView));
        full.getView().findViewById(R.id.fullYouYubeThumbnailView).performClick();
        // The radio service must be stopped before the video opens; stoppedRadio consumes the
        // stopped-service queue while it searches it.
        assertTrue(stoppedRadio(main));
        Intent play = nextView(main);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("P9wLm2Qd4Ts", play.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));
        // The video opens at a start offset of 15000 ms rather than at zero.
        assertEquals(15000, play.getIntExtra(YouTubeStandalonePlayer.EXTRA_START_TIME_MILLIS, -1));
    }

    @Test
    public void youTubeChannelPagesOnPullUpAndStartsOverOnPullDown() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Adding a channel id to the saved setup before the menu item is opened makes Youtube show
        // the channel listing, whose fragment is fetched below.
        JSONObject setup = AppSetup.getJsonObject(AppSetup.getPreference()).put("youtube_channel_id", "UCunicornradio1001");
        AppSetup.saveInPrefrecenc("[" + setup + "]");
        AppDriver.openMenuItem(main, "Youtube");
        ListView list = list(main, R.id.refershListView);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 19, 10000)); // 20 results, minus the channel
        YoutubeChannelFragment channel = fragment(main, YoutubeChannelFragment.class);
        // The refresh listener is a private field, so it is read by reflection and called directly
        // instead of simulating a swipe.
        Field field = YoutubeChannelFragment.class.getDeclaredField("onRefreshListener");
        field.setAccessible(true);
        SwipyRefreshLayout.OnRefreshListener refresh = (SwipyRefreshLayout.OnRefreshListener) field.get(channel);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the page is fetched before the list's thread goes on
        refresh.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(list.getCount(), list.getAdapter().getCount()); // the list is told of every change it shows
        // A pull from the bottom appends the next page: 19 rows grow to 23, so that page adds 4.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 23, 10000));
        refresh.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // A second bottom pull finds no further page and only shows a toast, leaving the list as
        // it was.
        assertEquals("No more videos", ShadowToast.getTextOfLatestToast());
        refresh.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // A pull from the top drops the appended page and reloads the first one, back to 19 rows
        // with the live session first.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 19, 10000));
        assertEquals("Unicorn Radio Live Session", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.youYubeTitleTextView)).getText().toString());
    }

    @Test
    public void soundCloudShowsArtworkAndOpensTheTrackWidget() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        AppDriver.openMenuItem(main, "SoundCloud");
        ListView list = list(main, R.id.refershListView);
        // Picasso hands its results over after a delay: let the clock run
        assertTrue(AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Row 1's artwork has loaded once its image view holds any drawable.
            return ((ImageView) list.getChildAt(1).findViewById(R.id.soundcloudImageView)).getDrawable() != null;
        }, 15000));
        click(list, 1);
        // The full screen writes its player page into the WebView with loadDataWithBaseURL, so the
        // HTML is read back from the shadow, not from a network load.
        String page = shadowOf(fragment(main, FullSoundCloudFragment.class).getView().<WebView>findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The track URL is percent-encoded inside the widget's url parameter, and the widget
        // starts playing on its own.
        assertTrue(page, page.contains("src=\"https://w.soundcloud.com/player/?url=https%3A%2F%2Fapi.soundcloud.com%2Ftracks%2F293847562&auto_play=true"));
    }

    @Test
    public void mixCloudListOpensTheShowWidget() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        AppDriver.openMenuItem(main, "Mixcloud");
        assertTrue(AppDriver.visibleTexts(main).contains("Friday Club Night"));
        click(list(main, R.id.refershListView), 0);
        WebView web = fragment(main, FullMixCloudFragment.class).getView().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The show path is percent-encoded into the feed parameter of the iframe source, with the
        // cover hidden and playback started on its own.
        assertTrue(page, page.contains("src=\"https://www.mixcloud.com/widget/iframe/?hide_cover=1&feed=%2Funicornradio%2Fchill-sunday%2F&auto_play=true"));
        assertTrue(page, page.endsWith("visual=true\" frameborder=\"no\"></iframe>"));
    }

    @Test
    public void aRecycledRowWithoutArtworkDropsTheArtworkBefore() throws Exception {
        // org.json accepts single-quoted strings, so this compact form parses; both shows are the
        // same and differ only in their artwork.
        String show = "{'soundcloud-title':'Mix','soundcloud-description':'','mixcloud-title':'Mix','mixcloud-description':''}";
        JSONArray shows = new JSONArray("[" + show + "," + show + "]");
        // Position 0 has an artwork URL, position 1 an empty one.
        ArrayList<String> artwork = new ArrayList<>(Arrays.asList("https://www.stationhost.example/images/mix.png", ""));
        Context app = RuntimeEnvironment.getApplication();
        // Both adapters are run through the same steps; both rows use the soundcloudImageView id.
        for (BaseAdapter adapter : new BaseAdapter[] {new SoundCloudAdapter(shows, artwork, app), new MixCloudAdapter(shows, artwork, app)}) {
            // A new row is built for position 0, and the test waits until Picasso has put its
            // drawable in it.
            View row = adapter.getView(0, null, null);
            ImageView image = row.findViewById(R.id.soundcloudImageView);
            assertTrue(AppDriver.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return loaded(image);
            }, 15000));
            // The same row view is reused for position 1, which has no artwork; after the looper
            // runs, the image must no longer hold the Picasso drawable from position 0.
            adapter.getView(1, row, null);
            AppDriver.idle(500);
            assertFalse(loaded(image));
        }
    }

    @Test
    public void programOpensSeasonsAndAnEpisodeWithMoreEpisodesAndPlaysIt() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        AppDriver.openMenuItem(main, "Programs");
        AdapterView<?> grid = main.findViewById(R.id.programsGridView);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter() != null, 10000));
        click(grid, 0);
        SeasonsFragment seasons = fragment(main, SeasonsFragment.class);
        TabLayout tabs = seasons.getView().findViewById(R.id.seasonsTabLayout);
        ListView episodes = seasons.getView().findViewById(R.id.episodeslistView);
        // Season 1 of the first program shows three episode rows.
        assertTrue(AppDriver.waitFor(() -> episodes.getAdapter() != null && episodes.getChildCount() == 3, 10000));
        assertEquals("Season 2", tabs.getTabAt(1).getText().toString());
        assertEquals("The first season of Rise and Shine on video.", text(seasons.getView(), R.id.descriptionTextView));
        tabs.getTabAt(1).select(); // Season 2's episodes are asked for
        tabs.getTabAt(0).select(); // and come when Season 1 is back
        // After Season 2 is asked for and Season 1 is reselected, the late Season 2 answer must
        // not hide the episode list.
        AppDriver.idle(1500);
        assertEquals(View.VISIBLE, episodes.getVisibility());
        tabs.getTabAt(1).select();
        // Season 2 has no episodes, so selecting it shows the empty-season toast.
        assertTrue(AppDriver.waitFor(() -> main.getString(R.string.text_no_episodes_for_this_season).equals(ShadowToast.getTextOfLatestToast()), 10000));
        tabs.getTabAt(0).select();
        // Waits for Season 1's three rows again; the result is not asserted, the tap below depends
        // on it.
        AppDriver.waitFor(() -> episodes.getVisibility() == View.VISIBLE && episodes.getChildCount() == 3, 10000);
        click(episodes, 0);
        EpisodeFragment episode = fragment(main, EpisodeFragment.class);
        ListView more = episode.getView().findViewById(R.id.episodeList);
        assertTrue(AppDriver.waitFor(() -> more.getAdapter() != null && more.getAdapter().getCount() == 3, 10000)); // header + 2
        assertTrue(AppDriver.visibleTexts(main).contains("The First Morning"));
        // Item 2 is the second of the further episodes, after the header at item 0.
        assertEquals("Live from the Roof", ((JSONObject) more.getAdapter().getItem(2)).optString("episode_name"));
        int views = MediaHandlers.episodeViews("100"); // the stand-in lives as long as the JVM
        episode.getView().findViewById(R.id.episodeImageButton).performClick();
        Intent play = nextView(main);
        assertEquals("Rb7Kd2LmQ0a", play.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));
        assertEquals(30000, play.getIntExtra(YouTubeStandalonePlayer.EXTRA_START_TIME_MILLIS, -1));
        // Opening the video records one more view of episode 100, compared with the count read
        // before the tap.
        assertTrue(AppDriver.waitFor(() -> MediaHandlers.episodeViews("100") == views + 1, 10000));
    }

    @Test
    public void screensLeftBeforeTheirAnswersComeStayQuiet() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Both screens read their arguments when created, so the bundles are filled before they
        // are added.
        Fragment seasons = new SeasonsFragment(), episode = new EpisodeFragment();
        seasons.setArguments(new Bundle());
        seasons.getArguments().putString("program_id", "3"); // no seasons
        episode.setArguments(new Bundle());
        episode.getArguments().putString("json", "{'episode_id':'100','season_id':'10','episode_name':'The First Morning',"
                + "'episode_image':'','episode_number':'1','episode_new':false,'episode_description':''}");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a refresh fetches at once and ends on the main thread
        // Each screen is added, refreshed where it implements the refresh listener, then removed
        // at once, so its answers arrive after it has gone.
        for (Fragment screen : new Fragment[] {new SoundCloudFragment(), new MixCloudFragment(), seasons, episode}) {
            main.getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, screen).commitNow();
            if (screen instanceof SwipeRefreshLayout.OnRefreshListener)
                ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
            main.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        }
        // Lets late callbacks run; the test has no assertion and fails only if one of them throws.
        AppDriver.idle(1500);
    }

    @Test
    public void episodePlayButtonsRouteYouTubeMp4AndHls() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        AppDriver.openMenuItem(main, "Programs");
        AdapterView<?> grid = main.findViewById(R.id.programsGridView);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter() != null, 10000));
        click(grid, 0);
        ListView episodes = fragment(main, SeasonsFragment.class).getView().findViewById(R.id.episodeslistView);
        assertTrue(AppDriver.waitFor(() -> episodes.getChildCount() == 3, 10000));
        // Posts are counted first so only the three made by this test are checked afterwards.
        int posts = MediaHandlers.episodePosts().size();
        episodes.getChildAt(0).findViewById(R.id.episodeImageButton).performClick();
        // Row 0 is a YouTube episode and opens through a VIEW intent.
        assertEquals("Rb7Kd2LmQ0a", nextView(main).getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));
        episodes.getChildAt(1).findViewById(R.id.episodeImageButton).performClick();
        // Row 1 is an MP4 episode and starts the app's own VideoActivity, passing URL, content
        // type and name as extras.
        Intent mp4 = AppDriver.nextStarted(main, VideoActivity.class, 1000);
        assertEquals(MP4, mp4.getStringExtra("url"));
        assertEquals("video/mp4", mp4.getStringExtra("contentType"));
        assertEquals("Breakfast Guests", mp4.getStringExtra("name"));
        episodes.getChildAt(2).findViewById(R.id.episodeImageButton).performClick();
        // Row 2 is an HLS stream and gets the mpegurl content type instead of video/mp4.
        Intent hls = AppDriver.nextStarted(main, VideoActivity.class, 1000);
        assertEquals(HLS, hls.getStringExtra("url"));
        assertEquals("application/x-mpegurl", hls.getStringExtra("contentType"));
        assertTrue(AppDriver.waitFor(() -> MediaHandlers.episodePosts().size() == posts + 3, 10000));
        // A sorted set makes the check independent of the order in which the three posts arrive;
        // each post pairs an episode id with user 1001.
        java.util.Set<String> ids = new java.util.TreeSet<>();
        for (java.util.Map<String, String> post : MediaHandlers.episodePosts().subList(posts, posts + 3))
            ids.add(post.get("episode_id") + "/" + post.get("user_id"));
        assertEquals("[100/1001, 101/1001, 102/1001]", ids.toString());
    }

    @Test
    public void videoPlayerPlaysPausesShowsTimeAndTogglesDetails() {
        // 125000 ms is 2:05, which sets the seek bar maximum and the time text checked below; 0
        // means no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP4), new ShadowMediaPlayer.MediaInfo(125000, 0));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, videoIntent(MP4)).setup().get();
        // Three seconds of main looper time let the player prepare and start playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Breakfast Guests", text(video.getWindow().getDecorView(), R.id.videoTextView));
        assertTrue(video.emVideoView.isPlaying());
        assertEquals(125000, video.durationSeekBar.getMax());
        // After about three seconds of play the position can read 00:02 or 00:03, so both are
        // accepted.
        assertTrue(text(video.getWindow().getDecorView(), R.id.durationTextView), text(video.getWindow().getDecorView(), R.id.durationTextView).matches("00:0[23]/02:05"));
        video.pauseImageButton.performClick();
        assertFalse(video.emVideoView.isPlaying());
        assertEquals(View.VISIBLE, video.playImageButton.getVisibility());
        // A touch on the video toggles the details bar; it is visible while playing, so this touch
        // hides it.
        video.emVideoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, video.videoDetailsLinearLayout.getVisibility());
    }

    @Test
    public void videoPlayerShowsInvalidStreamForABadUrl() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, videoIntent(HLS)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no media info registered for the HLS URL the player fails, and the activity's
        // dialog reports an invalid stream.
        assertTrue(shadowOf(video.dialog).getMessage().toString().contains("Invalid Stream"));
    }

    @Test
    public void webcamsAreSortedByDistanceAndATapOpensThatWebcam() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // The saved location sits by City Square, so City Square must come before Studio B in the
        // distance-sorted list.
        main.getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("latitude", "40.7150").putString("longitude", "-74.0090").commit(); // by City Square
        AppDriver.openMenuItem(main, "Webcams");
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.toString(), texts.indexOf("City Square") < texts.indexOf("Studio B") && texts.indexOf("City Square") >= 0);
        // Tapping sorted row 0 (City Square) passes position 1 and row 1 passes 0, so the extra
        // holds the webcam's index in the saved list, not its row.
        click(list(main, R.id.refershListView), 0);
        Intent watch = AppDriver.nextStarted(main, WebcamPlayerActivity.class, 1000);
        assertEquals(1, watch.getIntExtra("position_webcam", -1));
        click(list(main, R.id.refershListView), 1);
        assertEquals(0, AppDriver.nextStarted(main, WebcamPlayerActivity.class, 1000).getIntExtra("position_webcam", -1));
        String stream = "https://video.streamhost.example/webcams/city-square.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The player is built from the City Square intent captured above.
        ActivityController<WebcamPlayerActivity> player = Robolectric.buildActivity(WebcamPlayerActivity.class, watch).setup();
        WebcamPlayerActivity webcam = player.get();
        assertEquals("City Square", text(webcam.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("The view from our roof.", text(webcam.getWindow().getDecorView(), R.id.tvDescription));
        webcam.findViewById(R.id.playPauseImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(webcam.<com.devbrackets.android.exomedia.ui.widget.EMVideoView>findViewById(R.id.videoView).isPlaying());
        // While playing, the progress runnable is pending on the player's handler.
        assertTrue(progressPosted(webcam));
        // Pausing, stopping and destroying without Back must also remove the pending progress
        // runnable.
        player.pause().stop().destroy(); // closed some other way than Back
        assertFalse(progressPosted(webcam));
    }

    @Test
    public void webcamsAtOnePlaceAreAllListedAndARefreshAfterLeavingDoesNotCrash() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        main.getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("latitude", "40.7150").putString("longitude", "-74.0090").commit();
        JSONArray webcams = new JSONArray(Webcams.getPreference());
        // The copy of the first saved webcam keeps its coordinates, so two webcams share one
        // distance and both must still be listed.
        webcams.put(new JSONObject(webcams.getJSONObject(0).toString()).put("webcam-title", "Studio C"));  // where Studio B is
        Webcams.saveInPrefrecenc(webcams.toString());
        AppDriver.openMenuItem(main, "Webcams");
        assertTrue(AppDriver.visibleTexts(main).containsAll(Arrays.asList("City Square", "Studio B", "Studio C")));
        // No assertion follows, so the test fails only if refreshing the current screen and then
        // opening About throws.
        AppDriver.refreshThenLeave(main, main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout), "About");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletOpensTheMediaModulesInTheContentPane() {
        TabletMainActivity main = AppDriver.startApp(TabletMainActivity.class);
        AppDriver.openMenuItem(main, "Mixcloud");
        click(list(main, R.id.refershListView), 1);
        // The MixCloud show opens in the main frame, tagged with the full fragment's simple name.
        assertEquals(FullMixCloudFragment.class.getSimpleName(), main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout).getTag());
        AppDriver.openMenuItem(main, "Webcams");
        assertTrue(AppDriver.visibleTexts(main).contains("City Square"));
    }

    /**
     * Drains the stopped-service queue and returns true at the first RadioService; the intents it
     * reads are removed from the queue.
     */
    private static boolean stoppedRadio(Activity main) {
        Intent stopped;
        while ((stopped = shadowOf(main).getNextStoppedService()) != null)
            if (stopped.getComponent().getClassName().equals(RadioService.class.getName()))
                return true;
        return false;
    }

    /**
     * Skips started activities until the first VIEW intent and throws if none is left; skipped
     * intents are consumed.
     */
    private static Intent nextView(Activity main) {
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null)
            if (Intent.ACTION_VIEW.equals(started.getAction()))
                return started;
        throw new AssertionError("no video opened");
    }

    /**
     * Reads the player's private handler and runnable by reflection and reports whether the
     * runnable is still queued on that handler.
     */
    private static boolean progressPosted(Activity player) throws Exception {
        Field handler = player.getClass().getDeclaredField("contentProgressHandler");
        Field runnable = player.getClass().getDeclaredField("everyTimeRunnable");
        handler.setAccessible(true);
        runnable.setAccessible(true);
        return ((Handler) handler.get(player)).hasCallbacks((Runnable) runnable.get(player));
    }

    private static boolean loaded(ImageView image) {
        // Only Picasso's own drawable counts as loaded, matched by its simple class name.
        return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static Intent videoIntent(String url) {
        // Every intent built here says video/mp4, whatever the URL; the name matches the MP4
        // episode.
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("url", url).putExtra("name", "Breakfast Guests")
                .putExtra("image", "").putExtra("vod", true).putExtra("contentType", "video/mp4");
    }

    private static ListView list(Activity main, int id) {
        // Reads the fragment in the main frame of a phone or tablet main activity; other
        // activities are not expected here.
        Fragment top = main instanceof PhoneMainActivity || main instanceof TabletMainActivity
                ? ((android.support.v7.app.AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) : null;
        return top.getView().findViewById(id);
    }

    private static void click(AdapterView<?> list, int position) {
        // Waits up to 5 s for the row to exist, passes its view to the click, then idles 1.5 s so
        // the screen it opens can load.
        AppDriver.waitFor(() -> list.getChildCount() > position, 5000);
        list.performItemClick(list.getChildAt(position), position, position);
        AppDriver.idle(1500);
    }

    private static <T extends Fragment> T fragment(android.support.v7.app.AppCompatActivity main, Class<T> type) {
        // Returns the first fragment of the type in the activity's manager, or fails the test
        // naming the type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
