package com.pelvolix.privatetalk;

import android.os.AsyncTask;
import android.view.View;

import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.transfer.MusicControlSender;

final class PlayPauseClickListener implements View.OnClickListener {
    final ChatActivity activity;

    PlayPauseClickListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    /**
     * Does nothing until a media player exists. A click on a playing player pauses it and sends
     * 32898 (pause); otherwise it resumes and sends 32899 (resume).
     */
    public final void onClick(View v) {
        if (this.activity.mediaPlayer != null) {
            int state = 32899;
            if (this.activity.mediaPlayer.isPlaying()) {
                ChatActivity.postPlaybackPaused(this.activity);
                state = 32898;
            } else {
                ChatActivity.postPlaybackStarted(this.activity);
            }
            // Only the group owner broadcasts the new state. The send runs on the shared thread
            // pool, not the serial AsyncTask executor.
            if (ChatActivity.isGroupOwner) {
                MusicControlMessage message = new MusicControlMessage();
                message.setState(state);
                new MusicControlSender(ChatActivity.appContext, this.activity.handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
            }
        }
    }
}
