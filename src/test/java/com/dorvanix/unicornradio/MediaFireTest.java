/*
 * Drives the MediaFire module of the phone main activity end to end under Robolectric and checks
 * how it signs its API calls. The first test opens the module, reads the row names, steps into a
 * sub-folder and back, then uses a file row's dialog first to play the file and then to download
 * it. Playing only reaches the backend once the test hands the started service intents to a
 * RadioService it builds itself. The second test checks the signature digest, then puts a secret
 * that no longer matches the session and expects the list to empty and a connection-lost toast to
 * show.
 */
package com.dorvanix.unicornradio;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.dataclass.MediaFireHelper;
import com.dorvanix.unicornradio.fragments.MediaFireFramgment;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.PodcastPollInboxHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MediaFire (menu item of account 41 only, so opened directly as the menu would) against the MediaFire stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaFireTest {

    /**
     * Key under which the backend counts plays of the morning file; the count is read before the
     * play and compared after it.
     */
    private static final String MORNING_HASH = "a1b2c3d4e5f60718293a4b5c6d7e8f9012345678";

    @Before
    public void mediaIsTenMinutesLong() {
        // Every data source reports a 600000 ms (ten minute) duration with a 100 ms preparation
        // delay, which is why the time text later ends with "/10:00".
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 100));
    }

    @Test
    public void browsesJcilmAndSubFolderThenPlaysAndDownloadsAFile() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        main.openModule("MediaFire");
        assertTrue(AppDriver.waitFor(() -> rows(main).size() == 2, 10000));
        assertEquals(List.of("Sunday Sermons", "Morning Worship.mp3"), rows(main));     // JCILM: folders, then audio

        list(main).performItemClick(null, 0, 0);                                           // the sub-folder
        assertTrue(AppDriver.waitFor(() -> rows(main).equals(List.of("Evening Sermon.mp3")), 10000));
        // Leaving the sub-folder reloads the top folder, so the test waits for its two rows again
        // before tapping one.
        main.getSupportFragmentManager().popBackStackImmediate();
        AppDriver.waitFor(() -> rows(main).size() == 2, 5000);

        // Row 1 is the audio file; the dialog's second item carries the file size in megabytes
        // with two decimals.
        AlertDialog dialog = fileDialog(main, 1);
        assertEquals("Download mp3 (3.00 MB)", dialog.getListView().getAdapter().getItem(1));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();                  // Play mp3
        AppDriver.idle(500);
        assertEquals("Morning Worship.mp3", ((TextView) main.findViewById(R.id.podcstTitleTextView)).getText().toString());
        // Robolectric records started services without running them, so the loop below feeds each
        // recorded intent to this instance in order, until the queue is empty.
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        // Read before the click so the later check needs exactly one new play, whatever plays came
        // before.
        int plays = PodcastPollInboxHandlers.podcastPlays(MORNING_HASH);
        main.findViewById(R.id.mp3playPauseImageButton).performClick();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; )
            service.onStartCommand(command, 0, 1);                                            // as the system would
        assertTrue(AppDriver.waitFor(() -> PodcastPollInboxHandlers.podcastPlays(MORNING_HASH) == plays + 1, 10000));
        assertTrue(AppDriver.waitFor(() -> ((TextView) main.findViewById(R.id.mp3TimeTextView)).getText().toString().endsWith("/10:00"), 10000));

        // Pops the back stack and waits for the two rows so a fresh dialog can be opened on the
        // same file.
        main.getSupportFragmentManager().popBackStackImmediate();
        AppDriver.waitFor(() -> rows(main).size() == 2, 5000);
        dialog = fileDialog(main, 1);
        // With item 1 picked, the same neutral button now downloads; with no pick it played item
        // 0.
        dialog.getListView().performItemClick(null, 1, 1);                                 // Download mp3
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the main looper so the toast and the download request are issued before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.message_download), ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, and it points at the file's public page, not at an API
        // address.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse("https://www.mediafire.com/file/q1w2e3r4t5y6u7i/Morning_Worship.mp3/file"), shadowOf(request).getUri());
    }

    @Test
    public void signatureIsMd5OfSecretTimeAndApiPathAndAWrongOneIsRefused() throws Exception {
        // The URL ends with an empty signature parameter, as it is before signing.
        String url = "https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=k&session_token=t&order_by=name&response_format=json&signature=";
        // The expected digest is built independently: MD5 hex of a prefix, the time string and the
        // API path with its query, without the host and without the trailing signature parameter.
        assertEquals(DigestUtils.md5Hex("127" + "1593600000.12" + "/api/1.3/folder/get_content.php?folder_key=k&session_token=t&order_by=name&response_format=json"),
                MediaFireHelper.calculateNewSignature("383", "1593600000.12", url));

        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        main.openModule("MediaFire");
        assertTrue(AppDriver.waitFor(() -> rows(main).size() == 2, 10000));
        // commit() writes synchronously, so the changed secret is in place before the folder tap
        // signs its request.
        main.getSharedPreferences(MediaFireFramgment.class.getName(), Context.MODE_PRIVATE).edit()
                .putString("SECRET_KEY", "12345").commit();                                 // out of step with the session
        list(main).performItemClick(null, 0, 0);
        assertTrue(AppDriver.waitFor(() -> main.getString(R.string.message_connection_lost).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused request leaves the list with no rows, not the old ones.
        assertTrue(rows(main).isEmpty());
    }

    private static ListView list(PhoneMainActivity main) {
        return (ListView) main.findViewById(R.id.meidafireRecycleView);
    }

    /** The names the MediaFire list shows. */
    private static List<String> rows(PhoneMainActivity main) {
        // An empty result while the list or its adapter is missing lets waitFor keep polling
        // instead of throwing during loading.
        List<String> names = new java.util.ArrayList<>();
        ListView list = list(main);
        if (list == null || list.getAdapter() == null)
            return names;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mediafireTextView)).getText().toString());
        return names;
    }

    /** Taps a file row and returns its Play / Download dialog. */
    private static AlertDialog fileDialog(PhoneMainActivity main, int position) {
        // The main looper must run before the dialog exists; getLatestDialog then returns the one
        // this tap opened.
        list(main).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Play mp3", dialog.getListView().getAdapter().getItem(0));
        return dialog;
    }
}
