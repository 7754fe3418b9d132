/*
 * Checks rules the start rests on by driving SplashActivity and AppSetup directly, with reflection
 * to reach private SplashActivity members. Each test first puts its input in place
 * (SharedPreferences, the appConfiguration field or the splash's location field), then calls one
 * method and reads back what it stored in preferences or the activity it started.
 * Robolectric.buildActivity(...).get() creates the activity without running its lifecycle, so any
 * state a method needs is set by the test itself.
 */
package com.dorvanix.unicornradio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.dorvanix.unicornradio.assets.AppConfiguration;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the start rests on: the menu built from app-setup, and the fast-load decision. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void menuFromAppSetupPutsRadioFirstAndKeepsCustomTabs() throws Exception {
        // The setup holds location0, location1 and location3 but no location2; location1 names
        // custom_tab1, whose own object gives the title and icon.
        JSONObject setup = new JSONObject("{\"location0\":\"Song Request\",\"location1\":\"custom_tab1\","
                + "\"custom_tab1\":{\"title\":\"Our Shop\",\"icon\":\"Podcasts\"},\"location3\":\"News\"}");
        AppSetup.saveMenuInPreferences(setup);
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences(AppSetup.class.getSimpleName(), Context.MODE_PRIVATE);
        // Radio_Player comes first though the setup never names it, Song Request is stored with an
        // underscore, and custom_tab1 gives its title; News under location3, past the missing
        // location2, is expected to be absent, so the menu has three entries.
        assertEquals("[\"Radio_Player\",\"Song_Request\",\"Our Shop\"]", prefs.getString("Menu", null));
        assertEquals("[\"light_menu_play\",\"light_song_request\",\"light_podcast\"]", prefs.getString("Light", null));
        // Custom runs by index beside Menu and Light: only the third entry, built from
        // custom_tab1, is true.
        assertEquals("[false,false,true]", prefs.getString("Custom", null));
    }

    @Test
    public void fastLoadSkipsOnlyFilesThatDidNotChange() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        Method check = SplashActivity.class.getDeclaredMethod("checkForNeedToCallAPI", String.class);
        check.setAccessible(true);
        Field configuration = SplashActivity.class.getDeclaredField("appConfiguration");
        configuration.setAccessible(true);
        // With fast_load "1" the server's times are compared with the saved ones; design keeps
        // 20261201100000, while news moves on to 20261202100000.
        configuration.set(splash, new AppConfiguration(new JSONObject("{\"fast_load\":\"1\",\"api_names\":["
                + "{\"api_name\":\"design\",\"last_modify_time\":\"20261201100000\"},"
                + "{\"api_name\":\"news\",\"last_modify_time\":\"20261202100000\"}]}")));
        JSONArray saved = new JSONArray("[{\"api_name\":\"design\",\"last_modify_time\":\"20261201100000\"},"
                + "{\"api_name\":\"news\",\"last_modify_time\":\"20261201100000\"}]");
        // The saved times live under API_TIMES in the AppController preferences, which is where
        // checkForNeedToCallAPI is expected to read them.
        splash.getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE).edit().putString("API_TIMES", saved.toString()).commit();
        assertFalse((Boolean) check.invoke(splash, "design"));
        assertTrue((Boolean) check.invoke(splash, "news"));
        // webcams appears in neither list, so with nothing to compare the call is still needed.
        assertTrue((Boolean) check.invoke(splash, "webcams"));
        // fast_load "0" turns the comparison off, so even design, whose time did not change, must
        // be fetched.
        configuration.set(splash, new AppConfiguration(new JSONObject("{\"fast_load\":\"0\"}")));
        assertTrue((Boolean) check.invoke(splash, "design"));
    }

    @Test
    public void channelsAtTheSamePlaceAreAllKeptWhenSortedByDistance() throws Exception {
        // The stored app setup turns geo_channel to Show before the splash is built, the setting
        // this sort is run under.
        AppSetup.saveInPrefrecenc("[{\"geo_channel\":\"Show\"}]");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // The device is set near New York: C at 51.5,-0.1 lies about 5,600 km away, and A and B at
        // 48.2,16.4 about 6,800 km.
        splash.location = new Location("gps");
        splash.location.setLatitude(40.7);
        splash.location.setLongitude(-74.0);
        Method sort = SplashActivity.class.getDeclaredMethod("updateTheChannelPositionWithGeoLocation", String.class);
        sort.setAccessible(true);
        sort.invoke(splash, "[{\"id\":\"A\",\"latitude\":\"48.2\",\"longitude\":\"16.4\"},"
                + "{\"id\":\"B\",\"latitude\":\"48.2\",\"longitude\":\"16.4\"},{\"id\":\"C\",\"latitude\":\"51.5\",\"longitude\":\"-0.1\"}]");
        JSONArray sorted = new JSONArray(Channel.getPreference());
        // C comes first as the nearest; A and B share one distance and both must stay, in their
        // input order.
        assertEquals("CAB", sorted.getJSONObject(0).getString("id") + sorted.getJSONObject(1).getString("id") + sorted.getJSONObject(2).getString("id"));
    }

    @Test
    public void splashGoesOnWhenAppSetupLacksTheAdFlag() {
        // The stored app setup holds only auto_play, so it carries no ad flag.
        AppSetup.saveInPrefrecenc("[{\"auto_play\":\"Hide\"}]");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Without the ad flag no ad is shown and the splash starts the phone main screen at once,
        // which the shadow's queue of started activities records.
        splash.createInterstitalAd();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhoneMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
