/*
 * Binds the playback seek bar to the activity's media player: a user drag seeks the player, and
 * every progress change updates the elapsed time label. While the thumb is held the activity's
 * progress timer is stopped and restarted on release; on the group owner the final position is
 * then sent with state 32904 through MusicControlSender on the thread pool.
 */
package com.pelvolix.privatetalk;

import android.os.AsyncTask;
import android.widget.SeekBar;

import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.transfer.MusicControlSender;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ChatActivity activity;

    ProgressSeekListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.activity.mediaPlayer != null) {
            if (fromUser) {
                // Only user drags seek, so timer-driven progress updates do not seek the player
                // again.
                this.activity.mediaPlayer.seekTo(progress);
            }
            this.activity.seekBar.setProgress(progress);
            // Progress in milliseconds shown as minutes and zero-padded seconds, e.g. 125000 gives
            // 2 and 125000 % 60000 / 1000 = 5, so "2:05".
            int minutes = progress / 60000;
            this.activity.startTimeText.setText(new StringBuilder(String.valueOf(minutes)).append(":").append(String.format("%02d", (progress % 60000) / 1000)).toString());
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.stopProgressTimer();
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.startProgressTimer();
        if (ChatActivity.isGroupOwner) {
            MusicControlMessage message = new MusicControlMessage();
            message.setState(32904);
            message.setProgress(seekBar.getProgress());
            new MusicControlSender(ChatActivity.appContext, this.activity.handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        }
    }
}
