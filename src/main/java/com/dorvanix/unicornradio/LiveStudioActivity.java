/*
 * Plays a live video stream whose address is read from the stored preference JSON, in a VideoView
 * with media controls. onCreate inflates the layout and calls initVideoStream. That method shows a
 * non-cancelable progress dialog and hands the URL to the VideoView, with the activity itself
 * registered as the prepared and error listener. onPrepared or onError later dismisses that
 * dialog. Each failure path shows an OK alert that leaves the screen through onBackPressed.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStudioActivity extends Activity implements MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener {
    VideoView videoView;
    /**
     * Shared between initVideoStream, which creates and shows it, and the two MediaPlayer
     * callbacks, which dismiss it.
     */
    AlertHelper progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_studio_layout);
        initVideoStream();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, not only the first, so radio or podcast playback
        // started elsewhere is stopped before the video plays; each service is stopped only when
        // its own flag says it is playing.
        super.onResume();
        if(CommonCode.getInstance().isRadioPlaying)
        {
            stopService(new Intent(this,RadioService.class));
        }
        if(PodcastService.isPlaying)
        {
            stopService(new Intent(this,PodcastService.class));
        }
    }

    //****************************************INIT VIDEO STREAM****************************************//
    public void initVideoStream() {
        videoView = (VideoView) findViewById(R.id.videoView);

        // The stream address comes from the "video_address" key of this object; a missing key ends
        // in the JSONException branch below.
        JSONObject preference = Contact.getJsonObject(Contact.getPreference());

        // 5: progress dialog type
        progressDialog = new AlertHelper(this, AlertHelper.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(CommonCode.getColor(R.color.color_buffer, LiveStudioActivity.this));
        progressDialog.setTitleText(getString(R.string.message_loading_stream));
        progressDialog.setFontStyle(FontHelper.getRegularType());
        progressDialog.setCancelable(false);
        // Shown before the URI is set and left up until onPrepared or onError runs.
        progressDialog.show();

        try {
            String url = preference.getString("video_address");
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(url);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            // Both listeners are this activity: onPrepared starts playback once the stream is
            // ready, and onError replaces the progress dialog with the invalid-stream alert.
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
        }
        catch (JSONException e){
            // Reached when the preference has no video address; the OK button cancels the alert
            // and leaves the activity.
            e.printStackTrace();
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.Live_Studio));
            dialog.setMessage(R.string.message_invalid_stream).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    onBackPressed();
                }
            });
           dialog.create().show();
        }catch (Exception e) {
            // Any other failure while setting up the view gets the same alert and the same exit.
            e.printStackTrace();
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.Live_Studio));
            dialog.setMessage(R.string.message_invalid_stream).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    onBackPressed();
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog of its own.
     * The replacement alert is non-cancelable, so OK, which calls onBackPressed, is the only way
     * out.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        progressDialog.dismiss();
        progressDialog = null;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.Live_Studio));
        dialog.setMessage(R.string.message_invalid_stream).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                onBackPressed();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        return true;
    }

    /**
     * Called once the stream is ready; playback starts only here, after the loading dialog is
     * gone.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        progressDialog.dismiss();
        videoView.start();
    }
}
