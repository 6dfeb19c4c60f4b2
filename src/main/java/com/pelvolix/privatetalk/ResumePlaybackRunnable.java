/*
 * Restarts the chat player if it exists and is stopped, turning the equalizer on and restarting
 * the progress timer. The pause icon is shown whenever the button exists.
 */
package com.pelvolix.privatetalk;

final class ResumePlaybackRunnable implements Runnable {

  final ChatActivity activity;

  ResumePlaybackRunnable(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (activity.mediaPlayer != null && !activity.mediaPlayer.isPlaying()) {
      activity.mediaPlayer.start();
      ChatActivity.updateEqualizer(activity, true);
      activity.startProgressTimer();
    }
    if (activity.playPauseButton != null) {
      activity.playPauseButton.setImageResource(R.drawable.ic_pause_black);
    }
  }
}
