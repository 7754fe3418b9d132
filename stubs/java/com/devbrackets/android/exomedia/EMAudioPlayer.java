// Stand-in for ExoMedia com.devbrackets.android.exomedia.EMAudioPlayer: an audio player handing on
// to android.media.MediaPlayer (see MediaPlayerCore): setDataSource + prepareAsync, then
// OnPreparedListener on the main thread; start/pause/seekTo/stopPlayback/release, volume and
// the audio session id.
package com.devbrackets.android.exomedia;

import android.content.Context;

import com.devbrackets.android.exomedia.core.MediaPlayerCore;

public class EMAudioPlayer extends MediaPlayerCore {

    public EMAudioPlayer(Context context) {
        super();
    }
}
