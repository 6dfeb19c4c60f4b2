/*
 * Resets an audio row's play button when the MediaPlayer that AudioPlayClickListener started
 * finishes, reaching the resources through the parent listener's adapter context.
 */
package com.pelvolix.privatetalk.chat;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.pelvolix.privatetalk.R;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayClickListener parent;
    /**
     * The play button that was disabled when playback began; onCompletion casts it to ImageView.
     */
    final View view;

    AudioCompletionListener(AudioPlayClickListener parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    /**
     * Re-enables the play button, restores its idle icon and releases this player once it
     * finishes.
     */
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.view.setEnabled(true);
        ((ImageView)this.view).setImageDrawable(this.parent.adapter.context.getResources()
            .getDrawable(R.drawable.play_audio));
        mediaPlayer.release();
    }
}
