package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: starts the splash against the backend stand-in and follows it. */
public class AppDriver {

    static {
        BackendServer.start();
    }

    /** Lets the main looper (its clock with real time) and the background work run until the condition holds, or the time is up. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round moves the main looper's clock 20 ms and runs what is due, then sleeps 20
            // ms so background threads progress too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));   // the clock goes on as it waits
            // The condition is checked after idling and before the deadline, so at least one check
            // always follows the last idle.
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idle(long millis) {
        // The condition never holds, so this always runs the full time.
        waitFor(() -> false, millis);
    }

    private static final List<Runnable> HELD = new ArrayList<>();

    /** Pulls the screen's list down to refresh it, as a user would; false if it does not refresh. */
    public static boolean pullToRefresh(Fragment screen) {
        // Both refresh layouts keep their listener in the private field "mListener", read by
        // reflection; their callbacks take different arguments.
        Object listener = ReflectionHelpers.getField(screen.getView().findViewById(R.id.swipeRefreshLatout), "mListener");
        if (listener instanceof SwipyRefreshLayout.OnRefreshListener)
            ((SwipyRefreshLayout.OnRefreshListener) listener).onRefresh(SwipyRefreshLayoutDirection.TOP);
        else if (listener != null)
            ((SwipeRefreshLayout.OnRefreshListener) listener).onRefresh();
        return listener != null;
    }

    /** The same, with the refresh's background work held until answerRefresh. */
    public static void pullToRefreshHeld(Fragment screen) {
        // AsyncTask work started during the pull is captured in HELD instead of run; the executor
        // is reset in finally.
        ShadowPausedAsyncTask.overrideExecutor(HELD::add);
        try {
            pullToRefresh(screen);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Runs the held background work: the server answers now, its result waits for the main looper. */
    public static void answerRefresh() {
        // Copied and cleared first, so work queued while these run is kept for a later call rather
        // than run now.
        List<Runnable> tasks = new ArrayList<>(HELD);
        HELD.clear();
        for (Runnable task : tasks)
            task.run();
    }

    /** Pulls to refresh, opens the other menu item before the server answers, then lets it answer. */
    public static void refreshThenLeave(Activity activity, Fragment screen, String other) {
        pullToRefreshHeld(screen);
        openMenuItem(activity, other);
        // The screen must be detached before the answer arrives, or the late-result path is not
        // exercised.
        if (screen.isAdded())
            throw new AssertionError(screen + " was not left");
        answerRefresh();
        idle(500);
    }

    /** Runs the step while the backend stand-in answers the data file with the given text. */
    public static void serving(String file, String text, Runnable step) {
        // The whole data directory is copied and one file replaced; the original is untouched and
        // the property is restored even when the step fails.
        String data = System.getProperty("backend.data");
        try {
            Path copy = Files.createTempDirectory("backend");
            for (String name : new java.io.File(data).list())
                Files.copy(Paths.get(data, name), copy.resolve(name));
            Files.write(copy.resolve(file), text.getBytes(StandardCharsets.UTF_8));
            System.setProperty("backend.data", copy.toString());
            step.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            System.setProperty("backend.data", data);
        }
    }

    /** The next activity the given one starts, of the given class, or null. */
    public static Intent nextStarted(Activity from, Class<?> wanted, long millis) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Intents for other classes are consumed here and are not seen by a later call.
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(wanted.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, millis);
        // Null when the time ran out.
        return found[0];
    }

    public static ActivityController<SplashActivity> startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Starts the app from its launcher and follows it to the main screen of the given class. */
    public static <T extends Activity> T startApp(Class<T> mainClass) {
        return startApp(mainClass, null);
    }

    /** The same, running beforeMain once the splash has stored the station's files (e.g. to change app-setup). */
    public static <T extends Activity> T startApp(Class<T> mainClass, Runnable beforeMain) {
        SplashActivity splash = startSplash().get();
        Intent intent = nextStarted(splash, mainClass, 60000);
        if (intent == null)
            throw new AssertionError("the splash did not open " + mainClass.getSimpleName());
        // Runs after the splash chose to open the main screen and before that screen is built.
        if (beforeMain != null)
            beforeMain.run();
        T main = Robolectric.buildActivity(mainClass, intent).setup().get();
        idle(1500);
        return main;
    }

    /** Clicks the menu row whose module name or shown title is the given one (else a view showing that text). */
    public static boolean openMenuItem(Activity activity, String name) {
        ListView list = (ListView) activity.getWindow().getDecorView().findViewById(R.id.menuListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A fresh row is built for each item to read its shown title.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.menuTextView);
            String shown = title == null ? "" : title.getText().toString();
            // Matches the item's toString or the shown title, ignoring case.
            if (name.equalsIgnoreCase(String.valueOf(item)) || name.equalsIgnoreCase(shown)) {
                list.performItemClick(row, i, i);
                idle(1500);
                return true;
            }
        }
        View labelled = findText(activity.getWindow().getDecorView(), name);
        if (labelled != null) {
            labelled.performClick();
            idle(1500);
            return true;
        }
        return false;
    }

    /** The first view that shows the given text, visible or not. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim()))
            return view;
        // List rows are not searched; openMenuItem handles the menu list itself.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The titles of the side menu's rows, as they are drawn. */
    public static List<String> menuTitles(Activity activity) {
        ListView list = (ListView) activity.getWindow().getDecorView().findViewById(R.id.menuListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.menuTextView);
            if (title != null)
                titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The texts a person sees on the activity's window, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // 480 by 800 is used when the window has not been laid out.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
