/*
 * Robolectric tests that drive the phone and tablet main screens, the radio player, and the radio
 * and podcast services through real clicks, service intents and notification buttons. They check
 * what the screen shows, which stream URLs the media players opened, and which broadcasts were
 * sent. Each test starts from ServiceDriver.install, which runs the app's services, records every
 * opened data source and prepares media after a set looper delay. Playback therefore becomes
 * visible only after the looper clock advances, which is why the tests poll with AppDriver.waitFor
 * or idle. The static helpers below are shared by all tests.
 */
package com.dorvanix.unicornradio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.test.VisualizerFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live radio through the radio player screen as the main activity opens it. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * The live stream the main channel is expected to open; opened checks it against the sources
     * ServiceDriver recorded.
     */
    private static final String MAIN_STREAM = "http://stream.streamhost.example:8000/live";

    /**
     * Must run before every test: without it the previous test's services keep playing, their
     * recorded sources make opened true too early, and a replaced media info provider, such as the
     * null one in the failing-stream test, would stay in force.
     */
    @Before
    public void runServices() {
        ServiceDriver.install();
    }

    static View view(Activity main, int id) {
        return main.findViewById(id);
    }

    static boolean playing(Activity main) {
        // Both checks are needed: while buffering, the pause button is disabled, as the first test
        // asserts, and that state must not count as playing.
        return view(main, R.id.pauseImageButton).getVisibility() == View.VISIBLE && view(main, R.id.pauseImageButton).isEnabled();
    }

    static boolean stopped(Activity main) {
        // Only the play button's visibility is checked, so a stopped screen counts as stopped
        // whether or not the pause button is also visible.
        return view(main, R.id.playImageButton).getVisibility() == View.VISIBLE;
    }

    static boolean opened(String url) {
        // The URL goes through DataSource.toDataSource so it compares equal to what the media info
        // provider recorded. The list holds every source opened since install, so this stays true
        // after that stream stops.
        return ServiceDriver.sources.contains(DataSource.toDataSource(url));
    }

    static void click(View view) {
        view.performClick();
        // The 300 ms idle lets work posted by the click run before the caller asserts anything.
        AppDriver.idle(300);
    }

    /** Plays the main channel with the play button and waits until the pause button shows. */
    static <T extends Activity> T startPlaying(Class<T> mainClass) {
        T main = AppDriver.startApp(mainClass);
        click(view(main, R.id.playImageButton));
        // Fails the calling test if the pause button is not shown and enabled within 10 s of
        // looper time.
        assertTrue(AppDriver.waitFor(() -> playing(main), 10000));
        return main;
    }

    static void tapChannel(Activity main, String name) {
        RecyclerView slider = (RecyclerView) view(main, R.id.stationsRecycleView);
        // Only the RecyclerView's attached children are searched, so a channel scrolled out of
        // view is not found and the AssertionError below is thrown.
        for (int i = 0; i < slider.getChildCount(); i++) {
            TextView text = (TextView) slider.getChildAt(i).findViewById(R.id.radioTextView);
            if (text.getText().toString().equals(name)) {
                click(slider.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    @Test
    public void playShowsBufferingThenPauseAndStopStops() {
        // A 3000 ms preparation delay keeps the stream buffering past the 300 ms idle after the
        // click, so the buffering dialog and the disabled pause button can be observed before
        // playback starts.
        ServiceDriver.mediaInfo(3000);
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        click(view(main, R.id.playImageButton));
        Dialog buffering = ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());
        assertFalse(view(main, R.id.pauseImageButton).isEnabled());
        assertTrue(AppDriver.waitFor(() -> playing(main), 10000));
        assertFalse(buffering.isShowing());
        assertTrue(opened(MAIN_STREAM));
        click(view(main, R.id.pauseImageButton));
        assertTrue(stopped(main));
        // The shared CommonCode flag must also drop, not just the buttons.
        assertFalse(CommonCode.getInstance().isRadioPlaying);
    }

    /**
     * These qualifiers give a large landscape screen, the configuration under which
     * TabletMainActivity is tested.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletPlaysAndStops() {
        TabletMainActivity main = startPlaying(TabletMainActivity.class);
        assertTrue(opened(MAIN_STREAM));
        click(view(main, R.id.pauseImageButton));
        assertTrue(stopped(main));
    }

    @Test
    public void streamThatFailsShowsTheServerDownToast() {
        // A provider that returns null gives every source no media info, so preparing the stream
        // fails. It also records no sources. The next test's install restores the normal provider.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        click(view(main, R.id.playImageButton));
        // The failure must show up as the latest toast carrying the server_down text within 5 s.
        assertTrue(AppDriver.waitFor(() -> main.getString(R.string.server_down).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(stopped(main));
    }

    @Test
    public void channelTapRestartsPlaybackOnTheChosenChannel() {
        PhoneMainActivity main = startPlaying(PhoneMainActivity.class);
        tapChannel(main, "Unicorn Classics");
        assertTrue(AppDriver.waitFor(() -> opened("http://classics.streamhost.example:8010/stream/1/") && playing(main), 10000));
        // Tapping the channel named "Unicorn Classics" must also make station index 1 current.
        assertEquals(1, Channel.getCurrentStation());
    }

    @Test
    public void videoAndPodcastChannelsOpenTheirPlayers() throws Exception {
        AppDriver.startApp(PhoneMainActivity.class);
        // The station list is read from preferences after the app has started and so has them
        // stored.
        JSONArray stations = Channel.getJsonObject(Channel.getPreference());
        // Station 1 is copied twice, with its name, type and link overridden, and appended. The
        // video copy is appended first: with 3 stored stations, "Unicorn TV" gets index 3 and
        // "Unicorn Talk" index 4.
        stations.put(new JSONObject(stations.getJSONObject(1).toString()).put("channel_name", "Unicorn TV")
                .put("stream_type", "video").put("server_link", "https://video.streamhost.example/tv.m3u8"));
        stations.put(new JSONObject(stations.getJSONObject(1).toString()).put("channel_name", "Unicorn Talk")
                .put("stream_type", "podcast").put("server_link", "https://media.streamhost.example/talk.mp3"));
        // The list is saved first and a new activity built afterwards so that the new activity
        // reads the list with both extra channels.
        Channel.saveInPrefrecenc(stations.toString());
        PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class).setup().get();
        AppDriver.idle(1000);
        click(view(main, R.id.playImageButton));
        assertTrue(AppDriver.waitFor(() -> playing(main), 10000));
        tapChannel(main, "Unicorn Talk");
        assertTrue(AppDriver.waitFor(() -> opened("https://media.streamhost.example/talk.mp3") && playing(main), 10000));
        // After the podcast channel plays, the volume bar is tagged "podcast".
        assertTrue(((SeekBar) view(main, R.id.volumeSeekBar)).getTag().equals("podcast"));
        tapChannel(main, "Unicorn TV");
        Intent video = AppDriver.nextStarted(main, VideoActivity.class, 2000);
        assertEquals("https://video.streamhost.example/tv.m3u8", video.getStringExtra("url"));
        // Since the video entry was appended second to last, its index is length minus 2, 3 in the
        // 3-station example.
        assertEquals(stations.length() - 2, video.getIntExtra("position", -1));   // its schedule is looked up by this station
    }

    @Test
    public void podcastOrTrackAfterAFinishedPodcastPlays() throws Exception {
        // The player is built on the application context with no activity, so only RadioPlayer's
        // own state decides each step below.
        RadioPlayer player = new RadioPlayer(RuntimeEnvironment.getApplication());
        player.playPodcast(new JSONObject().put("song_id", "1").put("mp3", "https://media.streamhost.example/talk.mp3"));
        assertTrue(AppDriver.waitFor(player::isPlaying, 5000));
        player.onCompletion();   // the episode ended: its player is released
        // Playback must restart on the same player after the previous episode completed.
        player.startPlayback();
        assertTrue(AppDriver.waitFor(player::isPlaying, 5000));
        player.onCompletion();
        // A second episode after a completed one, then a track below, each read from its own JSON
        // keys, song_id and mp3 or track_id and song_file_url.
        player.playPodcast(new JSONObject().put("song_id", "2").put("mp3", "https://media.streamhost.example/other.mp3"));
        assertTrue(AppDriver.waitFor(player::isPlaying, 5000));
        player.onCompletion();
        player.playTracks(new JSONObject().put("track_id", "3").put("song_file_url", "https://media.streamhost.example/track.mp3"));
        assertTrue(AppDriver.waitFor(player::isPlaying, 5000));
    }

    @Test
    public void podcastServicePausedWhileBufferingStaysPaused() {
        // With a 1000 ms preparation delay, the pause below reaches the service while the episode
        // is still being prepared.
        ServiceDriver.mediaInfo(1000);
        Application app = RuntimeEnvironment.getApplication();
        // Both starts are queued before deliver, so deliver runs PLAY_MP3 and then PAUSE_MP3 in
        // that order in one call.
        app.startService(new Intent(app, PodcastService.class).setAction("PLAY_MP3").putExtra("mp3", "https://media.streamhost.example/talk.mp3"));
        app.startService(new Intent(app, PodcastService.class).setAction("PAUSE_MP3"));
        ServiceDriver.deliver();
        // Two seconds of looper time take preparation past its 1000 ms delay. The service must
        // still be paused then, which shows as a last buffering extra of "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2", lastBuffering(app));
        // A second PAUSE_MP3, after preparation, is expected to leave "0" as the last buffering
        // value.
        app.startService(new Intent(app, PodcastService.class).setAction("PAUSE_MP3"));
        ServiceDriver.deliver();
        assertEquals("0", lastBuffering(app));
    }

    static String lastBuffering(Application app) {
        // Scans every broadcast sent since the test began and keeps the last one with the buffer
        // action. Returns null if none was sent.
        String last = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (PodcastService.BROADCAST_BUFFER.equals(sent.getAction()))
                last = sent.getStringExtra("buffering");
        return last;
    }

    static List<String> texts(View view) {
        // Depth first, so texts come in layout order. Any TextView subclass, such as a Button,
        // adds its text too.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void notificationButtonsActOnTheStream() throws Exception {
        PhoneMainActivity main = startPlaying(PhoneMainActivity.class);
        // The instance ServiceDriver built when playback started the service; null if the service
        // was never started.
        RadioService service = ServiceDriver.get(RadioService.class);
        AppDriver.idle(300);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so that its
        // text can be read and its buttons clicked.
        View shown = notification.bigContentView.apply(service, new FrameLayout(service));
        assertTrue(texts(shown).contains(main.getString(R.string.app_name)));
        assertEquals(PhoneMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // the pause button of the notification stops the stream, its play button plays it again
        shown.findViewById(R.id.status_bar_play).performClick();
        assertTrue(AppDriver.waitFor(() -> stopped(main), 5000));
        // The notification is read again after the state change, so the next click goes to the
        // buttons of the notification now shown.
        notification = shadowOf(service).getLastForegroundNotification();
        notification.bigContentView.apply(service, new FrameLayout(service)).findViewById(R.id.status_bar_play).performClick();
        assertTrue(AppDriver.waitFor(() -> playing(main), 5000));
        // close
        notification = shadowOf(service).getLastForegroundNotification();
        notification.bigContentView.apply(service, new FrameLayout(service)).findViewById(R.id.status_bar_collapse).performClick();
        assertTrue(AppDriver.waitFor(() -> stopped(main), 5000));
        assertFalse(CommonCode.getInstance().isRadioPlaying);
        AppDriver.idle(300);
        // Closing must also remove every notification of the app, not just stop the stream.
        assertTrue(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void volumeBarIconsAndKeysSetTheMusicVolume() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The mute icon sets the music stream to 0.
        click(view(main, R.id.muteVolumeImageView));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // Starting from 4, a volume-up key release must be consumed by the activity, raise the
        // volume to 5, and move the seek bar to 5 as well.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, ((SeekBar) view(main, R.id.volumeSeekBar)).getProgress());
        // The max icon sets the music stream to the value reported by getStreamMaxVolume.
        click(view(main, R.id.maxVolumeImageView));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void autoPlayShowStartsPlayingOnOpen() throws Exception {
        // The backend data directory named by the backend.data property is copied file by file
        // into a temp directory, so the edit below leaves the original untouched.
        File data = Files.createTempDirectory("backend").toFile();
        File original = new File(System.getProperty("backend.data"));
        for (File file : original.listFiles())
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        File appSetup = new File(data, "app-setup.json");
        // The replace only matches the exact text "auto_play": "Hide" with one space. If that text
        // is absent, the file is written back unchanged.
        Files.write(appSetup.toPath(), new String(Files.readAllBytes(appSetup.toPath()), "UTF-8")
                .replace("\"auto_play\": \"Hide\"", "\"auto_play\": \"Show\"").getBytes("UTF-8"));
        System.setProperty("backend.data", data.getPath());
        try {
            PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
            assertTrue(AppDriver.waitFor(() -> playing(main), 10000));
            assertTrue(opened(MAIN_STREAM));
        } finally {
            // The finally restores the property so later tests read the original backend data,
            // even when an assertion above failed.
            System.setProperty("backend.data", original.getPath());
        }
    }

    /** The device's audio effect answers its capture size range, which Robolectric's Visualizer lacks. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Any capture size from 128 to 1024 is reported as supported.
            return new int[]{128, 1024};
        }
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void visualizerShowsWhilePlayingAndOpensFullScreen() {
        // The visualizer needs the RECORD_AUDIO permission, so it is granted before the activity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PhoneMainActivity main = startPlaying(PhoneMainActivity.class);
        ViewGroup visualizer = (ViewGroup) view(main, R.id.viewVisualizer);
        assertTrue(visualizer.getChildCount() > 0);
        View fullScreen = view(main, R.id.imvFullScreenVisual);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        click(fullScreen);
        // The full-screen icon must put a VisualizerFragment into mainFrameLayout.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof VisualizerFragment);
    }

    @Test
    public void liveStudioStopsTheRadioAndPlaysTheStudioVideo() {
        PhoneMainActivity main = startPlaying(PhoneMainActivity.class);
        // Opens the menu entry named "Live_Studio". The started intent is then used to build the
        // studio activity by hand.
        assertTrue(AppDriver.openMenuItem(main, "Live_Studio"));
        Intent intent = AppDriver.nextStarted(main, LiveStudioActivity.class, 2000);
        LiveStudioActivity studio = Robolectric.buildActivity(LiveStudioActivity.class, intent).setup().get();
        AppDriver.idle(500);
        // Opening the studio must stop the radio, both the flag and the buttons.
        assertFalse(CommonCode.getInstance().isRadioPlaying);
        assertTrue(stopped(main));
        VideoView video = (VideoView) studio.findViewById(R.id.videoView);
        assertEquals("https://video.streamhost.example/live/studio1001.m3u8", shadowOf(video).getVideoURIString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(texts(loading.getWindow().getDecorView()).contains(studio.getString(R.string.message_loading_stream)));
        // Simulates a playback error on the video. The loading dialog must close and an
        // invalid-stream dialog must become the latest one.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertFalse(loading.isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(studio.getString(R.string.message_invalid_stream)));
    }

    @Test
    public void castCommandsWithoutADeviceKeepPlayingLocally() {
        PhoneMainActivity main = startPlaying(PhoneMainActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        // Cast play and stop sent with no cast device connected, followed by a volume change, must
        // leave local playback running.
        context.startService(new Intent(context, RadioService.class).setAction(RadioService.SERVICE_CAST_PLAY));
        context.startService(new Intent(context, RadioService.class).setAction(RadioService.SERVICE_CAST_STOP).putExtra("cast_position", 0L));
        ((SeekBar) view(main, R.id.volumeSeekBar)).setProgress(3);
        AppDriver.idle(300);
        assertTrue(playing(main));
        assertTrue(CommonCode.getInstance().isRadioPlaying);
    }

    @Test
    public void withoutCastOnTheDeviceStopAndPlayStillWork() throws Exception {
        PhoneMainActivity main = startPlaying(PhoneMainActivity.class);
        java.lang.reflect.Field cast = RadioService.class.getDeclaredField("castContext");
        cast.setAccessible(true);
        cast.set(ServiceDriver.get(RadioService.class), null);   // CastContext.getSharedInstance threw
        click(view(main, R.id.pauseImageButton));
        assertTrue(AppDriver.waitFor(() -> stopped(main), 5000));
        click(view(main, R.id.playImageButton));
        assertTrue(AppDriver.waitFor(() -> playing(main), 10000));
    }

    @Test
    public void streamUrlFollowsTheStreamType() throws Exception {
        RadioPlayer player = new RadioPlayer(RuntimeEnvironment.getApplication());
        // Each row pairs a stream_type with the URL expected from the same server_link,
        // mountpoint, streamid and account_id. For example, shoutcast2 uses the streamid 2 and
        // live365 the account a77.
        String[][] cases = {
                {"shoutcast1", "http://s.example:8000/;stream.mp3"},
                {"shoutcast2", "http://s.example:8000/stream/2/"},
                {"icecast2", "http://s.example:8000/live"},
                {"rsas", "http://s.example:8000/live"},
                {"radioking", "http://s.example:8000/live"},
                {"live365", "http://s.example:8000/a77"},
                {"radiojar", "http://s.example:8000"},
                {"radio.co", "http://s.example:8000"},
        };
        for (String[] c : cases) {
            player.setStationJsonObject(new JSONObject().put("stream_type", c[0]).put("server_link", "http://s.example:8000")
                    .put("mountpoint", "live").put("streamid", "2").put("account_id", "a77"));
            // The stream type is the assertion message, so a failure names the failing row.
            assertEquals(c[0], c[1], player.getStreamUrl());
        }
        player.setStationJsonObject(new JSONObject().put("stream_type", "hls").put("server_link", "http://s.example/live/playlist.m3u8"));
        assertEquals("http://s.example/live/playlist.m3u8", player.getStreamUrl());
        // For any other type, a link ending in ".m3u" is expected without that suffix.
        player.setStationJsonObject(new JSONObject().put("stream_type", "other").put("server_link", "http://s.example/live.m3u"));
        assertEquals("http://s.example/live", player.getStreamUrl());
    }
}
