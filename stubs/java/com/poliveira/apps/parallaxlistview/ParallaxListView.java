// Stand-in for poliveira's ParallaxListView: a ListView whose parallax view is added as
// its first header and scrolls slower than the list (by the scroll multiplier).
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class ParallaxListView extends ListView {

    private final Parameters parameters = new Parameters();
    private FrameLayout headerFrame;
    private View parallaxView;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParallaxView(View view) {
        if (headerFrame == null) {
            headerFrame = new FrameLayout(getContext());
            headerFrame.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addHeaderView(headerFrame);
        }
        headerFrame.removeAllViews();
        headerFrame.addView(view);
        parallaxView = view;
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxView != null && headerFrame.getParent() == this) {
            parallaxView.setTranslationY(-headerFrame.getTop() * parameters.scrollMultiplier);
        }
    }

    public static class Parameters {

        private float scrollMultiplier = 0.5f;

        // This stand-in has no over-scroll zoom.
        public void setZoomEnable(boolean zoomEnable) {
        }

        public void setZoomFactor(float zoomFactor) {
        }

        public void setScrollMultiplier(float scrollMultiplier) {
            this.scrollMultiplier = scrollMultiplier;
        }
    }
}
