// Stand-in for the project's helper that lived in its copy of the SlidingMenu library:
// loads a drawable without a theme.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public final class DeprecateHelper {

    private DeprecateHelper() {
    }

    public static Drawable getDrawable(Resources resources, int id) {
        return ResourcesCompat.getDrawable(resources, id, null);
    }
}
