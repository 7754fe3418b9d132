/*
 * Robolectric tests open the chat and playlist screens from PhoneMainActivity's side menu, find
 * the fragment shown in mainFrameLayout and check what reached the backend through BackendServer's
 * recorded posts. The chat tests sign in with Google or a station account, then send messages,
 * page in older ones and sign out. Two tests call ChatAdapter and PlaylistPlayerManager directly,
 * without a screen. openChatAs remembers every chat it opens in a static list so tearDown can stop
 * that chat's polling timer. tearDown also resets app authentication, CommonCode's current user
 * and the Facebook login, which the tests share.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.adapters.ChatAdapter;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.fragments.ChatFragment;
import com.dorvanix.unicornradio.fragments.LoginFragment;
import com.dorvanix.unicornradio.playlist.PlaylistFragment;
import com.dorvanix.unicornradio.playlist.PlaylistModel;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.tracks.PlaylistDetailFragment;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInStandInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.AccountHandlers;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat (sign-in, read, send, older messages, sign-out) and playlists. */
@RunWith(RobolectricTestRunner.class)
public class ChatPlaylistTest {

    /**
     * Static because the chats' timers outlive a test; only openChatAs adds to it, and tearDown
     * empties it.
     */
    private static final List<ChatFragment> chats = new ArrayList<>();

    /**
     * Runs after every test, stopping first each remembered chat's timer and then the shared
     * sign-in state.
     */
    @After
    public void tearDown() {
        for (ChatFragment chat : chats)
            chat.stopTimer();                               // a chat of an earlier test polls no more
        chats.clear();
        // Resets the shared sign-in state so the next test starts signed out.
        AccountHandlers.setAppAuthentication(false);
        CommonCode.getInstance().mainUserDataModel = null;
        LoginManager.getInstance().logOut();
    }

    @Test
    public void googleSignInRegistersTheChatUserAndOpensTheChat() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Chat"));
        // With no saved chat user, the Chat item shows the sign-in screen, whose Google button
        // starts the sign-in activity.
        click(top(main).getView(), R.id.sign_in_button);
        Intent started = AppDriver.nextStarted(main, GoogleSignInStandInActivity.class, 5000);
        // That activity is built from the started intent, and its result code and intent are
        // handed back to the main activity as they would be on return.
        Activity signIn = Robolectric.buildActivity(GoogleSignInStandInActivity.class, started).setup().get();
        shadowOf(main).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        assertTrue(AppDriver.waitFor(() -> top(main) instanceof ChatFragment, 5000));
        Map<String, String> user = last("process_chat_user.php");
        // A Google user is registered with profile type 2; the station-account test expects 1.
        assertEquals("2|Gwen Google|117000000000000000001", user.get("profile_type") + "|" + user.get("name") + "|" + user.get("profile_id"));
    }

    @Test
    public void stationAccountGoesStraightToTheChatAndSendsWithItsType() throws Exception {
        // A saved station account as the current user lets the chat open without its own sign-in.
        AccountHandlers.setAppAuthentication(true);
        UserDataModel.saveUser(AccountHandlers.account("lena@listener.example"));
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Chat"));
        assertTrue(AppDriver.waitFor(() -> top(main) instanceof ChatFragment, 5000));
        // Profile type 1 is posted both when the chat user is registered and, below, with a sent
        // message.
        assertEquals("1", last("process_chat_user.php").get("profile_type"));
        ChatFragment chat = (ChatFragment) top(main);
        ListView list = (ListView) chat.getView().findViewById(R.id.chatListView);
        // The adapter is set only after the first load answers, so the send waits for it.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null, 10000));
        send(chat, "Hi from Lena");
        assertTrue(AppDriver.waitFor(() -> messages(list).contains("Hi from Lena"), 10000));
        assertEquals("1", last("process_chat.php").get("profile_type"));
    }

    @Test
    public void chatShowsOldestFirstSendsOnceLoadsOlderAndBans() throws Exception {
        ChatFragment chat = openChatAs("Gwen Google", "117000000000000000001");
        ListView list = (ListView) chat.getView().findViewById(R.id.chatListView);
        // Waits for at least one message so the first and last rows can be compared.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        // Post count before sending; the blank message must leave it unchanged.
        int newest = BackendServer.received("process_chat.php").size();
        ChatItem oldest = (ChatItem) list.getAdapter().getItem(0);
        ChatItem last = (ChatItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        // Row 0 has the lowest message id, so the list runs oldest first.
        assertTrue(Integer.parseInt(oldest.getMessageId()) < Integer.parseInt(last.getMessageId()));

        // A message of three spaces counts as empty, so nothing is posted.
        send(chat, "   ");
        assertEquals(newest, BackendServer.received("process_chat.php").size());
        send(chat, "Hello from the test");
        assertTrue(AppDriver.waitFor(() -> messages(list).contains("Hello from the test"), 10000));
        // Extra time for the next poll, which must not add the sent message a second time.
        AppDriver.idle(500);
        assertEquals(1, messages(list).stream().filter("Hello from the test"::equals).count());
        ChatItem mine = (ChatItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("", mine.getDate());                     // today: time only
        assertTrue(mine.getTime().matches("\\d\\d:\\d\\d (AM|PM)"));
        // An older message carries a dotted date, where today's message has an empty one.
        assertTrue(((ChatItem) list.getAdapter().getItem(0)).getDate().matches("\\d\\d\\.11\\.26"));

        // onRefresh loads the next older chunk; the row count grows and the new first row has a
        // lower id than the old first row.
        int shown = list.getAdapter().getCount();
        String oldestId = ((ChatItem) list.getAdapter().getItem(0)).getMessageId();
        chat.onRefresh();
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > shown, 10000));
        assertTrue(Integer.parseInt(((ChatItem) list.getAdapter().getItem(0)).getMessageId()) < Integer.parseInt(oldestId));

        // Replacing the saved chat user with one the backend bans makes the next send end in the
        // chat_error alert.
        com.dorvanix.unicornradio.dataclass.Chat.saveUserInPreference("Spam Bot", "", "666");
        send(chat, "buy now");
        String banned = chat.getString(R.string.chat_error);
        assertTrue(AppDriver.waitFor(() -> banned.equals(alertText()), 10000));
    }

    @Test
    public void chatLeftWhileLoadingAndSendingKeepsNoTimerAndDoesNotCrash() throws Exception {
        ChatFragment chat = openChatAs("Gwen Google", "117000000000000000001");
        ListView list = (ListView) chat.getView().findViewById(R.id.chatListView);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        // Timer threads before the refreshes, so the ones started afterwards can be told apart.
        java.util.Set<Thread> timers = timerThreads();
        chat.onRefresh();
        chat.onRefresh();                                   // two loads at once: each starts the timer when done
        // Gives both loads 1.5 s to answer.
        AppDriver.idle(1500);
        java.util.Set<Thread> started = timerThreads();
        started.removeAll(timers);
        assertEquals(1, started.size());                    // the second load's timer took the first one's place
        // The backend.delay property makes the backend answer 2 s late, so the chat has been left
        // by the time the load and the send are answered.
        System.setProperty("backend.delay", "2000");
        try {
            chat.onRefresh();
            ((TextView) chat.getView().findViewById(R.id.chatEditText)).setText("Bye");
            chat.getView().findViewById(R.id.chatSendbbutton).performClick();
            chat.getFragmentManager().popBackStackImmediate();      // left before the load and the send answer
            assertTrue(AppDriver.waitFor(() -> chat.getActivity() == null, 1500));
            // 2.5 s covers the 2 s delay, so both late answers arrive after the fragment has
            // detached.
            AppDriver.idle(2500);
        } finally {
            // Cleared in finally so later tests get prompt answers even if a step fails.
            System.clearProperty("backend.delay");
        }
        // chatTimer is private, so it is read by reflection.
        java.lang.reflect.Field timer = ChatFragment.class.getDeclaredField("chatTimer");
        timer.setAccessible(true);
        assertNull(timer.get(chat));                        // the answers after leaving started no timer
    }

    @Test
    public void googleSignOutReturnsToTheChatSignIn() {
        ChatFragment chat = openChatAs("Gwen Google", "117000000000000000001");
        PhoneMainActivity main = (PhoneMainActivity) chat.getActivity();
        // The action_right_bar item reveals the sign-out controls; the Google logout button then
        // asks with an alert that names the user.
        chat.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_right_bar));
        click(chat.getView(), R.id.googleLogoutButton);
        assertEquals("Logged in as: Gwen Google", alertText());
        // Pressing the alert's cancel button leads back to LoginFragment in the main frame.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_helper_cancel).performClick();
        assertTrue(AppDriver.waitFor(() -> top(main) instanceof LoginFragment, 5000));
    }

    @Test
    public void chatAddsOnlyOlderMessagesItDoesNotShow() {
        // The adapter starts with 5 and 6. The chunk 3, 4, 5 repeats 5, so only 3 and 4 go in
        // front, giving 3, 4, 5, 6.
        ChatAdapter adapter = new ChatAdapter(Arrays.asList(item("5"), item("6")));
        adapter.addChunkToChat(Arrays.asList(item("3"), item("4"), item("5")));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            ids.add(adapter.getItem(i).getMessageId());
        assertEquals(Arrays.asList("3", "4", "5", "6"), ids);
    }

    @Test
    public void playlistListOpensItsDetailAndPlaysCountingTheView() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Playlist"));
        PlaylistFragment playlists = (PlaylistFragment) top(main);
        ListView list = (ListView) playlists.getView().findViewById(R.id.lvPlaylist);
        // The playlist rows come from the backend's playlist data, which holds two playlists here.
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the row directly, so its texts can be read without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Top Hits of the Week|3 tracks", text(row, R.id.tvPlTitle) + "|" + text(row, R.id.tvPlDesc));
        list.performItemClick(row, 0, 0);
        AppDriver.idle(500);
        assertTrue(AppDriver.waitFor(() -> top(main) instanceof PlaylistDetailFragment, 5000));
        View detail = top(main).getView();
        ListView songs = (ListView) detail.findViewById(R.id.lvPlaylistDetail);
        assertEquals("Top Hits of the Week", text(detail, R.id.tvPlHeaderTitle));
        View song = songs.getAdapter().getView(1, null, songs);   // position 0 is the header
        assertEquals("Silver Lights|Ella Brightwater|3:45", text(song, R.id.tvPlTitle) + "|" + text(song, R.id.tvPlDesc) + "|" + text(song, R.id.tvAllTime));
        // Pressing play posts a view for the first track; its song_id is read from the newest
        // post.
        int views = BackendServer.received("process_tracks_view.php").size();
        click(detail, R.id.imgPlayPause);
        assertTrue(AppDriver.waitFor(() -> BackendServer.received("process_tracks_view.php").size() > views, 10000));
        assertEquals("901", last("process_tracks_view.php").get("song_id"));
    }

    @Test
    public void playlistRefreshThatFindsNoPlaylistsClearsTheRows() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Playlist"));
        ListView list = (ListView) top(main).getView().findViewById(R.id.lvPlaylist);
        assertEquals(2, list.getAdapter().getCount());
        // A temporary data folder that holds only an empty playlist array, which backend.data
        // points to during the refresh.
        java.io.File data = java.nio.file.Files.createTempDirectory("backend").toFile();
        java.nio.file.Files.write(new java.io.File(data, "playlist.json").toPath(), "[]".getBytes("UTF-8"));
        String original = System.getProperty("backend.data");
        System.setProperty("backend.data", data.getPath());
        try {
            // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
            // reflection and called as a pull would call it.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(top(main).getView().findViewById(R.id.swipeRefreshLayoutPL))).onRefresh();
            // An empty answer leaves the list with no adapter instead of the old rows.
            assertTrue(AppDriver.waitFor(() -> list.getAdapter() == null, 10000));
        } finally {
            // Restores the real data folder even if the wait fails.
            System.setProperty("backend.data", original);
        }
    }

    @Test
    public void playlistPlaysTheNextTrackAndWrapsAtTheEnd() throws Exception {
        // The first playlist of the stub file, given to the player manager directly without a
        // screen.
        PlaylistModel playlist = new PlaylistModel(new JSONArray(new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/backend/playlist.json").toPath()), "UTF-8")).getJSONObject(0));
        PlaylistPlayerManager manager = PlaylistPlayerManager.getInstance();
        // null is passed because no screen is attached in this test.
        manager.synClass(null);
        manager.playPlaylistWith(playlist, false);
        List<String> played = new ArrayList<>();
        // Four completions over three tracks: the fourth song played is the first one again, so
        // playback wraps.
        for (int i = 0; i < 4; i++) {
            // Records the track flagged isPlaying before each completion moves on.
            played.add(playingSong(playlist));
            manager.onSongCompleted();
        }
        // Stops playback so the singleton is reset for other tests.
        manager.stopAllAndReset();
        assertEquals(Arrays.asList("Silver Lights", playlist.arrayTracks.get(1).songName, playlist.arrayTracks.get(2).songName, "Silver Lights"), played);
    }

    @Test
    public void playlistWithoutTracksOrImageOpensAndItsPlayButtonsPlayNothing() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // The app icon is removed from the stored app setup, whose stored form is a JSON array
        // holding this one object.
        JSONObject setup = AppSetup.getJsonObject(AppSetup.getPreference());
        setup.remove("app_icon");                                                // nor an app icon to fall back to
        AppSetup.saveInPrefrecenc("[" + setup + "]");
        // A playlist with no songs and an empty image is written straight into preferences, and
        // the menu then shows it.
        new PlaylistModel().saveInPreference("[{\"playlist_name\": \"Coming Soon\", \"playlist_image\": \"\", \"songs\": []}]");
        assertTrue(AppDriver.openMenuItem(main, "Playlist"));
        ListView list = (ListView) top(main).getView().findViewById(R.id.lvPlaylist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(AppDriver.waitFor(() -> top(main) instanceof PlaylistDetailFragment, 5000));
        // With no tracks, neither play nor shuffle posts a view, so the count stays the same.
        int views = BackendServer.received("process_tracks_view.php").size();
        click(top(main).getView(), R.id.imgPlayPause);
        click(top(main).getView(), R.id.imgShuffle);
        assertEquals(views, BackendServer.received("process_tracks_view.php").size());
    }

    // ------------------------------------------------------------ helpers

    private static java.util.Set<Thread> timerThreads() {
        AppDriver.idle(300);                                // a cancelled timer's thread ends
        // java.util.TimerThread is the package-private thread class behind java.util.Timer, so
        // threads are matched by class name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("java.util.TimerThread"))
                .collect(java.util.stream.Collectors.toSet());
    }

    /**
     * Returns the first track flagged isPlaying, or null if none is.
     */
    private static String playingSong(PlaylistModel playlist) {
        for (com.dorvanix.unicornradio.playlist.SongModel song : playlist.arrayTracks) {
            if (song.isPlaying)
                return song.songName;
        }
        return null;
    }

    /** The chat opened from the menu by a user who signed in with Google earlier (saved chat user). */
    private static ChatFragment openChatAs(String name, String id) {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Chat"));
        click(top(main).getView(), R.id.sign_in_button);
        Intent started = AppDriver.nextStarted(main, GoogleSignInStandInActivity.class, 5000);
        // Unlike the first test, the result comes from GoogleSignInStandInActivity.signInResult()
        // without that activity being run.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, GoogleSignInStandInActivity.signInResult());
        assertTrue(AppDriver.waitFor(() -> top(main) instanceof ChatFragment, 5000));
        // Kept so tearDown can stop this chat's timer.
        chats.add((ChatFragment) top(main));
        return (ChatFragment) top(main);
    }

    private static void send(ChatFragment chat, String message) {
        ((TextView) chat.getView().findViewById(R.id.chatEditText)).setText(message);
        // click idles 200 ms, and send waits 300 ms more for the post and its answer.
        click(chat.getView(), R.id.chatSendbbutton);
        AppDriver.idle(300);
    }

    private static List<String> messages(ListView list) {
        List<String> messages = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list whose adapter is not set yet gives an empty result instead of an exception.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            messages.add(((ChatItem) adapter.getItem(i)).getMessage());
        return messages;
    }

    private static ChatItem item(String id) {
        // An item with only its id set, which is enough for the adapter's duplicate check.
        ChatItem item = new ChatItem();
        item.setMessageId(id);
        return item;
    }

    private static Fragment top(FragmentActivity activity) {
        // The fragment now shown in the main frame, which menu items replace.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private static Map<String, String> last(String endpoint) {
        List<Map<String, String>> posts = BackendServer.received(endpoint);
        // Fails with a clear message if the endpoint was never posted to.
        assertNotNull(posts);
        return posts.get(posts.size() - 1);
    }

    private static String alertText() {
        // Null when no dialog was shown or the latest one lacks the alert content view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_helper_content);
        return content == null ? null : content.getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(View view, int id) {
        // Idles 200 ms after the click, longer than the account tests' 100 ms.
        view.findViewById(id).performClick();
        AppDriver.idle(200);
    }
}
