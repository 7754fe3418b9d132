// Stand-in for mediarouter-v7 android.support.v7.app.MediaRouteButton (not served): the cast button.
// There are never cast routes here, so it is an empty view, hidden (GONE) from the start.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing and does nothing on click; the library's button shows a cast icon and opens a
 * route chooser.
 */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }
}
