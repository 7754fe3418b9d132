/*
 * Robolectric tests that open the podcast, gallery, poll, contact and inbox screens through the
 * side menu with AppDriver, and check results both on screen and in the counts
 * PodcastPollInboxHandlers keeps (podcast plays, option votes, inbox messages). Before each test,
 * every media source is made to report a length of 10:00. The helpers work together: top returns
 * the fragment shown in mainFrameLayout, list lays a ListView out so its rows exist as children,
 * and openRow taps one of those rows and returns the new top fragment. runServiceCommands delivers
 * recorded startService intents to a RadioService the test builds itself, and advance moves the
 * paused main-looper clock forward in 100 ms steps so timers fire.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvanix.unicornradio.adapters.PollResultAdapter;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Polls;
import com.dorvanix.unicornradio.fragments.InboxFragment;
import com.dorvanix.unicornradio.fragments.PodcastPlayerFragment2;
import com.dorvanix.unicornradio.fragments.PollQueastionFragment;
import com.dorvanix.unicornradio.fragments.PollResultsFragment;
import com.dorvanix.unicornradio.fragments.WebFragment;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.PodcastPollInboxHandlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Podcasts, galleries, polls, contact and inbox, driven through the side menu against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PodcastsPollsContactTest {

    @Before
    public void mediaIsTenMinutesLong() {
        // Every data source reports a duration of 600000 ms (10:00) and a preparation delay of 100
        // ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 100));
    }

    // ------------------------------------------------------------------ podcasts

    @Test
    public void podcastPlaysThroughRadioServiceWithTimeBarSeekAndPause() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Podcast"));
        assertTrue(AppDriver.visibleTexts(main).contains("Meet our night DJs."));
        // Row 0 is the audio episode whose plays are counted under id "501".
        PodcastPlayerFragment2 player = (PodcastPlayerFragment2) openRow(main, 0);
        View view = player.getView();
        assertEquals("Behind the Mic, Episode 1", text(view, R.id.podcstTitleTextView));
        // Robolectric only records startService calls; this instance is the one the recorded
        // commands are handed to.
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        // Plays are read before starting, so the assertions count relative to this value rather
        // than an absolute number.
        int plays = PodcastPollInboxHandlers.podcastPlays("501");

        view.findViewById(R.id.mp3playPauseImageButton).performClick();
        runServiceCommands(service);
        View pause = view.findViewById(R.id.mp3pauseImageButton);
        // While buffering, the pause button is visible but disabled.
        assertTrue(pause.getVisibility() == View.VISIBLE && !pause.isEnabled());        // buffering
        // After 3.1 s of clock time the pause button becomes enabled and the time shows between
        // one and nine seconds of 10:00.
        advance(3100);
        assertTrue(pause.isEnabled());
        assertTrue(text(view, R.id.mp3TimeTextView).matches("00:0[1-9]/10:00"));
        // Starting playback must record exactly one play on the server.
        assertTrue(AppDriver.waitFor(() -> PodcastPollInboxHandlers.podcastPlays("501") == plays + 1, 10000));

        // Dragging to half of 10:00 aims at 05:00; the pattern also accepts 04:xx to allow for
        // thumb padding and rounding.
        drag((SeekBar) view.findViewById(R.id.mp3seekBar), 0.5f);
        advance(1100);
        assertTrue(text(view, R.id.mp3TimeTextView), text(view, R.id.mp3TimeTextView).matches("0[45]:\\d\\d/10:00"));

        pause.performClick();
        runServiceCommands(service);
        AppDriver.idle(200);
        assertEquals(View.VISIBLE, view.findViewById(R.id.mp3playPauseImageButton).getVisibility());
        assertEquals(View.INVISIBLE, pause.getVisibility());
        // Resuming after pause must not add a play, so the count is still plays + 1 afterwards.
        view.findViewById(R.id.mp3playPauseImageButton).performClick();                   // resumes, no second count
        runServiceCommands(service);
        AppDriver.idle(500);
        assertEquals(plays + 1, PodcastPollInboxHandlers.podcastPlays("501"));
        assertEquals(View.VISIBLE, pause.getVisibility());
    }

    @Test
    public void refreshesThatEndAfterTheUserLeftDoNotCrash() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // For each list screen, a refresh is started and the user moves to About before it
        // finishes; the test passes if nothing throws.
        for (String module : new String[]{"Podcast", "Polls"}) {
            assertTrue(AppDriver.openMenuItem(main, module));
            AppDriver.refreshThenLeave(main, top(main), "About");
        }
    }

    @Test
    public void videoPodcastOpensVideoActivityAndTimeBarFormatsHoursMinutesSeconds() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        AppDriver.openMenuItem(main, "Podcast");
        // Row 2 is a video episode with id "503"; pressing play must open VideoActivity instead of
        // the audio player.
        PodcastPlayerFragment2 player = (PodcastPlayerFragment2) openRow(main, 2);
        player.getView().findViewById(R.id.mp3playPauseImageButton).performClick();
        Intent video = AppDriver.nextStarted(main, VideoActivity.class, 5000);
        assertNotNull(video);
        assertEquals("503", video.getStringExtra("podcast_song_id"));
        assertTrue(video.getStringExtra("url").endsWith("glass-owls-session.mp4"));
        Intent service;
        // Drains every recorded service start and checks that none is a podcast-play command, so
        // video playback does not go through RadioService.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            assertFalse(RadioService.SERVICE_PODCAST_PLAY.equals(service.getAction()));

        // Each case is {duration ms, position ms, expected text}. 3725000 ms is 1 h 2 min 5 s, so
        // both sides use H:M:S: "00:01:05/01:02:05". 59500 ms is shown as "01:00". 599000 of
        // 600000 ms is "09:59/10:00".
        String[][] cases = {{"3725000", "65000", "00:01:05/01:02:05"}, {"59500", "0", "00:00/01:00"},
                {"600000", "599000", "09:59/10:00"}};
        for (String[] c : cases) {
            main.sendBroadcast(new Intent(RadioService.PODCAST_SEEKBAR).putExtra("song_id", "503")
                    .putExtra("duration", Integer.parseInt(c[0])).putExtra("position", Integer.parseInt(c[1])));
            AppDriver.idle(100);
            assertEquals(c[2], text(player.getView(), R.id.mp3TimeTextView));
        }
        // This broadcast is for episode "501", not the open one, so the text must keep the last
        // case's value.
        main.sendBroadcast(new Intent(RadioService.PODCAST_SEEKBAR).putExtra("song_id", "501")
                .putExtra("duration", 1000).putExtra("position", 0));                        // another episode's
        AppDriver.idle(100);
        assertEquals("09:59/10:00", text(player.getView(), R.id.mp3TimeTextView));
    }

    // ------------------------------------------------------------------ galleries

    @Test
    public void galleryThumbnailOpensGalleryActivityAtThatPicture() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Gallery"));
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.containsAll(Arrays.asList("Winter Concert 2025", "In the Studio")));
        ListView list = list(main, R.id.refershListView);
        // Row 1 is "In the Studio"; its thumbnails sit two view-group levels inside its gallery
        // list.
        ViewGroup studio = (ViewGroup) list.getChildAt(1).findViewById(R.id.galleryListView);
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) studio.getChildAt(0)).getChildAt(0);
        assertEquals(2, thumbs.getChildCount());
        thumbs.getChildAt(1).performClick();

        Intent intent = AppDriver.nextStarted(main, GalleryActivity.class, 5000);
        assertNotNull(intent);
        // The recorded intent is not launched by Robolectric, so the activity is built from it
        // here.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        AppDriver.idle(500);
        android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.galleryViewPager);
        // The pager must open at the tapped thumbnail, index 1.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppDriver.visibleTexts(gallery).containsAll(Arrays.asList("The mixing desk", "Our new desk.")));
        pager.setCurrentItem(0);
        AppDriver.idle(500);
        assertTrue(AppDriver.visibleTexts(gallery).contains("Where the morning show happens."));
    }

    // ------------------------------------------------------------------ polls

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void voteIsCountedShownInResultsAndTheAnsweredPollOpensToResults() throws Exception {
        TabletMainActivity main = AppDriver.startApp(TabletMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Polls"));
        assertTrue(AppDriver.visibleTexts(main).contains("Do you like the new morning show?"));
        // Jazz's vote count (option id 23) is read before voting, so later checks are relative to
        // it.
        int jazz = PodcastPollInboxHandlers.votes("23");
        Fragment question = openRow(main, 0);
        assertTrue(question instanceof PollQueastionFragment);
        assertTrue(AppDriver.visibleTexts(main).containsAll(Arrays.asList("What should we play more of?", "Pop", "Rock", "Jazz")));
        ListView answers = question.getView().findViewById(R.id.menulistView);
        // Position 3 of the answer list is Jazz, as the later vote count on option 23 confirms.
        answers.performItemClick(answers.getChildAt(3), 3, 3);

        // Waits until the results screen is on top and its total has been filled in.
        assertTrue(AppDriver.waitFor(() -> top(main) instanceof PollResultsFragment
                && text(top(main).getView(), R.id.totalVotesNumTextView).length() > 0, 10000));
        assertEquals(jazz + 1, PodcastPollInboxHandlers.votes("23"));
        // Sum of all three options after the vote. The row percentage is integer division, so 1 of
        // 3 votes gives 33.
        int pop = PodcastPollInboxHandlers.votes("21"), rock = PodcastPollInboxHandlers.votes("22"), sum = pop + rock + jazz + 1;
        View results = top(main).getView();
        assertEquals(String.valueOf(sum), text(results, R.id.totalVotesNumTextView));
        ListView rows = results.findViewById(R.id.pollListView);
        assertEquals(String.valueOf(100 * (jazz + 1) / sum), text(rows.getChildAt(2), R.id.pollResultNumTextView));
        assertEquals("Jazz", text(rows.getChildAt(2), R.id.pollAsnwerTextView));

        // Going back and reopening the answered poll must show its results straight away, and must
        // not add a second vote.
        main.onBackPressed();
        AppDriver.idle(500);
        assertTrue(openRow(main, 0) instanceof PollResultsFragment);
        assertTrue(AppDriver.waitFor(() -> text(top(main).getView(), R.id.pollQuestionTextView)
                .equals("What should we play more of?"), 10000));
        assertEquals(jazz + 1, PodcastPollInboxHandlers.votes("23"));
    }

    @Test
    public void voteTheServerDidNotTakeLeavesThePollOpen() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        AppDriver.openMenuItem(main, "Polls");
        Fragment question = openRow(main, 1);
        // Read through votesOf, which rethrows a checked exception as AssertionError.
        int no = votesOf("25");
        // With the backend silent the vote cannot be taken; the count must stay the same, the
        // question stays on top, and the poll reopens as a question.
        BackendServer.setAnswering(false);
        try {
            ListView answers = question.getView().findViewById(R.id.menulistView);
            answers.performItemClick(answers.getChildAt(2), 2, 2);
            AppDriver.idle(3000);
        } finally {
            BackendServer.setAnswering(true);
        }
        assertEquals(no, votesOf("25"));
        assertTrue(top(main) instanceof PollQueastionFragment);
        main.onBackPressed();
        AppDriver.idle(500);
        assertTrue(openRow(main, 1) instanceof PollQueastionFragment);
    }

    @Test
    public void pollsRefreshWhenNoneAreStoredAndKeepTheirsWhenTheAnswerIsNoList() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Stores an empty poll list so the screen has nothing until it is refreshed.
        Polls.saveInPrefrecenc("[]");
        AppDriver.openMenuItem(main, "Polls");
        ListView polls = list(main, R.id.refershListView);
        assertTrue(AppDriver.pullToRefresh(top(main)));
        assertTrue(AppDriver.waitFor(() -> polls.getAdapter() != null && polls.getAdapter().getCount() == 2, 10000));
        // While polls.json answers an object rather than a list, a completed refresh must keep the
        // two stored polls.
        AppDriver.serving("polls.json", "{\"error\":\"busy\"}", () -> {
            AppDriver.pullToRefreshHeld(top(main));
            AppDriver.answerRefresh();
        });
        AppDriver.idle(500);
        assertEquals(2, list(main, R.id.refershListView).getAdapter().getCount());
        assertTrue(openRow(main, 1) instanceof PollQueastionFragment);
    }

    @Test
    public void pollResultPercentagesAreOfTheirOwnPollsVotes() throws Exception {
        // Votes of 1, 1 and 2 give a sum of 4, so the percentages are 100*1/4 = 25 and 100*2/4 =
        // 50.
        PollResultAdapter thirds = new PollResultAdapter(new JSONObject("{\"poll_id\":\"1\",\"poll_question\":\"Q\","
                + "\"option_txt_1\":\"A\",\"option_result_1\":\"1\",\"option_id_1\":\"1\","
                + "\"option_txt_2\":\"B\",\"option_result_2\":\"1\",\"option_id_2\":\"2\","
                + "\"option_txt_3\":\"C\",\"option_result_3\":\"2\",\"option_id_3\":\"3\"}"));
        assertEquals(3, thirds.getCount());
        assertEquals(4, thirds.sum);
        assertEquals("25", text(thirds.getView(0, null, null), R.id.pollResultNumTextView));
        assertEquals("50", text(thirds.getView(2, null, null), R.id.pollResultNumTextView));
        // A poll with zero votes in total must show "0" rather than failing on division by zero.
        PollResultAdapter none = new PollResultAdapter(new JSONObject("{\"poll_id\":\"2\",\"poll_question\":\"Q\","
                + "\"option_txt_1\":\"A\",\"option_result_1\":\"0\",\"option_id_1\":\"1\"}"));
        assertEquals("0", text(none.getView(0, null, null), R.id.pollResultNumTextView));

        // a poll the results do not hold shows no results, not another poll's
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Poll id 99 is not in the results, so once loading ends there is no adapter and the
        // question stays empty.
        PollResultsFragment unknown = new PollResultsFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("poll_id", "99");
        unknown.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, unknown).commit();
        ListView rows = (ListView) waitForView(unknown, R.id.pollListView);
        AppDriver.waitFor(() -> unknown.getView().findViewById(R.id.pollProgressBar).getVisibility() != View.VISIBLE, 10000);
        assertNull(rows.getAdapter());
        assertEquals("", text(unknown.getView(), R.id.pollQuestionTextView));
    }

    // ------------------------------------------------------------------ contact and inbox

    @Test
    public void contactRowsStartDialMailSmsWebsiteChatAndNavigation() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Contact"));
        View card = top(main).getView();
        assertTrue(AppDriver.visibleTexts(main).containsAll(Arrays.asList("12 Rainbow Street, Unicorn City",
                "Studio B, second floor", main.getString(R.string.contact_inbox), main.getString(R.string.contact_telegram))));
        Application app = RuntimeEnvironment.getApplication();

        card.findViewById(R.id.callTableRow).performClick();
        // The "+" in the phone number is percent-encoded as %2B in the tel URI, whereas the sms
        // URI below keeps a literal "+".
        assertEquals("tel:%2B15550101001", started(app).getDataString());
        card.findViewById(R.id.emailTableRow).performClick();
        // Mail goes through a chooser; the actual send intent, with the address array, is its
        // EXTRA_INTENT.
        Intent chooser = started(app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"studio@radioapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        card.findViewById(R.id.smsTableRow).performClick();
        assertEquals("sms:+15550101002", started(app).getDataString());
        card.findViewById(R.id.siteTableRow6).performClick();
        assertEquals("https://wa.me/15550101003", started(app).getDataString());
        card.findViewById(R.id.siteTableRow7).performClick();
        assertEquals("https://t.me/unicornradio", started(app).getDataString());
        card.findViewById(R.id.wazeTableRow).performClick();
        assertEquals("waze://?ll=40.7128,-74.0060&navigate=yes", started(app).getDataString());
        card.findViewById(R.id.googleTableRow).performClick();
        Intent google = started(app);
        assertEquals("google.navigation:q=40.7128,-74.0060", google.getDataString());
        // The navigation intent is aimed at a single package, so it opens in that maps app.
        assertEquals("com.google.android.apps.maps", google.getPackage());

        // Site row 5 opens inside the app as a WebFragment, with the address passed as its "url"
        // argument.
        card.findViewById(R.id.siteTableRow5).performClick();
        AppDriver.idle(1000);
        assertTrue(top(main) instanceof WebFragment);
        assertEquals("https://www.radioapp.example/station/1001/", top(main).getArguments().getString("url"));
    }

    @Test
    public void contactWithAnAddressButNoCoordinatesShowsTheAddress() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Blanks the coordinates and keeps the address, so the address text must still appear
        // while no map marker is added.
        Contact.saveInPrefrecenc(new JSONObject(Contact.getPreference()).put("lat", "").put("lng", "").toString());
        int markers = GoogleMap.added().size();
        assertTrue(AppDriver.openMenuItem(main, "Contact"));
        assertTrue(AppDriver.visibleTexts(main).contains("12 Rainbow Street, Unicorn City"));
        assertEquals(markers, GoogleMap.added().size());
    }

    @Test
    public void inboxSendsNameEmailMessagePhotoAndVoiceAsOneMultipartPost() throws Exception {
        // All four permissions are granted up front so that recording and picking an image proceed
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        InboxFragment inbox = openInbox(main);
        View form = inbox.getView();
        ((EditText) form.findViewById(R.id.nameEditText)).setText("Ada");
        ((EditText) form.findViewById(R.id.emailEditText)).setText("ada@listeners.example");
        ((EditText) form.findViewById(R.id.messageEditText)).setText("Play more jazz, please!");

        // The first tap starts recording, which switches the label to "stop".
        form.findViewById(R.id.recordStopButton).performClick();
        assertEquals(main.getString(R.string.stop), text(form, R.id.recordTextView));
        byte[] voice = "AAC voice message".getBytes("UTF-8");
        // Writes known bytes to the file the recording is saved in, so the uploaded audio can be
        // compared byte for byte.
        Files.write(new File(Environment.getExternalStorageDirectory(), "audiorecordtest.mp3").toPath(), voice);
        form.findViewById(R.id.recordStopButton).performClick();
        assertEquals(main.getString(R.string.message_recorded), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.playStopButton).getVisibility());

        File picked = new File(main.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 1 delivers the picked image as if it came back from the gallery.
        inbox.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        advance(1100);
        // The app's processed copy of the image; the uploaded image must equal this file, not the
        // picked one.
        File photo = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");
        assertTrue(AppDriver.waitFor(() -> text(form, R.id.imageTextView).equals(main.getString(R.string.remove_image)), 10000));

        int before = PodcastPollInboxHandlers.inbox().size();
        form.findViewById(R.id.sendButton).performClick();
        assertTrue(AppDriver.waitFor(() -> PodcastPollInboxHandlers.inbox().size() == before + 1, 10000));
        assertTrue(AppDriver.waitFor(() -> main.getString(R.string.message_sent).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The new message is at the index equal to the earlier count, because messages are
        // appended.
        PodcastPollInboxHandlers.InboxMessage message = PodcastPollInboxHandlers.inbox().get(before);
        assertEquals("Ada", message.fields.get("name"));
        assertEquals("ada@listeners.example", message.fields.get("listener_email"));
        assertEquals("Play more jazz, please!", message.fields.get("message"));
        // user_id is taken from the R.string.username resource.
        assertEquals(main.getString(R.string.username), message.fields.get("user_id"));
        assertArrayEquals(voice, Files.readAllBytes(message.files.get("audio").toPath()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(message.files.get("image_upload").toPath()));
        AppDriver.idle(500);
        // After a successful send, the inbox is no longer the top screen.
        assertFalse(top(main) instanceof InboxFragment);
    }

    @Test
    public void inboxPhotoLeavesThePickedFilesOrientationAlone() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        InboxFragment inbox = openInbox(main);
        View form = inbox.getView();
        File picked = new File(main.getCacheDir(), "rotated.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picked.getPath());
        // Marks the picked image as rotated 90°. After processing, the file must still carry that
        // tag, so the app leaves the picked file unchanged.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        inbox.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        advance(1100);
        assertTrue(AppDriver.waitFor(() -> text(form, R.id.imageTextView).equals(main.getString(R.string.remove_image)), 10000));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(picked.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void inboxRecordsOnlyWithEveryPermissionAskedAndReleasesTheRecorderWhenLeft() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        InboxFragment inbox = openInbox(main);
        String[] asked = {android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE};
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Request code 3 with only the microphone granted: recording must not start, so the label
        // stays "record".
        inbox.onRequestPermissionsResult(3, asked, new int[]{granted, denied, denied});        // microphone only
        assertEquals(main.getString(R.string.record), text(inbox.getView(), R.id.recordTextView));
        // Once all three permissions are granted, recording starts.
        inbox.onRequestPermissionsResult(3, asked, new int[]{granted, granted, granted});
        assertEquals(main.getString(R.string.stop), text(inbox.getView(), R.id.recordTextView));
        // The recorder is a private field, so reflection is used to observe it.
        java.lang.reflect.Field field = InboxFragment.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(inbox);
        // Leaving the inbox while recording must release the recorder.
        main.getSupportFragmentManager().popBackStackImmediate();                              // left while recording
        AppDriver.idle(1000);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void inboxChecksShowWithoutSending() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        View form = openInbox(main).getView();
        int before = PodcastPollInboxHandlers.inbox().size();
        // Each case is {name, email, message, expected string resource}. Both fields empty gives
        // name_email_miss. A whitespace-only message gives no_inbox_input. An email without a
        // domain dot, or one with a space and no '@', gives invalid_email, even when the name is
        // empty.
        String[][] cases = {{"", "", "Hello", "name_email_miss"}, {"Ada", "ada@listeners.example", " ", "no_inbox_input"},
                {"Ada", "ada@listeners", "Hello", "invalid_email"}, {"", "ada listeners.example", "Hello", "invalid_email"}};
        for (String[] c : cases) {
            ((EditText) form.findViewById(R.id.nameEditText)).setText(c[0]);
            ((EditText) form.findViewById(R.id.emailEditText)).setText(c[1]);
            ((EditText) form.findViewById(R.id.messageEditText)).setText(c[2]);
            form.findViewById(R.id.sendButton).performClick();
            AppDriver.idle(300);
            // Resolves the resource name from the case to its id, so the toast can be compared
            // with the localized text.
            int id = main.getResources().getIdentifier(c[3], "string", main.getPackageName());
            assertEquals(c[3], main.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // No case may reach the server, and the form stays on top.
        assertEquals(before, PodcastPollInboxHandlers.inbox().size());
        assertTrue(top(main) instanceof InboxFragment);
    }

    // ------------------------------------------------------------------ helpers

    private static InboxFragment openInbox(PhoneMainActivity main) {
        // The inbox is reached through the record row of the contact screen.
        AppDriver.openMenuItem(main, "Contact");
        top(main).getView().findViewById(R.id.recordTableRow).performClick();
        AppDriver.idle(1000);
        return (InboxFragment) top(main);
    }

    private static Fragment top(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** Taps a row of the list of the screen on top and returns the screen it opens. */
    private static Fragment openRow(FragmentActivity main, int position) {
        ListView list = list(main, R.id.refershListView);
        // Taps with the row view, its position and an id equal to the position, then idles 1 s so
        // the opened fragment is committed before top is read.
        list.performItemClick(list.getChildAt(position), position, position);
        AppDriver.idle(1000);
        return top(main);
    }

    private static ListView list(FragmentActivity main, int id) {
        // Lays the list out at 480x1600; without a layout pass the ListView creates no children
        // and getChildAt returns null.
        ListView list = top(main).getView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static View waitForView(Fragment fragment, int id) {
        // Waits up to 5 s for the fragment's view; if it is still null, the lookup throws
        // NullPointerException.
        AppDriver.waitFor(() -> fragment.getView() != null, 5000);
        return fragment.getView().findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lets callers read vote counts without declaring the checked exception.
     */
    private static int votesOf(String optionId) {
        try {
            return PodcastPollInboxHandlers.votes(optionId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity started anywhere in the app. */
    private static Intent started(Application app) {
        // Idles first so that a start triggered by the preceding click is recorded; fails if no
        // activity was started.
        AppDriver.idle(100);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Hands the commands the app started RadioService with to the service, as the system would. */
    private static void runServiceCommands(RadioService service) {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // Drains all recorded starts first, then hands over only those addressed to RadioService,
        // then idles the main looper so posted work runs.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            intents.add(intent);
        for (Intent command : intents)
            if (command.getComponent() != null && command.getComponent().getClassName().equals(RadioService.class.getName()))
                service.onStartCommand(command, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the (paused) clock run on, with what is due on the main looper. */
    private static void advance(long millis) {
        // Moves in 100 ms slices, rounding up: 1100 ms is 11 slices and 1150 ms would be 12.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppDriver.idle(20);
        }
    }

    /** Drags the seek bar's thumb to the given fraction of its width, as a finger does. */
    private static void drag(SeekBar seekBar, float fraction) {
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 400, 40);
        long now = SystemClock.uptimeMillis();
        // Target x excludes the padding. With no padding and a fraction of 0.5, x = 200 of a 400
        // px wide bar.
        float x = seekBar.getPaddingLeft() + fraction * (400 - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        // Presses near the left end, then moves to x and lifts there, so the seek happens in a
        // single drag.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 20, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 20, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 20, 0));
        AppDriver.idle(100);
    }
}
