// Stand-in for Google Maps: CameraUpdate.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
