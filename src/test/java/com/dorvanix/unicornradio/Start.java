package com.dorvanix.unicornradio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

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
        if (tablet)
            RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        ServiceDriver.install(); // runs the app's services and gives the media player its streams
        Class<? extends Activity> mainClass = tablet ? TabletMainActivity.class : PhoneMainActivity.class;
        Activity main = AppDriver.startApp(mainClass);
        for (String click : System.getProperty("click", "").split(",")) // -Dclick=playImageButton,Unicorn Classics,...
            if (!click.isEmpty() && !ServiceDriver.click(main, click))
                System.out.println("nothing to click: " + click);
        String[] steps = System.getProperty("open", "").split(",");
        String open = steps[0];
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
        System.out.println("=== menu ===");
        for (String text : AppDriver.menuTitles(main))
            System.out.println(text);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AppDriver.savePng(main, "target/screen.png");
        System.out.println("screen written to target/screen.png");
    }
}
