// Stand-in for Google Maps: MapFragment (the code only declares a field of this type).
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
}
