/*
 * When a track ends, it resets the seek bar to 0, stops the progress timer and shows the play
 * icon, reaching ChatActivity through the PlayMusicRunnable that created it.
 */
package com.pelvolix.privatetalk;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

  final PlayMusicRunnable parent;

  PlaybackCompletionListener(final PlayMusicRunnable parent) {
    this.parent = parent;
  }

  @Override
  public final void onCompletion(final MediaPlayer mediaPlayer) {
    parent.activity.seekBar.setProgress(0);
    parent.activity.stopProgressTimer();
    parent.activity.playPauseButton.setImageResource(R.drawable.ic_play_arrow_black);
  }
}
