package com.pelvolix.privatetalk.chat;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.R;

import java.io.IOException;

final class AudioPlayClickListener implements View.OnClickListener {
    final MessageAdapter adapter;

    AudioPlayClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A new MediaPlayer is created on each click. The button stays disabled until playback
     * completes. On IOException the button keeps its enabled state and icon. The player is
     * released when it completes or fails to prepare.
     */
    public final void onClick(View view) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        Message m = (Message)this.adapter.messages.get(((Integer)view.getTag()).intValue());

        try {
            mediaPlayer.setDataSource(m.getFilePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            view.setEnabled(false);
            ((ImageView)view).setImageDrawable(this.adapter.context.getResources().getDrawable(
                R.drawable.play_audio_in_progress));
            mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this, view));
        } catch (IOException ex) {
            ex.printStackTrace();
            mediaPlayer.release();
        }
    }
}
