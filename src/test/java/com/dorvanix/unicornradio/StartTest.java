package com.dorvanix.unicornradio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash against the backend stand-in, up to the main screen, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void phoneStartShowsTheStationMenuAndTheMainChannel() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        List<String> menu = AppDriver.menuTitles(main);
        // On the phone the radio player heads the menu, while the tablet test expects Station News
        // first.
        assertEquals("Radio Player", menu.get(0));
        assertTrue(menu.contains("Station News"));      // renamed by menu-module.json
        assertTrue(menu.contains("Last Songs"));
        assertTrue(menu.contains("Station Website"));   // custom tab of app-setup
        assertTrue(home(main) instanceof RadioPlayerFragment);
        assertTrue(AppDriver.visibleTexts(main).contains("Unicorn Radio Main"));
        // The main frame's background must be the design file's background_color, parsed the same
        // way as on screen.
        assertEquals(Color.parseColor(Desing.getDesingColor("background_color")),
                ((ColorDrawable) main.findViewById(R.id.mainFrameLayout).getBackground()).getColor());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletStartShowsMenuAndRadioPaneBesideTheContent() {
        TabletMainActivity main = AppDriver.startApp(TabletMainActivity.class);
        assertEquals("Station News", AppDriver.menuTitles(main).get(0));
        assertTrue(main.getRadioPlayerFragment().isVisible());
        assertNotNull(main.findViewById(R.id.mainFrameLayout));
        // logoPixel gives 0 until a bitmap is in the banner view, so waiting for a non-zero value
        // waits up to 10 s for the main channel's picture.
        assertTrue(AppDriver.waitFor(() -> logoPixel(main) != 0, 10000));   // the main channel's picture in the logo area
        int mainLogo = logoPixel(main);
        // Switching to channel 2 must replace the picture: the wait needs a non-zero top-left
        // pixel that differs from the main channel's.
        main.getRadioPlayerFragment().goToRadio(2);
        assertTrue(AppDriver.waitFor(() -> logoPixel(main) != 0 && logoPixel(main) != mainLogo, 10000));
        // The menu item is opened by its key form, Last_Songs; its fragment is then expected in
        // the main frame, tagged with its simple class name.
        assertTrue(AppDriver.openMenuItem(main, "Last_Songs"));
        assertTrue(home(main) instanceof RecentSongsFragment);
        assertEquals(RecentSongsFragment.class.getSimpleName(), home(main).getTag());
    }

    @Test
    public void backendDownShowsRetryAndRetryStartsOnceItAnswers() {
        // While off, every /account/ path answers 503 and third-party hosts still answer.
        BackendServer.setAnswering(false);
        try {
            SplashActivity splash = AppDriver.startSplash().get();
            View retry = splash.findViewById(R.id.btnRetry);
            // The splash shows its retry button and the server_down toast; the wait allows up to
            // 30 s.
            assertTrue(AppDriver.waitFor(() -> retry.getVisibility() == View.VISIBLE, 30000));
            assertEquals(splash.getString(R.string.server_down), ShadowToast.getTextOfLatestToast());
            // The backend answers again before the click, so the retry can reach the main screen;
            // nextStarted waits up to 60 s for it.
            BackendServer.setAnswering(true);
            retry.performClick();
            Intent next = AppDriver.nextStarted(splash, PhoneMainActivity.class, 60000);
            assertNotNull(next);
        } finally {
            BackendServer.setAnswering(true);
        }
    }

    @Test
    public void locationInTheSouthIsPassedOnAndItsUpdatesEndWithTheSplash() {
        // A southern latitude is negative, so the extras must keep its sign as well as its value.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.87);
        sydney.setLongitude(151.21);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(sydney);
        BackendServer.setAnswering(false);
        try {
            ActivityController<SplashActivity> failed = AppDriver.startSplash();
            failed.get().getLocation();     // what the granted permission runs (its helper answers one request per test run)
            assertTrue(AppDriver.waitFor(() -> failed.get().findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE, 30000));
            // While the failed splash waits, it still listens for location updates.
            assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
            failed.pause().stop().destroy();     // the user leaves the failed start
            // Destroying the splash must remove every location listener it registered.
            assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        } finally {
            BackendServer.setAnswering(true);
        }
        // A second splash, with the backend answering, asks for the location again and must pass
        // it on to the phone main screen.
        SplashActivity splash = AppDriver.startSplash().get();
        splash.getLocation();
        Intent main = AppDriver.nextStarted(splash, PhoneMainActivity.class, 60000);
        assertEquals(-33.87, main.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(151.21, main.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void menuItemOpensItsScreenOnTheMenuStackAndBackReturns() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Last_Songs"));
        assertTrue(home(main) instanceof RecentSongsFragment);
        // Opening a menu item puts its fragment on the back stack under MENU_STACK, which Back
        // then pops.
        assertEquals("MENU_STACK", main.getSupportFragmentManager().getBackStackEntryAt(0).getName());
        main.onBackPressed();
        AppDriver.idle(500);
        assertTrue(home(main) instanceof RadioPlayerFragment);
    }

    /**
     * Returns the top-left pixel of the banner's bitmap, or 0 while there is no bitmap; a fully
     * transparent pixel also reads as 0, so it counts as not loaded yet.
     */
    private static int logoPixel(TabletMainActivity main) {
        Drawable logo = ((ImageView) main.findViewById(R.id.bannerImageView)).getDrawable();
        return logo instanceof BitmapDrawable && ((BitmapDrawable) logo).getBitmap() != null ? ((BitmapDrawable) logo).getBitmap().getPixel(0, 0) : 0;
    }

    /**
     * The fragment currently shown in the main frame, whichever main activity holds it.
     */
    private static Fragment home(android.support.v4.app.FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }
}
