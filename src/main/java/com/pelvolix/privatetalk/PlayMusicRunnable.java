/*
 * Starts a music file in ChatActivity. It shows the controls, creates the player through
 * playerHolder, sizes the seek bar and the end-time label from the duration, hooks a completion
 * listener, turns the equalizer on, starts the progress timer and shows the pause icon. A null
 * path does nothing.
 */
package com.pelvolix.privatetalk;

import android.view.View;

import com.pelvolix.privatetalk.media.BrowserState;

final class PlayMusicRunnable implements Runnable {

  final ChatActivity activity;
  final String filePath;

  PlayMusicRunnable(final ChatActivity activity, final String filePath) {
    this.activity = activity;
    this.filePath = filePath;
  }

  @Override
  public final void run() {
    if (filePath != null) {
      activity.controllers.setVisibility(View.VISIBLE);
      // Stops any running progress timer before a new player replaces the old one.
      activity.stopProgressTimer();

      BrowserState state = activity.playerHolder;
      activity.mediaPlayer = state.createPlayer(filePath);
      // createPlayer gives null when the file cannot be played
      if (activity.mediaPlayer == null) {
        activity.controllers.setVisibility(View.GONE);
        return;
      }
      // MediaPlayer reports duration in milliseconds, so the seek bar range and the progress
      // values are in ms.
      int duration = activity.mediaPlayer.getDuration();
      activity.seekBar.setMax(duration);

      int maxDuration =
        activity.seekBar.getMax();
      // Duration in ms becomes minutes and seconds: 185000 gives "3:05".
      int minute = maxDuration / 60000;
      int second = maxDuration % 60000 / 1000;
      activity.endTimeText.setText(String.valueOf(minute) + ":" + String.format("%02d", second));

      // The listener receives this runnable and reaches the activity through its activity field.
      activity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(PlayMusicRunnable.this));
      ChatActivity.updateEqualizer(activity, true);

      activity.startProgressTimer();
      activity.playPauseButton.setImageResource(R.drawable.ic_pause_black);
    }
  }
}
