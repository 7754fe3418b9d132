package com.dorvanix.unicornradio;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric records startService/stopService but runs no service: this runs the app's services as the
 * system would (create, onStartCommand per start, onDestroy on stop), posted to the main looper every 50 ms.
 * It also gives Robolectric's media player the stream's media info, as the device's decoder would.
 */
public class ServiceDriver {

    /**
     * Static, so it outlives each test; install clears it, but startId is never reset.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;
    private static Thread poster;
    /** The application of the test that installed the driver: other tests' services are left alone. */
    private static volatile Object installedFor;
    /** The data sources the app's media players opened, oldest first. */
    public static final java.util.List<org.robolectric.shadows.util.DataSource> sources = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void install() {
        // A failing destroy is ignored so the rest are still destroyed and the map cleared.
        for (ServiceController<? extends Service> controller : running.values()) {
            try {
                controller.destroy(); // the last test's services: stops their players and now-playing timers
            } catch (Throwable ignored) {
            }
        }
        running.clear();
        sources.clear();
        installedFor = RuntimeEnvironment.getApplication();
        // Each test starts with streams prepared at once, whatever delay the last test set.
        mediaInfo(0);
        // One poster per JVM, and it keeps posting after its test ends; deliver ignores all but
        // the installed application.
        if (poster == null) {
            // the main looper runs what is posted to it whenever the test lets it idle
            poster = new Thread(() -> {
                Handler main = new Handler(Looper.getMainLooper());
                while (true) {
                    main.post(ServiceDriver::deliver);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "service-driver");
            poster.setDaemon(true);
            poster.start();
        }
    }

    /** The media info every stream gets: an hour long, prepared after the given delay (ms of the looper's clock). */
    public static void mediaInfo(int preparationDelay) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(3600000, preparationDelay);
        });
    }

    /** Starts and stops the services the app asked for since the last call. */
    @SuppressWarnings("unchecked")
    public static void deliver() {
        if (RuntimeEnvironment.getApplication() == null || RuntimeEnvironment.getApplication() != installedFor)
            return; // between two tests, or a test that runs its services itself
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Stops before starts: a stop then a new start of a class since the last call gives a
        // fresh service.
        while ((intent = app.getNextStoppedService()) != null) {
            // Only explicit intents: one without a component throws here.
            ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
            if (controller != null)
                controller.destroy();
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            try {
                // Created once; later starts reuse the instance and only get onStartCommand.
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    running.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** The running service of the given class, or null. */
    public static <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    /** Clicks the view with the given id name (e.g. playImageButton) or shown text, then lets the app run 5 s. */
    public static boolean click(android.app.Activity activity, String name) {
        android.view.View root = activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // getIdentifier gives 0 for an unknown id name; then the first view whose text contains
        // the name, ignoring case, is used.
        android.view.View view = id == 0 ? null : root.findViewById(id);
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        if (view == null)
            root.findViewsWithText(found, name, android.view.View.FIND_VIEWS_WITH_TEXT);
        if (view == null && !found.isEmpty())
            view = found.get(0);
        // Walks up to the first clickable view; an AdapterView met first means a list row, which
        // gets an item click.
        for (android.view.View row = view; row != null && !row.isClickable() && row.getParent() instanceof android.view.View; row = (android.view.View) row.getParent())
            if (row.getParent() instanceof android.widget.AdapterView) { // a list row: its item click
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppDriver.idle(5000);
                return true;
            }
        while (view != null && !view.isClickable() && view.getParent() instanceof android.view.View)
            view = (android.view.View) view.getParent();
        if (view == null)
            return false;
        // Also reached when no ancestor is clickable: the topmost view is clicked and true
        // returned.
        view.performClick();
        AppDriver.idle(5000);
        return true;
    }
}
