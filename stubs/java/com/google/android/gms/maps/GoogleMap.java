// Stand-in for Google Maps: GoogleMap. No map service here; MapView never hands one
// out, so markers and camera moves are only accepted.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    private GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }
}
