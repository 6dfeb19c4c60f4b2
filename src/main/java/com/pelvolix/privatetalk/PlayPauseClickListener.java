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
     * Does nothing until a media player exists. The state is 32898 unless the player was playing
     * at click time, in which case it is 32899.
     */
    public final void onClick(View v) {
        if (this.activity.mediaPlayer != null) {
            int state = 32898;
            if (this.activity.mediaPlayer.isPlaying()) {
                ChatActivity.access$1500(this.activity);
                state = 32899;
            } else {
                ChatActivity.access$1700(this.activity);
            }
            // Only the group owner broadcasts the new state. The send runs on the shared thread
            // pool, not the serial AsyncTask executor.
            if (ChatActivity.isGroupOwner) {
                MusicControlMessage message = new MusicControlMessage();
                message.setState(state);
                new MusicControlSender(ChatActivity.appContext, this.activity.handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MusicControlMessage[]{message});
            }
        }
    }
}
