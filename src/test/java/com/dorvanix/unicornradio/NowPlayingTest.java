/*
 * Robolectric tests that check how song metadata is fetched, split, cached and shown, for both the
 * current song and the recent-songs history. NowPlayingHandlers.onAir(n) gives the song n places
 * back in the on-air history, with 0 being the song now playing. The tests compare that value with
 * what each stream type's parser returns, with the now-playing text views, and with the rows of
 * the recent-songs list. The artwork tests call Artist.getArtistJson and look at the order of its
 * lookups and at the DatabaseHelper artist cache, which each test opens with openDB and closes
 * with closeDB around its checks. Wherever a test calls BackendServer.setAnswering(false), it
 * resets it in a finally block so that later tests still get answers.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import backend.NowPlayingHandlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Now playing, artist artwork and recent songs. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /**
     * Base of the stream-server URLs; the path and query that follow it choose which page format a
     * given Artist parser is handed.
     */
    private static final String HOST = "http://chill.streamhost.example:8020";

    @Before
    public void runServices() {
        // Runs before every test, so each test starts after ServiceDriver.install has been called.
        ServiceDriver.install();
    }

    /**
     * Returns {artist, title} for the song `before` places back in the history, split by the same
     * Artist.splitFullSongTitle the app uses, so expected values follow the app's own splitting
     * rule.
     */
    private static String[] artistAndTitle(int before) throws Exception {
        return Artist.splitFullSongTitle(NowPlayingHandlers.onAir(before));
    }

    /**
     * Reads the current text of a view in the activity; it throws ClassCastException if the id
     * does not belong to a TextView.
     */
    private static String shown(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void titleSplitAndDecoding() {
        // The ampersand and apostrophe come through unchanged, and the title is split at its " - "
        // separator.
        assertArrayEquals(new String[]{"Nina & The Stars", "Don't Let Go"}, Artist.splitFullSongTitle("Nina & The Stars - Don't Let Go"));
        // Outer spaces are trimmed. "A-ha" has no spaces around its hyphen and is not split, while
        // the second " - " stays inside the title.
        assertArrayEquals(new String[]{"A-ha", "Take On Me - Live"}, Artist.splitFullSongTitle(" A-ha - Take On Me - Live "));
        // With no separator, the artist is an empty string and the whole text becomes the title.
        assertArrayEquals(new String[]{"", "Station Jingle"}, Artist.splitFullSongTitle("Station Jingle"));
    }

    @Test
    public void nowPlayingOfEachStreamTypeIsTheSongOnAir() throws Exception {
        // Every parser below must return this same on-air string from its own URL form.
        String now = NowPlayingHandlers.onAir(0);
        assertEquals(now, Artist.getCurrentSongShoutcast1(HOST + "/7.html", "UTF-8"));
        assertEquals(now, Artist.getCurrentSongShoutcast2(HOST + "/currentsong?sid=1", "UTF-8"));
        assertEquals(now, Artist.getCurrentSongIcecast(HOST + "/live.xspf", "UTF-8"));
        assertEquals(now, Artist.getCurrentSongRSASServer(HOST + "/live/metadata-history", "UTF-8"));
        // The stream's listen URL goes through RecentSongsFragment.updateRadioCOURL before it is
        // parsed.
        assertEquals(now, Artist.getCurrentRadioCo(RecentSongsFragment.updateRadioCOURL("http://stream.radio.co/s2b4f6/listen"), "UTF-8"));
        assertEquals(now, Artist.getCurrentSamCloud("http://samweb.spacialaudio.com/webapi/station/7/history?token=t&top=100&format=json&callback=cb", "UTF-8"));
        assertEquals(now, Artist.getCurrentRadioKingSong("https://www.radioking.com/widgets/api/v1/radio/77/track/current", "UTF-8"));
        assertEquals(now, Artist.getCurrentLive365Song("https://api.live365.com/station/a77", "UTF-8"));
        assertEquals(now, Artist.getCurrentSongRadioJAR("http://stream.radiojar.com/unicorn7", "UTF-8"));
    }

    @Test
    public void historyOfEachStreamTypeListsTheSongsPlayedNewestFirst() throws Exception {
        // Expected history is onAir(0) through onAir(9), so the list runs newest first.
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            expected.add(NowPlayingHandlers.onAir(i));
        Artist artist = new Artist();
        // The same kind of history page is parsed twice; the sid=1 query selects the page that the
        // v2 format is used for.
        assertEquals(expected, artist.getTenLastSongFromShoutCastWith(Artist.getArtistJsonFromUrl(HOST + "/played.html", "UTF-8"), Artist.ShoutCastType.v1));
        assertEquals(expected, artist.getTenLastSongFromShoutCastWith(Artist.getArtistJsonFromUrl(HOST + "/played.html?sid=1", "UTF-8"), Artist.ShoutCastType.v2));
        assertEquals(expected, artist.getTenLastSongRSASServer(Artist.getArtistJsonFromUrl(HOST + "/live/metadata-history", "UTF-8")));
        // This URL asks for top=10, unlike the top=100 used for the now-playing call above.
        assertEquals(expected, artist.getTenLastSongSamCloud(Artist.getArtistJsonFromUrl("http://samweb.spacialaudio.com/webapi/station/7/history?token=t&top=10&format=json&callback=cb", "UTF-8")));
        assertEquals(expected, artist.getTenLastSongRadioKing(Artist.getArtistJsonFromUrl("https://www.radioking.com/widgets/api/v1/radio/77/track/history", "UTF-8")));
        assertEquals(expected, artist.getTenLastSongLive365Radio(Artist.getArtistJsonFromUrl("https://api.live365.com/station/a77", "UTF-8")));
    }

    @Test
    public void artworkComesInTheCodesOrder() throws Exception {
        AppDriver.startApp(PhoneMainActivity.class); // loads the thumbnail list and the last.fm key
        // the station's own thumbnail list
        assertTrue(new JSONObject(new Artist().getArtistJson("Ella Brightwater", "", "Any")).getString("thumb_image_360").endsWith("ella_brightwater_360.jpg"));
        // last.fm: the artist's picture, replaced by the album picture of the track when last.fm knows it
        JSONObject aurora = new JSONObject(new Artist().getArtistJson("Aurora Bloom", "", "Rainbow Road"));
        // Index 3 is the fourth entry of last.fm's image array; its URL must point at the album
        // picture, not the artist picture.
        assertTrue(aurora.getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text").contains("albums/prism"));
        // last.fm's star placeholder: track.getInfo's album picture instead
        JSONObject unicorns = new JSONObject(new Artist().getArtistJson("The Unicorns", "", "Silver Horn"));
        assertTrue(unicorns.getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text").contains("albums/meadow"));
        // unknown to last.fm: iTunes
        JSONObject mira = new JSONObject(new Artist().getArtistJson("Mira Vale", "", "Lantern"));
        assertTrue(mira.getJSONArray("results").getJSONObject(0).getString("artworkUrl100").contains("itunes/mira-vale"));
        // unknown everywhere
        assertEquals("{\"\":\"\"}", new Artist().getArtistJson("Static Hum", "", "Noise Floor"));
        // the second time, from the cache
        DatabaseHelper db = DatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The cache key has its space replaced by '+', so "Mira Vale" is stored as "Mira+Vale".
        assertTrue(db.openDB());
        assertTrue(db.isArtistExist("Mira+Vale"));
        db.closeDB();
        // The second lookup must give back a byte-identical results array, taken from the cache.
        assertEquals(mira.getJSONArray("results").toString(),
                new JSONObject(new Artist().getArtistJson("Mira Vale", "", "Lantern")).getJSONArray("results").toString());
    }

    @Test
    public void artworkOfNonLatinNamesOfCachedArtistsAndPastAServerPageThatIsNotJson() throws Exception {
        AppDriver.startApp(PhoneMainActivity.class);
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.openDB());
        // Starts from an empty table so that only the entry saved below can match.
        db.clearArtistTable();
        // cached from last.fm for another song; the new song has no picture anywhere
        assertTrue(db.saveArtist("Static+Hum", "{\"artist\":{\"image\":[{\"#text\":\"https://img.stationhost.example/lastfm/hum.png\","
                + "\"size\":\"small\"}]},\"TrackNameCustom\":\"Old+Song\"}"));
        db.closeDB();
        assertTrue(new Artist().getArtistJson("Static Hum", "", "Noise Floor").contains("lastfm/hum.png"));
        // a Cyrillic name reaches iTunes whole
        JSONObject stars = new JSONObject(new Artist().getArtistJson("\u0417\u0432\u0451\u0437\u0434\u044b", "", "Lantern"));
        assertTrue(stars.getJSONArray("results").getJSONObject(0).getString("artworkUrl100").contains("itunes/zvezdy"));
        // the station's JSON URL answers a web page: last.fm, then iTunes
        JSONObject mira = new JSONObject(new Artist().getArtistJson("Mira Vale", "https://www.google.com/", "Lantern"));
        assertTrue(mira.getJSONArray("results").getJSONObject(0).getString("artworkUrl100").contains("itunes/mira-vale"));
    }

    @Test
    public void artistCacheKeepsAHundredDroppingTheOldest() throws Exception {
        AppDriver.startApp(PhoneMainActivity.class);
        DatabaseHelper db = DatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(db.openDB());
        db.clearArtistTable();
        // Fills the table to exactly 100 rows, the count at which isArtistTableFull reports true.
        for (int i = 0; i < 100; i++)
            assertTrue(db.saveArtist("Artist" + i, "{\"results\":[]}"));
        assertTrue(db.isArtistTableFull());
        db.closeDB();
        // Adding a new artist while the table is full must evict exactly one row: the oldest,
        // Artist0. Artist1 stays and the table is still full, so its size remains 100.
        new Artist().getArtistJson("Mira Vale", "", "Lantern");
        assertTrue(db.openDB());
        assertTrue(db.isArtistExist("Mira+Vale"));
        assertFalse(db.isArtistExist("Artist0"));
        assertTrue(db.isArtistExist("Artist1"));
        assertTrue(db.isArtistTableFull());
        db.closeDB();
    }

    @Test
    public void playingChannelShowsItsSongAndThePictureOpensFullScreen() throws Exception {
        PhoneMainActivity main = RadioTest.startPlaying(PhoneMainActivity.class);
        String[] song = artistAndTitle(0);
        // The song is fetched asynchronously, so the test polls for up to 20 s until the artist
        // view matches.
        assertTrue(AppDriver.waitFor(() -> shown(main, R.id.songArtistTextView).equals(song[0]), 20000));
        assertEquals(song[1], shown(main, R.id.songTitleTextView));
        main.findViewById(R.id.artistImageView).performClick();
        Intent full = AppDriver.nextStarted(main, FullScreenImageActivity.class, 2000);
        // The "song" extra joins artist and title back together with " - ".
        assertEquals(song[0] + " - " + song[1], full.getStringExtra("song"));
        // Longer than 2 characters means the artwork JSON is more than an empty "{}".
        assertTrue(full.getStringExtra("json").length() > 2);
    }

    @Test
    public void customSongChannelShowsItsTitleAndSubtitle() {
        PhoneMainActivity main = RadioTest.startPlaying(PhoneMainActivity.class);
        RadioTest.tapChannel(main, "Unicorn Chill");
        // On a custom-song channel, the title view shows the channel's own title and the artist
        // view shows the channel name.
        assertTrue(AppDriver.waitFor(() -> shown(main, R.id.songTitleTextView).equals("Midnight Lounge"), 20000));
        assertEquals("Unicorn Chill", shown(main, R.id.songArtistTextView));
    }

    @Test
    public void scheduleChannelShowsTodaysProgramme() throws Exception {
        PhoneMainActivity main = RadioTest.startPlaying(PhoneMainActivity.class);
        RadioTest.tapChannel(main, "Unicorn Classics");
        // A schedule channel fills the title with the current programme and leaves the artist
        // empty.
        assertTrue(AppDriver.waitFor(() -> !shown(main, R.id.songTitleTextView).isEmpty()
                && shown(main, R.id.songArtistTextView).isEmpty(), 20000));
        String title = shown(main, R.id.songTitleTextView);
        // The weekday name is formatted in US English to match the day keys of the stored
        // schedule.
        String today = new java.text.SimpleDateFormat("EEEE", java.util.Locale.US).format(new java.util.Date());
        // Element 1 of the day's array is the entry this channel's schedule is read from.
        org.json.JSONArray classics = new JSONObject(com.dorvanix.unicornradio.dataclass.Schedule.getPreference())
                .getJSONArray(today).getJSONObject(1).getJSONArray("channel_schedule");
        assertTrue(classics.toString().contains("\"title\":\"" + title + "\""));
    }

    @Test
    public void scheduleTaskFindsTheShowOnAirUntilMidnightInAnyLanguage() throws Exception {
        Calendar now = Calendar.getInstance();
        // Start time is the current hour in 12-hour form; Calendar.HOUR is 0 at midnight and noon
        // and is shown as 12. For example, 00:40 gives "12:00 AM" and 15:40 gives "03:00 PM".
        String from = String.format(Locale.US, "%02d:00 %s", now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR),
                now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
        // An end time of "12:00 AM" means midnight, so the show runs from this hour to the end of
        // the day.
        JSONArray day = new JSONArray().put(new JSONObject().put("channel_schedule", new JSONArray()
                .put(new JSONObject().put("title", "Late Show").put("start_time", from).put("end_time", "12:00 AM"))));
        JSONObject week = new JSONObject();
        // getWeekdays has an empty element at index 0 because Calendar days start at 1; that
        // element is skipped.
        for (String name : new DateFormatSymbols(Locale.US).getWeekdays())
            if (!name.isEmpty())
                week.put(name, day);
        // commit writes synchronously, so the task started below reads this schedule.
        RuntimeEnvironment.getApplication().getSharedPreferences(Schedule.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString(Schedule.ScheduleKey, week.toString()).commit();
        Locale before = Locale.getDefault();
        // A Chinese default locale checks that English day names and AM/PM are still parsed; the
        // old locale is restored in finally.
        Locale.setDefault(Locale.CHINA);
        try {
            // Waits at most 10 s for the task's result.
            assertEquals("Late Show", new ScheduleAsyncTask().execute(0).get(10, TimeUnit.SECONDS).getString("title"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void recentSongsListsTheChannelsHistory() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        RadioTest.tapChannel(main, "Unicorn Classics");
        assertTrue(AppDriver.openMenuItem(main, "Last_Songs"));
        ListView list = (ListView) main.findViewById(R.id.refershListView);
        // The history loads asynchronously; the test waits up to 30 s for all ten rows.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 30000));
        // Row 1 is one song back, so it is compared with onAir(1).
        View row = list.getAdapter().getView(1, null, list);
        String[] song = artistAndTitle(1);
        assertEquals(song[0], ((TextView) row.findViewById(R.id.songArtistTextView)).getText().toString());
        assertEquals(song[1], ((TextView) row.findViewById(R.id.songTitleTextView)).getText().toString());
    }

    @Test
    public void likeOfARecentSongThatTheServerRefusesIsUndone() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        RadioTest.tapChannel(main, "Unicorn Classics");
        assertTrue(AppDriver.openMenuItem(main, "Last_Songs"));
        ListView list = (ListView) main.findViewById(R.id.refershListView);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 30000));
        // The backend stops answering so that the like request fails.
        BackendServer.setAnswering(false);
        try {
            list.getAdapter().getView(1, null, list).findViewById(R.id.likeImageView).performClick();
            // The heart appears at once, before the server replies, and must then turn off again
            // within 15 s.
            assertTrue(heartShown(list));
            assertTrue(AppDriver.waitFor(() -> !heartShown(list), 15000));
        } finally {
            BackendServer.setAnswering(true);
        }
    }

    private static boolean heartShown(ListView list) {
        // Builds a fresh view for row 1 on each call, so the adapter's current state is read, and
        // compares its drawable's source resource with R.mipmap.favorite.
        ImageView heart = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.likeImageView);
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.favorite;
    }

    @Test
    public void recentSongsOfAChannelWithoutHistoryShowsTheMessage() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Last_Songs"));
        // A channel with no history opens a dialog instead of a list; its text must contain the
        // last_song_shoutcast message.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertTrue(RadioTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.last_song_shoutcast)));
    }
}
