/*
 * Shows a blast-style audio visualizer tied to the radio player's audio session and releases it
 * when the screen is destroyed.
 */
package com.dorvanix.unicornradio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gauravk.audiovisualizer.visualizer.BlastVisualizer;

public class VisualizerActivity extends AppCompatActivity {

    BlastVisualizer mVisualizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizer);

        mVisualizer = (BlastVisualizer) findViewById(R.id.blast);

        // Attach the visualizer only when the player has a valid audio session id (-1 means none)
        if (RadioPlayer.audiID != -1) mVisualizer.setAudioSessionId(RadioPlayer.audiID);
    }

    @Override
    protected void onDestroy() {
        // Releasing here frees the visualizer's hold on the audio session when the activity ends.
        if (mVisualizer != null) mVisualizer.release();
        super.onDestroy();
    }
}
