/*
 * Gives the radio's audio session a black, full-size layout and a VisualizerHelper that draws
 * spectrum bars into it while the fragment is resumed and removes them on pause. onCreateView must
 * run before onResume and onPause, because it creates the helper that both of them use.
 */
package com.dorvanix.unicornradio.test;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorvanix.unicornradio.RadioPlayer;

/**
 * Full screen visualizer of the playing radio, opened from the radio player.
 */
public class VisualizerFragment extends Fragment {

    private VisualizerHelper visualizerHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(inflater.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);
        // A clickable layout consumes the touches on it, so they do not reach views behind the
        // fragment.
        layout.setClickable(true);
        visualizerHelper = new VisualizerHelper(layout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RadioPlayer.audiID != -1) {
            visualizerHelper.loadView(RadioPlayer.audiID, getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visualizerHelper.unLoad();
    }
}
