/*
 * Applies a seek carried by a music control message. It moves the media player to that position in
 * milliseconds and sets the seek bar to match, doing nothing when the player or the bar is
 * missing.
 */
package com.pelvolix.privatetalk;

import com.pelvolix.privatetalk.Entities.MusicControlMessage;

final class SeekToRunnable implements Runnable {

  final ChatActivity activity;
  final MusicControlMessage message;

  SeekToRunnable(final ChatActivity activity, final MusicControlMessage message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public final void run() {
    int progress = message.getProgress();
    if (activity.mediaPlayer != null && activity.seekBar != null) {
      activity.mediaPlayer.seekTo(progress);
      activity.seekBar.setProgress(progress);
    }
  }
}
