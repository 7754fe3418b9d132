// Stand-in for Google Play services com.google.android.gms.common.images.WebImage: an image url in
// cast metadata (only built, never sent: there is no cast device here).
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {

    public WebImage(Uri url) {
    }
}
