/*
 * Plays the video file named by the "filePath" intent extra in a VideoView with standard media
 * controls, hiding the action bar and starting playback straight away.
 */
package com.pelvolix.privatetalk;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class PlayVideoActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        ActionBar actionBar = getActionBar();
        actionBar.hide();

        String filePath =  this.getIntent().getStringExtra("filePath");
        System.out.println("PlayVideoActivity   " + filePath);

        videoView = (VideoView) findViewById(R.id.videoPlayer);

        videoView.setVideoPath(filePath);
        videoView.setMediaController(new MediaController(this));

        videoView.start();


    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.sendScreenView(this);
    }

}
