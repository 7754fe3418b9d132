// Stand-in for Google Maps: GoogleMap. No map service here: markers are recorded (added()),
// camera moves are only accepted.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

    private static final List<MarkerOptions> ADDED = new CopyOnWriteArrayList<>();

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        ADDED.add(options);
    }

    /** Every marker added to any map, oldest first. */
    public static List<MarkerOptions> added() {
        return new ArrayList<>(ADDED);
    }

    public void moveCamera(CameraUpdate update) {
    }
}
