/*
 * Tests the main screen's features as the app setup JSON configures them: mosaic home, custom
 * tabs, settings, top-bar items, the minimum-version prompt, push messages and the banner. The
 * tests change app setup through changeAppSetup, which writes the stored setup back and clears
 * AppSetup's cached flags so the change is read again. When a change must be in place before the
 * main screen is built, it is passed to AppDriver.startApp as a setup step. @After clears the same
 * caches and restores the US locale, because the settings test switches the language for the whole
 * JVM.
 */
package com.dorvanix.unicornradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.fcm.PendingIntentService;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.SettingsFragment;
import com.dorvanix.unicornradio.fragments.WebFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screens' own features: mosaic, custom tabs, web pages, settings, top bar, update prompt, pushes, banner. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs after every test so cached isMosaic and isAdMode values and a Spanish default locale do
     * not leak into the next test.
     */
    @After
    public void resetCachedSetup() throws Exception {
        setCached("isMosaic", null);
        setCached("isAdMode", null);
        Locale.setDefault(Locale.US);
    }

    /** AppSetup caches some app-setup flags in static fields: a test that changes app-setup clears them. */
    private static void setCached(String field, Boolean value) throws Exception {
        // Reflection is needed because the cache fields are private statics; setting them to null
        // makes AppSetup read them again.
        Field cache = AppSetup.class.getDeclaredField(field);
        cache.setAccessible(true);
        cache.set(null, value);
    }

    /**
     * Reads the stored setup, puts one key and saves it wrapped in brackets, the array form in
     * which it is stored. Any exception becomes an AssertionError so the method can be used inside
     * startApp lambdas with no throws clause.
     */
    private static void changeAppSetup(String key, String value) {
        try {
            JSONObject setup = AppSetup.getJsonObject(AppSetup.getPreference());
            setup.put(key, value);
            AppSetup.saveInPrefrecenc("[" + setup + "]");
            setCached("isMosaic", null);
            setCached("isAdMode", null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment content(android.support.v4.app.FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    @Test
    public void mosaicHomeOpensTheTappedChannelAndItsButtonBringsTheMosaicBack() {
        // Turns "mosiac" on before startup so the home screen is the mosaic.
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class, () -> changeAppSetup("mosiac", "Active"));
        assertTrue(content(main) instanceof MosaicFragment);
        assertTrue(AppDriver.visibleTexts(main).containsAll(java.util.Arrays.asList("Unicorn Radio Main", "Unicorn Classics", "Unicorn Chill")));
        ListView mosaic = (ListView) main.findViewById(R.id.mosaicListView);
        // The second image in row 0 opens the channel at position 1, as the argument check below
        // shows.
        mosaic.getChildAt(0).findViewById(R.id.channelImageView2).performClick();
        AppDriver.idle(800);
        assertTrue(content(main) instanceof RadioPlayerFragment);
        assertEquals(1, content(main).getArguments().getInt("position"));
        // The mosaic button lives in the action bar's custom view, not in the fragment.
        View mosaicButton = main.getSupportActionBar().getCustomView().findViewById(R.id.mosaicImageButton);
        assertEquals(View.VISIBLE, mosaicButton.getVisibility());
        assertTrue(AppDriver.openMenuItem(main, "News"));
        assertEquals("Station News", main.getTitle().toString());
        // The first Back returns to the player with the app name as title; the second returns to
        // the mosaic and hides the button.
        main.onBackPressed();     // Back shows the title of the screen it returns to, and the button where it belongs
        AppDriver.idle(500);
        assertTrue(content(main) instanceof RadioPlayerFragment);
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        assertEquals(View.VISIBLE, mosaicButton.getVisibility());
        main.onBackPressed();
        AppDriver.idle(500);
        assertTrue(content(main) instanceof MosaicFragment);
        assertEquals(View.GONE, mosaicButton.getVisibility());
        // Opens a channel again to check that the button, not only Back, returns to the mosaic.
        mosaic.getChildAt(0).findViewById(R.id.channelImageView2).performClick();
        AppDriver.idle(800);
        mosaicButton.performClick();
        AppDriver.idle(800);
        assertTrue(content(main) instanceof MosaicFragment);
    }

    @Test
    public void customTabShowsItsPageWithItsTitle() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Station Website"));
        assertTrue(content(main) instanceof WebFragment);
        // The custom tab's url carries the station id 1001.
        assertEquals("https://www.radioapp.example/station/1001/", content(main).getArguments().getString("url"));
        assertEquals("Station Website", main.getTitle().toString());
    }

    @Test
    public void customTabRoutingDialsOpensBrowserOrShowsHtml() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Type "1" dials the html_data number; type "0" with is_external_url "1" opens the url
        // outside the app; with "0" the html is shown in the app and openCustomTab returns the
        // tab's title.
        PhoneMainActivity.openCustomTab(main, new JSONObject("{\"title\":\"Call\",\"type\":\"1\",\"html_data\":\"5551234\"}"), 3);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        PhoneMainActivity.openCustomTab(main, new JSONObject("{\"title\":\"Shop\",\"type\":\"0\",\"is_external_url\":\"1\",\"url\":\"https://shop.example/\"}"), 4);
        assertEquals("https://shop.example/", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("Page", PhoneMainActivity.openCustomTab(main, new JSONObject("{\"title\":\"Page\",\"type\":\"0\",\"is_external_url\":\"0\",\"html_data\":\"<b>hi</b>\"}"), 5));
        AppDriver.idle(500);
        assertEquals("<b>hi</b>", content(main).getArguments().getString("html_data"));
    }

    @Test
    public void customTabHtmlKeepsItsHashAndPercentSigns() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        PhoneMainActivity.openCustomTab(main, new JSONObject("{\"title\":\"Deal\",\"type\":\"0\",\"is_external_url\":\"0\",\"html_data\":\"<p>50% off #1</p>\"}"), 5);
        AppDriver.idle(500);
        // The HTML goes to the WebView base64-encoded, so its '#' and '%' pass through without URL
        // escaping and decode back to the exact text.
        ShadowWebView.LoadData loaded = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        assertEquals("<p>50% off #1</p>", new String(Base64.decode(loaded.data, Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void customTabWithDisplayChannelShowsOnlyForItsChannels() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class, () -> {
            try {
                JSONObject setup = AppSetup.getJsonObject(AppSetup.getPreference());
                // display_channel "7,8" limits the tab to those channel ids: with channel 3
                // selected it is hidden, and with 8 it is shown.
                setup.getJSONObject("custom_tab1").put("display_channel", "7,8");
                AppSetup.saveInPrefrecenc("[" + setup + "]");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        main.updateSelectedChannelID("3");
        assertFalse(AppDriver.menuTitles(main).contains("Station Website"));
        main.updateSelectedChannelID("8");
        assertTrue(AppDriver.menuTitles(main).contains("Station Website"));
    }

    @Test
    public void customTabWhoseLocationLeftAppSetupStillDrawsTheMenu() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class, () -> {
            JSONObject setup = AppSetup.getJsonObject(AppSetup.getPreference());
            // Even without this location key, both custom tabs still appear in the menu.
            setup.remove("location23");     // the menu was saved with custom_tab1 there
            AppSetup.saveInPrefrecenc("[" + setup + "]");
        });
        assertTrue(AppDriver.menuTitles(main).contains("Station Website"));
        assertTrue(AppDriver.menuTitles(main).contains("Live Studio"));
    }

    @Test
    public void settingsChangeTheLanguageClearTheCacheAndShowTheFooter() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Settings"));
        assertTrue(content(main) instanceof SettingsFragment);
        ListView settings = (ListView) main.findViewById(R.id.menulistView);
        // The footer is the adapter's last row, holding the version and the developer line.
        View footer = settings.getAdapter().getView(settings.getCount() - 1, null, settings);
        assertNotNull(AppDriver.findText(footer, "Version 6.7"));
        assertNotNull(AppDriver.findText(footer, "Developed by Radio Builder"));
        settings.performItemClick(null, 2, 2);    // the header is row 0: row 2 is Español
        AppDriver.idle(300);
        // Picking Spanish rebuilds the menu and the settings label in the new language and changes
        // the JVM's default locale.
        assertEquals("Radio", AppDriver.menuTitles(main).get(0));
        assertEquals("Ajustes", ((TextView) main.findViewById(R.id.menuSettingsTextView)).getText().toString());
        assertEquals("es", Locale.getDefault().getLanguage());

        // A file made in filesDir must be gone after clearing the cache and confirming, which
        // shows what the clearing removes.
        File kept = new File(main.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());
        main.findViewById(R.id.lyClearCache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_helper_confirm).performClick();
        assertTrue(AppDriver.waitFor(() -> !kept.exists(), 5000));
    }

    @Test
    public void topBarShareItemsPostThroughTwitterAndFacebook() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // A fresh MenuBuilder is handed to onCreatePanelMenu so the test sees the items without a
        // real options panel.
        Menu menu = new android.support.v7.view.menu.MenuBuilder(main);
        main.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);   // the activity's and the fragments' items
        assertTrue(menu.findItem(R.id.action_facebook).isVisible());   // right_top_icon "Share"
        // With right_top_icon set to "Share", the right-bar item stays hidden.
        assertFalse(menu.findItem(R.id.action_right_bar).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.action_twitter));
        Intent tweet = shadowOf(main).getNextStartedActivity();
        // The tweet link starts with the intent address and ends with the via name and the app's
        // store address.
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        assertTrue(tweet.getDataString().endsWith("&via=Unicorn Radio&url=https://play.google.com/store/apps/details?id=com.dorvanix.unicornradio"));
        main.onOptionsItemSelected(menu.findItem(R.id.action_facebook));
        // Facebook sharing goes through a chooser intent rather than a direct link.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void rightIconOpensItsModuleOrTheStore() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // "Last_Songs" makes the right icon open that module, and "Rank_App" makes it open the
        // store page.
        changeAppSetup("right_top_icon", "Last_Songs");
        assertTrue(PhoneMainActivity.onTopBarItemSelected(main, R.id.action_right_bar));
        AppDriver.idle(500);
        assertEquals("Last Songs", main.getTitle().toString());
        changeAppSetup("right_top_icon", "Rank_App");
        PhoneMainActivity.onTopBarItemSelected(main, R.id.action_right_bar);
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvanix.unicornradio",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void updatePromptShowsWhenTheMinimumVersionIsNewerAndOpensTheStore() {
        // A minimum of v7.1 is newer than the app's 6.7, shown in the settings footer, so the
        // update prompt appears at startup.
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class, () -> changeAppSetup("minimum_app_version", "v7.1"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnUpdateApp).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvanix.unicornradio",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void minimumVersionRule() {
        AppDriver.startApp(PhoneMainActivity.class);
        // v6.7, the app's own version, passes and v6.8 fails, so checkForMinimumVersion is true
        // while the app is at least the minimum.
        changeAppSetup("minimum_app_version", "v6.7");
        assertTrue(com.dorvanix.unicornradio.common.CommonCode.getInstance().checkForMinimumVersion());
        changeAppSetup("minimum_app_version", "v6.8");
        assertFalse(com.dorvanix.unicornradio.common.CommonCode.getInstance().checkForMinimumVersion());
    }

    @Test
    public void pushMessageNotifiesAndItsTapShowsTheMessageOnTheMainScreen() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Tonight");
        data.put("body", "Live concert at 8, see https://www.radioapp.example/concert");
        // A data-only message with title and body is turned into a notification whose tap goes to
        // PendingIntentService.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PendingIntentService.class.getName(), tap.getComponent().getClassName());

        PendingIntentService trampoline = Robolectric.buildService(PendingIntentService.class).create().get();
        // The test adds isRunning true itself before handing the intent to the service.
        tap.putExtra("isRunning", true);
        // onHandleIntent is not public, so it is called through reflection.
        java.lang.reflect.Method handle = PendingIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(trampoline, tap);
        Intent open = shadowOf(trampoline).getNextStartedActivity();
        PhoneMainActivity opened = Robolectric.buildActivity(PhoneMainActivity.class, open).setup().get();
        // The opened main activity shows the message body in an alert whose negative button reads
        // OPEN URL.
        AlertDialog shown = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live concert at 8, see https://www.radioapp.example/concert",
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OPEN URL", shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNotNull(opened);
    }

    @Test
    public void newTokenRegistersTheDeviceWithTheBackend() {
        AppDriver.startApp(PhoneMainActivity.class);
        // The backend keeps all device posts, so the count is taken first and this token's post is
        // read at that index.
        int before = BackendServer.received("process_device.php").size();
        Robolectric.buildService(NotificationService.class).create().get().onNewToken("token-42");
        assertTrue(AppDriver.waitFor(() -> BackendServer.received("process_device.php").size() > before, 10000));
        Map<String, String> post = BackendServer.received("process_device.php").get(before);
        // The key is spelled "registatoin_ids", as it is sent to the backend.
        assertEquals("token-42", post.get("registatoin_ids"));
        assertEquals("1001", post.get("user_id"));
    }

    @Test
    public void bannerAdIsAskedForAndStaysHiddenWithoutFill() {
        // With ads on and a unit id set, the banner gets that unit but stays GONE while no ad is
        // loaded.
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class, () -> {
            changeAppSetup("ad_android", "Show");
            changeAppSetup("admob_banner_android", "ca-app-pub-banner");
        });
        com.google.android.gms.ads.AdView banner = (com.google.android.gms.ads.AdView) main.findViewById(R.id.adView);
        assertEquals("ca-app-pub-banner", banner.getAdUnitId());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerWithoutAnAdUnitIsNotShown() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class, () -> changeAppSetup("ad_android", "Show"));
        changeAppSetup("admob_banner_android", null);   // put(key, null) takes the key away
        // A separate hidden AdView is passed to showStartMessages, which leaves it GONE when no
        // unit id is set.
        com.google.android.gms.ads.AdView banner = new com.google.android.gms.ads.AdView(main);
        banner.setVisibility(View.GONE);
        PhoneMainActivity.showStartMessages(main, banner);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
