/*
 * Plays back the recording at outputPath. prepare() is synchronous, so loading runs on the calling
 * thread.
 */
package com.pelvolix.privatetalk;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.io.IOException;

final class PlayRecordingListener implements View.OnClickListener {

  final RecordAudioActivity activity;

  PlayRecordingListener(final RecordAudioActivity recordAudioActivity) {
    this.activity = recordAudioActivity;
  }

  @Override
  public final void onClick(final View view) {
    // Each click releases the previous player and builds a new one from outputPath.
    if (activity.player != null) {
      activity.player.release();
    }
    activity.player = new MediaPlayer();
    try {
      // MediaPlayer requires this order: set the source, then prepare, then start. If prepare
      // throws, the error is only logged and the new player stays assigned without playing.
      activity.player.setDataSource(activity.outputPath);
      activity.player.prepare();
      activity.player.start();
    } catch (IOException e) {
      Log.e("RecordAudioActivity", "prepare() failed");
    }
  }
}
