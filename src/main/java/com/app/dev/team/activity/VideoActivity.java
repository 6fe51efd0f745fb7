/*
 * Sets the VideoView's source from the intent's "path" extra and starts playback at once, with a
 * MediaController for pausing and seeking; if the extra is missing, null is passed as the path.
 */
package com.app.dev.team.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.app.dev.team.screenrecorder.R;

/**
 * Plays the recording named by the "path" extra.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView videoView = (VideoView) findViewById(R.id.vv_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
