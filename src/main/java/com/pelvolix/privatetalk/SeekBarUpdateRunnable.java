/*
 * Copies the player's current position, in milliseconds, into the seek bar while playerHolder is
 * active. An active state without a player sets the bar to 0.
 */
package com.pelvolix.privatetalk;

import android.widget.SeekBar;

import com.pelvolix.privatetalk.media.BrowserState;

final class SeekBarUpdateRunnable implements Runnable {

  final ChatActivity activity;

  SeekBarUpdateRunnable(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    BrowserState state = this.activity.playerHolder;
    if (state.isActive()) {
      SeekBar seekBar = this.activity.seekBar;
      int currentPosition =
        state.player != null ? state.player.getCurrentPosition() : 0;
      seekBar.setProgress(currentPosition);
    }
  }
}
