/*
 * Records microphone audio to a new timestamped 3GP file in the app's external music directory,
 * with buttons to record, play back and confirm. The record, play and confirm click listeners
 * receive this activity. onPermissionGranted starts recording and swaps the button icon, onPause
 * releases the recorder and player so that the next tap starts anew, and a denied permission
 * closes the activity.
 */
package com.pelvolix.privatetalk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelvolix.privatetalk.callback.Listener;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.io.IOException;

public class RecordAudioActivity extends BaseActivity implements Listener {

    ImageView recordButton;
    ImageView playButton;
    ImageView okButton;
    String outputPath;
    Activity activity;
    MediaRecorder recorder;
    MediaPlayer player;
    /**
     * True between starting a recording and confirmStopRecording.
     */
    boolean recording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_record_audio);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // getExternalFilesDir gives app-specific storage. The file name is fixed once per
        // activity, so every recording made in the same session writes to the same file.
        outputPath = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        outputPath += "/" + MediaFileUtils.timestampFileName() +  ".3gp";

        recordButton = (ImageView) findViewById(R.id.record_audio);
        playButton = (ImageView) findViewById(R.id.play_audio);
        okButton = (ImageView) findViewById(R.id.ok);

        // Play and confirm start hidden, and starting a recording hides them again.
        playButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        recordButton.setOnClickListener(new RecordButtonClickListener(this));
        playButton.setOnClickListener(new PlayRecordingListener(this));
        okButton.setOnClickListener(new ConfirmRecordingListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // The released recorder cannot be stopped later, so the next tap must start anew.
            confirmStopRecording();
            recordButton.setImageDrawable(getResources().getDrawable(R.drawable.microphone_start));
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.sendScreenView(this);
    }


    @Override
    public final void onPermissionGranted(int permsRequestCode) {
        recording = true;
        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.microphone_stop));
        playButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        // The MediaRecorder calls follow the order it requires: source, then output format, then
        // output file and encoder, then prepare, then start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("RecordAudioActivity", "prepare() failed");
        }

        recorder.start();
    }

    /**
     * Marks the recording as ended; the caller stops and releases the recorder.
     */
    void confirmStopRecording() {
        recording = false;
    }

    @Override
    public final void onPermissionDenied() {
        finish();
    }

}
