package com.dorvanix.unicornradio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (see README): the launcher against the backend stand-in, up to the main screen.
 * -Dtablet=true starts as a tablet, -Dopen=NAME opens that menu item (then clicks the texts after it, Back presses Back); prints the screen's texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        boolean tablet = Boolean.getBoolean("tablet");
        // Set before the app starts, so its activities take the tablet resources.
        if (tablet)
            RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        // Only exactly two parts set a location; the empty default splits to one. Non-numbers
        // throw in parseDouble.
        String[] at = System.getProperty("location", "").split(","); // -Dlocation=LAT,LONG: where the device is
        if (at.length == 2) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(Double.parseDouble(at[0]));
            here.setLongitude(Double.parseDouble(at[1]));
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        }
        // Before startApp, so services started during the start are run.
        ServiceDriver.install(); // runs the app's services and gives the media player its streams
        Class<? extends Activity> mainClass = tablet ? TabletMainActivity.class : PhoneMainActivity.class;
        Activity main = AppDriver.startApp(mainClass);
        for (String click : System.getProperty("click", "").split(",")) // -Dclick=playImageButton,Unicorn Classics,...
            if (!click.isEmpty() && !ServiceDriver.click(main, click))
                System.out.println("nothing to click: " + click);
        // An empty property still splits to one empty string, so steps[0] always exists.
        String[] steps = System.getProperty("open", "").split(",");
        String open = steps[0];
        // The module fallback is phone only; on a tablet an unknown name opens nothing and prints
        // nothing.
        if (!open.isEmpty() && !AppDriver.openMenuItem(main, open) && main instanceof PhoneMainActivity) {
            ((PhoneMainActivity) main).openModule(open); // a module this station's menu leaves out (MediaFire: account 41)
            AppDriver.idle(3000);
        }
        for (int i = 1; i < steps.length; i++) { // -Dopen=NAME,TEXT,...,Back: then clicks those texts (list rows too) or presses Back
            if (steps[i].equals("Back")) {
                main.onBackPressed();
                AppDriver.idle(1500);
            } else if (!ServiceDriver.click(main, steps[i])) {
                System.out.println("nothing to click: " + steps[i]);
            }
        }
        System.out.println("=== " + main.getClass().getSimpleName() + " ===");
        for (String text : AppDriver.visibleTexts(main))
            System.out.println(text);
        // peek leaves the intent queued.
        android.content.Intent started = shadowOf(main).peekNextStartedActivity();
        if (started != null) // the last screen the app opened outside the main screen, e.g. a webcam's player
            System.out.println("started: " + started + " " + started.getExtras());
        System.out.println("=== menu ===");
        for (String text : AppDriver.menuTitles(main))
            System.out.println(text);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AppDriver.savePng(main, "target/screen.png");
        System.out.println("screen written to target/screen.png");
    }
}
