/*
 * Tests the favourite-song, song-request, sleep-timer and wake-up-alarm features by driving the
 * real activities and fragments under Robolectric. Each test starts the main activity through
 * AppDriver, opens a screen by its menu key and works its widgets. It then checks the visible
 * result, the rows in the DatabaseHelper favourites table, the posts recorded by
 * FavouritesHandlers and the alarms held by ShadowAlarmManager. The @Before step clears the
 * favourites table and the alarm flag so each test starts from the same state, and the helpers at
 * the end share the screen lookup and form filling.
 */
package com.dorvanix.unicornradio;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvanix.unicornradio.assets.AlarmReciever;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.assets.SleepReciever;
import com.dorvanix.unicornradio.dataclass.Alarm;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.fragments.AlarmClockFragment;
import com.dorvanix.unicornradio.fragments.FavoriteSongsFragment;
import com.dorvanix.unicornradio.fragments.SongRequestFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.FavouritesHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourite songs, song requests, the sleep timer and the wake-up alarm, as the menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Artwork address used both in the now-playing metadata and in directly inserted rows, so a
     * test can check that it comes back unchanged from the stored song_json.
     */
    private static final String ARTWORK = "https://www.radiohost.example/thumbs/aurora-vale.png";

    /**
     * Runs before every test: deletes each favourite by its song_name column and turns the
     * AppSetup alarm flag off, so counts such as "exactly one row" do not depend on earlier tests.
     */
    @Before
    public void emptyFavourites() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // openDB reports success as a boolean, and asserting it stops the test before the loop
        // runs against a closed database.
        assertTrue(db.openDB());
        for (ContentValues song : db.getAllSongsFromTable())
            db.deleteSong(song.getAsString("song_name"));
        db.closeDB();
        // Clears the flag here because the alarm tests read Alarm on/off state after firing.
        AppSetup.setIsAlarmOn(false);
    }

    /**
     * Covers the whole like path from a now-playing broadcast to the heart icon, the server record
     * and the local table.
     */
    @Test
    public void heartOnThePlayerPostsTheSongStoresItAndTurnsRed() throws Exception {
        // The action name and extras below copy what RadioService broadcasts for a new song:
        // is_song true makes the heart visible, and artist_json carries the thumbnail.
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // the now-playing broadcast RadioService sends for a new song
        main.sendBroadcast(new Intent("com.dorvanix.dorvanix.RadioService.broadcastbuffer").putExtra("buffering", 5)
                .putExtra("metadata", "{\"is_song\":true,\"is_schedule\":false,\"artist_name\":\"Aurora Vale\","
                        + "\"song_name\":\"Glass Tides\",\"artist_json\":{\"thumb_image\":\"" + ARTWORK + "\"}}"));
        // Gives the broadcast receiver time to run before the heart's visibility is read.
        AppDriver.idle(300);
        ImageView heart = (ImageView) main.getRadioPlayerFragment().getView().findViewById(R.id.likeImageView);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        // The heart's tag becomes "like" once the like has gone through, and the test waits up to
        // 15000 ms for it.
        assertTrue(AppDriver.waitFor(() -> "like".equals(heart.getTag()), 15000));
        // Checks which resource the drawable was made from, because comparing Drawable objects
        // directly would not show that the red heart is in place.
        assertEquals(R.mipmap.favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The fake backend stores likes as user id and song joined by a pipe: user 1001 with
        // artist "Aurora Vale" and title "Glass Tides" gives "1001|Aurora Vale - Glass Tides".
        assertTrue(FavouritesHandlers.favourites().contains("1001|Aurora Vale - Glass Tides"));
        List<ContentValues> songs = favourites();
        assertEquals(1, songs.size());
        assertEquals("Aurora Vale - Glass Tides", songs.get(0).getAsString("song_name"));
        // song_json holds the artist_json object from the metadata, so thumb_image sits at its top
        // level.
        assertEquals(ARTWORK, new JSONObject(songs.get(0).getAsString("song_json")).getString("thumb_image"));
    }

    @Test
    public void favouritesListShowsSongsOpensThePictureAndRemovesOnConfirm() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // With the table empty, the favourites screen still opens but shows the favorite_no_like
        // toast.
        assertTrue(AppDriver.openMenuItem(main, "Liked_Song"));
        assertTrue(screen(main) instanceof FavoriteSongsFragment);
        assertEquals(main.getString(R.string.favorite_no_like), ShadowToast.getTextOfLatestToast());

        DatabaseHelper db = DatabaseHelper.getInstance(main);
        db.openDB();
        // Rows are written straight into the table, bypassing the server, so only the list screen
        // is being tested.
        db.insertSongToDB("Aurora Vale - Glass Tides", "{\"thumb_image\":\"" + ARTWORK + "\"}");
        db.insertSongToDB("Night Owls - Lantern", "{}");
        db.closeDB();
        // Going back and reopening makes the fragment read the table again; the already-open
        // screen would not show the new rows.
        main.onBackPressed();
        assertTrue(AppDriver.openMenuItem(main, "Liked_Song"));
        ListView list = (ListView) screen(main).getView().findViewById(R.id.menulistView);
        assertEquals(2, list.getAdapter().getCount());
        // The list is newest first, so "Aurora Vale - Glass Tides", inserted first, sits at
        // position 1 below "Night Owls - Lantern".
        View row = list.getAdapter().getView(1, null, list);
        // The stored name "Artist - Title" is shown split into its two halves.
        assertEquals("Aurora Vale", ((TextView) row.findViewById(R.id.songArtistTextView)).getText().toString());
        assertEquals("Glass Tides", ((TextView) row.findViewById(R.id.songTitleTextView)).getText().toString());
        ImageView picture = (ImageView) row.findViewById(R.id.artistImageView);
        // The picture loads from the thumb_image address in the background, so the test waits
        // until the drawable is a BitmapDrawable 96 pixels wide.
        assertTrue(AppDriver.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96, 15000));

        // Tapping a row opens the full-screen picture, with the song name passed as the "song"
        // extra.
        list.performItemClick(row, 1, 1);
        Intent full = AppDriver.nextStarted(main, FullScreenImageActivity.class, 2000);
        assertNotNull(full);
        assertEquals("Aurora Vale - Glass Tides", full.getStringExtra("song"));

        assertNotNull(((ImageView) row.findViewById(R.id.likeImageView)).getDrawable());   // the heart to tap
        row.findViewById(R.id.likeImageView).performClick();
        // Removing is not immediate: the heart first shows a confirmation with the favorite_remove
        // message.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.favorite_remove), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
        // After confirming, both the adapter and the table lose the row, and only the other song
        // is left.
        AppDriver.idle(200);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Night Owls - Lantern", favourites().get(0).getAsString("song_name"));
        assertEquals(1, favourites().size());
    }

    /**
     * Checks that the channel picker fills the form and that a valid request posts every field and
     * then clears the title.
     */
    @Test
    public void songRequestPostsTheFormAndShowsTheServersAnswer() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        View form = openRequestForm(main);
        EditText channel = (EditText) form.findViewById(R.id.channelNameEditText);
        assertEquals("Unicorn Radio Main", channel.getText().toString());
        // Tapping the channel field opens a support-library list dialog; choosing item 1 writes
        // that item's text into the field.
        channel.performClick();
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView channels = picker.getListView();
        String second = channels.getAdapter().getItem(1).toString();
        channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
        assertEquals(second, channel.getText().toString());

        // FavouritesHandlers keeps every request posted so far, so the count is taken first and
        // this test's post is read at that index.
        int before = FavouritesHandlers.requests().size();
        fill(form, "Mira Stone", "mira@example.org", "Aurora Vale", "Glass Tides");
        form.findViewById(R.id.sendRequestButton).performClick();
        assertTrue(AppDriver.waitFor(() -> main.getString(R.string.request_succes).equals(latestAlertText()), 15000));
        Map<String, String> posted = FavouritesHandlers.requests().get(before);
        assertEquals("Mira Stone", posted.get("name"));
        assertEquals("mira@example.org", posted.get("listener_email"));
        assertEquals("Aurora Vale", posted.get("song_artist"));
        assertEquals("Glass Tides", posted.get("song_name"));
        assertEquals(second, posted.get("channel_name"));
        assertEquals("1001", posted.get("user_id"));
        // A successful send empties the title field; the failure test below checks that a failed
        // send keeps it.
        assertEquals("", ((EditText) form.findViewById(R.id.songTitleEditText)).getText().toString());
    }

    /**
     * Checks the form's own checks and that a server that does not answer neither records a
     * request nor loses the input.
     */
    @Test
    public void songRequestChecksTheFormAndSurvivesANetworkError() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        View form = openRequestForm(main);
        View send = form.findViewById(R.id.sendRequestButton);
        int before = FavouritesHandlers.requests().size();

        // An empty email passes but a title of only spaces counts as empty, so this fill gives
        // fillds_empty.
        fill(form, "Mira Stone", "", "Aurora Vale", "  ");
        send.performClick();
        assertEquals(main.getString(R.string.fillds_empty), latestAlertText());
        // This address is rejected as invalid before anything is sent.
        fill(form, "Mira Stone", "mira@example", "Aurora Vale", "Glass Tides");
        send.performClick();
        assertEquals(main.getString(R.string.error_email_invalid), latestAlertText());
        // Waits so that any post the rejected sends had started would have reached the backend
        // before the count is compared.
        AppDriver.idle(500);
        assertEquals(before, FavouritesHandlers.requests().size());

        // The backend stops answering only inside try, and finally turns answering back on so
        // later tests are not left without a server.
        BackendServer.setAnswering(false);
        try {
            // The empty email is accepted, so this send gets past the checks and fails only on the
            // network, with request_failed.
            fill(form, "Mira Stone", "", "Aurora Vale", "Glass Tides");
            send.performClick();
            assertTrue(AppDriver.waitFor(() -> main.getString(R.string.request_failed).equals(latestAlertText()), 15000));
        } finally {
            BackendServer.setAnswering(true);
        }
        assertEquals(before, FavouritesHandlers.requests().size());
        assertEquals("Glass Tides", ((EditText) form.findViewById(R.id.songTitleEditText)).getText().toString());
    }

    /**
     * Checks that the sleep timer schedules SleepReciever, stops RadioService when it fires, and
     * leaves the wake-up alarm's flag alone.
     */
    @Test
    public void sleepTimerSetsTheAlarmAndStopsTheRadioWhenItFires() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Sets the wake-up flag beforehand so the last assertion can show that sleep handling
        // touches only SleepKey.
        Alarm.setAlarmOn(Alarm.AlarmKey, true); // a wake-up alarm set before
        View alarmView = openAlarmClock(main);
        alarmView.findViewById(R.id.sleepSwitch).performClick();
        ((EditText) alarmView.findViewById(R.id.minutesEditText)).setText("15");
        // Taken just before saving: 15 minutes gives a trigger at now + 15 × 60000 = now + 900000
        // ms, checked within 5000 ms.
        long now = System.currentTimeMillis();
        alarmView.findViewById(R.id.sleepSaveButton).performClick();
        assertEquals(main.getString(R.string.sleep_set), latestAlertText());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The scheduled PendingIntent's saved intent names the receiver class that will handle the
        // alarm.
        assertEquals(SleepReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(now + 15 * 60000, alarm.triggerAtTime, 5000);
        assertTrue(Alarm.isAlarmOn(Alarm.SleepKey));

        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStoppedService() != null) ;
        alarms.fireAlarm(alarm);
        AppDriver.idle(200);
        assertEquals("Sleep activate", ShadowToast.getTextOfLatestToast());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(RadioService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(Alarm.isAlarmOn(Alarm.SleepKey));
        assertTrue(Alarm.isAlarmOn(Alarm.AlarmKey)); // the wake-up alarm keeps its own flag
    }

    /**
     * Checks that the wake-up alarm is scheduled for the chosen date, launches the splash screen
     * when it fires, and that the app then starts playing.
     */
    @Test
    public void wakeUpAlarmOpensTheAppThatStartsPlayingByItself() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        View alarmView = openAlarmClock(main);
        alarmView.findViewById(R.id.wakeupSwitch).performClick();
        NumberPicker year = (NumberPicker) alarmView.findViewById(R.id.wakeYearPicker);
        // Next year's date keeps the alarm in the future whatever day the test runs.
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        alarmView.findViewById(R.id.wakeupSaveButton).performClick();
        assertEquals(main.getString(R.string.alarm_set), latestAlertText());
        assertTrue(Alarm.isAlarmOn(Alarm.AlarmKey));
        assertFalse(Alarm.isAlarmOn(Alarm.SleepKey));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(year.getValue(), when.get(Calendar.YEAR));

        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        alarms.fireAlarm(alarm);
        AppDriver.idle(200);
        // Firing the alarm turns its flag off, as the sleep receiver does for its own.
        assertFalse(Alarm.isAlarmOn(Alarm.AlarmKey));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // A receiver is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start an
        // activity from such a context.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        while (shadowOf(app).getNextStartedService() != null) ;
        // Started-service records were drained just before, so the SERVICE_PLAY search below sees
        // only what the splash screen and the main activity start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        Intent next = AppDriver.nextStarted(splash, PhoneMainActivity.class, 60000);
        assertNotNull(next);
        Robolectric.buildActivity(PhoneMainActivity.class, next).setup();
        // Reads the started-service queue until it is empty, succeeding as soon as one intent has
        // the SERVICE_PLAY action; records without it are dropped on each try.
        assertTrue(AppDriver.waitFor(() -> {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null)
                if ("com.dorvanix.dorvanix.RadioService.SERVICE_PLAY".equals(service.getAction()))
                    return true;
            return false;
        }, 10000));
    }

    /**
     * Checks DatabaseHelper directly: insert, replace on the same name, ordering, null json, and
     * delete results.
     */
    @Test
    public void favouritesTableKeepsOneRowPerSongNewestFirst() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.openDB();
        try {
            assertTrue(db.insertSongToDB("A - One", "{\"thumb_image\":\"a\"}"));
            assertTrue(db.insertSongToDB("B - Two", null));
            // Inserting "A - One" again replaces its json instead of adding a row, and moves it to
            // the front: after A, B, A the table holds A with "a2", then B.
            assertTrue(db.insertSongToDB("A - One", "{\"thumb_image\":\"a2\"}"));
            List<ContentValues> songs = db.getAllSongsFromTable();
            assertEquals(2, songs.size());
            assertEquals("A - One", songs.get(0).getAsString("song_name"));
            assertEquals("{\"thumb_image\":\"a2\"}", songs.get(0).getAsString("song_json"));
            // B was inserted with null json and reads back as "{}".
            assertEquals("{}", songs.get(1).getAsString("song_json"));
            assertTrue(db.isSongInSongsTable("B - Two"));
            assertTrue(db.deleteSong("B - Two"));
            // A second delete of the same name returns false because no row matched.
            assertFalse(db.deleteSong("B - Two"));
            assertFalse(db.isSongInSongsTable("B - Two"));
        } finally {
            db.closeDB();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Fragment screen(PhoneMainActivity main) {
        // The fragment currently shown in the main frame, which is the screen a menu item opens.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /**
     * Opens and closes the database around every read, so callers never leave it open between
     * assertions.
     */
    private static List<ContentValues> favourites() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.openDB();
        try {
            return db.getAllSongsFromTable();
        } finally {
            db.closeDB();
        }
    }

    private static View openRequestForm(PhoneMainActivity main) {
        assertTrue(AppDriver.openMenuItem(main, "Song_Request"));
        assertTrue(screen(main) instanceof SongRequestFragment);
        return screen(main).getView();
    }

    private static View openAlarmClock(PhoneMainActivity main) {
        assertTrue(AppDriver.openMenuItem(main, "Alarm"));
        assertTrue(screen(main) instanceof AlarmClockFragment);
        return screen(main).getView();
    }

    /**
     * Overwrites all four text fields, so each call sets the whole form and no input is carried
     * over from an earlier fill.
     */
    private static void fill(View form, String name, String email, String artist, String title) {
        ((EditText) form.findViewById(R.id.fullNameEditText)).setText(name);
        ((EditText) form.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) form.findViewById(R.id.artistNameEditText)).setText(artist);
        ((EditText) form.findViewById(R.id.songTitleEditText)).setText(title);
    }

    /** The content text of the latest AlertHelper dialog that is showing. */
    private static String latestAlertText() {
        // Returns null when no dialog has been shown or the latest one is dismissed, so a stale
        // dialog's text cannot satisfy a check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        // Dialogs not built from the AlertHelper layout have no such view, which also gives null.
        TextView content = (TextView) dialog.findViewById(R.id.alert_helper_content);
        return content == null ? null : content.getText().toString();
    }
}
