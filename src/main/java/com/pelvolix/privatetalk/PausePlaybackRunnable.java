/*
 * Pauses music when playerHolder is active. It sets the paused flag, pauses the player if one
 * exists, turns the equalizer off and stops the progress timer. The button shows the play icon in
 * every case, even when nothing was playing.
 */
package com.pelvolix.privatetalk;

import com.pelvolix.privatetalk.media.BrowserState;

final class PausePlaybackRunnable implements Runnable {

  final ChatActivity activity;

  PausePlaybackRunnable(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    BrowserState state = activity.playerHolder;
    if (state.isActive()) {
      if (state.player != null) {
        state.paused = true;
        state.player.pause();
      }
      ChatActivity.updateEqualizer(activity, false);
      activity.stopProgressTimer();
    }
    if (activity.playPauseButton != null) {
      activity.playPauseButton.setImageResource(R.drawable.ic_play_arrow_black);
    }
  }
}
